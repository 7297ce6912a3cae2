package com.telvanex.core.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.jivesoftware.smack.packet.Packet;

/**
 * Callback through which packets are handed back across a Binder boundary. Stub is the receiving
 * side and PacketReceiverProxy the calling side. Both must use the same descriptor string and
 * transaction code 1.
 */
public interface IPacketReceiver extends IInterface{
    public abstract void onRecivePacket(Packet packet)
            throws RemoteException;
    public static abstract class Stub extends Binder implements IPacketReceiver{
       
       public Stub(){
           attachInterface(this, "com.telvanex.core.xmpp.IPacketReceiver");
       }
       
       /**
        * Returns the object itself when the binder lives in this process, so no parceling happens.
        * Otherwise it wraps the binder in a proxy. A null binder yields null.
        */
       public static IPacketReceiver asInterface(IBinder iBinder){
           if(iBinder == null)
               return null;
           IInterface iinterface = iBinder.queryLocalInterface("com.telvanex.core.xmpp.IPacketReceiver");
           if(iinterface != null && (iinterface instanceof IPacketReceiver))
               return (IPacketReceiver)iinterface;
           else
               return new PacketReceiverProxy(iBinder);
       }
       
       public IBinder asBinder(){
           return this;
       }
       
       /**
        * flag starts false, so only codes handled here report true. Everything else gets Binder's
        * default answer.
        */
       public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)throws RemoteException{
           boolean flag = false;
           switch(i){
           default:
               flag = super.onTransact(i, parcel, parcel1, j);
               break;
           case 1:
               parcel.enforceInterface("com.telvanex.core.xmpp.IPacketReceiver");
               Packet packet;
               // A leading int of 0 means a null packet was sent, matching the marker the proxy
               // writes.
               if(parcel.readInt() != 0)
                   packet = Packet.CREATOR.createFromParcel(parcel);
               else
                   packet = null;
               onRecivePacket(packet);
               parcel1.writeNoException();
               flag = true;
               break;
           // This is the value of IBinder.INTERFACE_TRANSACTION. It answers a descriptor query,
           // which carries no interface token to enforce.
           case IBinder.INTERFACE_TRANSACTION: 
               parcel1.writeString("com.telvanex.core.xmpp.IPacketReceiver");
               flag = true;
               break;
           }
           return flag;
       } 

        private static final class PacketReceiverProxy implements IPacketReceiver
        {
            private IBinder remote;
            PacketReceiverProxy(IBinder iBinder){
                remote = iBinder;
            }
            
            public final IBinder asBinder(){
                return remote;
            }
            
            /**
             * Synchronous call (flags 0) that blocks until the remote onRecivePacket returns.
             * readException rethrows a failure reported by the receiving side. Both parcels go
             * back to the pool even when transact throws.
             */
            public final void onRecivePacket(Packet packet) throws RemoteException{
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.telvanex.core.xmpp.IPacketReceiver");
                    if(packet != null)
                    {
                        parcel.writeInt(1);
                        packet.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
            
        }
    }

}
