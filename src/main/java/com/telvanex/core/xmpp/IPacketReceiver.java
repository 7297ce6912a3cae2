/*
 * Carries one XMPP Packet from one process to another over Binder, as a callback that the
 * receiving side implements. A sender gets an IPacketReceiver from Stub.asInterface. In the same
 * process that is the Stub itself; otherwise it is a proxy that writes the packet into a Parcel
 * and sends transaction 1. The receiving Stub's onTransact reads the packet back and calls
 * onRecivePacket. Both sides must use the same descriptor string and write the null-marker int
 * before the packet.
 */
package com.telvanex.core.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.jivesoftware.smack.packet.Packet;

public interface IPacketReceiver extends IInterface{
    public abstract void onRecivePacket(Packet packet)
            throws RemoteException;
    public static abstract class Stub extends Binder implements IPacketReceiver{
       
       /**
        * Registering under the descriptor makes queryLocalInterface return this object, which is
        * how asInterface skips the proxy inside one process.
        */
       public Stub(){
           attachInterface(this, "com.telvanex.core.xmpp.IPacketReceiver");
       }
       
       public static IPacketReceiver asInterface(IBinder iBinder){
           if(iBinder == null)
               return null;
           IInterface iinterface = iBinder.queryLocalInterface("com.telvanex.core.xmpp.IPacketReceiver");
           // The instanceof check keeps a local object registered under the same string but of
           // another type from being cast; such a binder gets a proxy instead.
           if(iinterface != null && (iinterface instanceof IPacketReceiver))
               return (IPacketReceiver)iinterface;
           else
               return new PacketReceiverProxy(iBinder);
       }
       
       public IBinder asBinder(){
           return this;
       }
       
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException{
           boolean flag = false;
           switch(code){
           default:
               flag = super.onTransact(code, data, reply, flags);
               break;
           case 1:
               // A caller whose interface token differs is rejected with a SecurityException
               // before anything is read.
               data.enforceInterface("com.telvanex.core.xmpp.IPacketReceiver");
               Packet packet;
               // The int is a marker, and 0 means the sender passed null, so no packet bytes
               // follow it.
               if(data.readInt() != 0)
                   packet = Packet.CREATOR.createFromParcel(data);
               else
                   packet = null;
               onRecivePacket(packet);
               reply.writeNoException();
               flag = true;
               break;
           // It answers a descriptor query,
           // which carries no interface token to enforce.
           case IBinder.INTERFACE_TRANSACTION: 
               reply.writeString("com.telvanex.core.xmpp.IPacketReceiver");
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
             * It writes the token, then the marker, then the packet, which is the order onTransact
             * reads them in. With flags 0 the call waits until the remote onRecivePacket returns.
             * readException rethrows a failure reported by that side, and the finally block
             * recycles both parcels on every path.
             */
            public final void onRecivePacket(Packet packet) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.telvanex.core.xmpp.IPacketReceiver");
                    if(packet != null)
                    {
                        data.writeInt(1);
                        packet.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
            
        }
    }

}
