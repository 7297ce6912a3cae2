/*
 * Defines the cross-process interface to a core XMPP service: login and logout, sending packets
 * and messages with optional callbacks, reading presence and connection state, and editing roster
 * groups and entries. A client turns the service's IBinder into an IWeCoreService with
 * Stub.asInterface and calls methods on the result. When that result is a WeCoreServiceProxy, each
 * call writes its arguments into a Parcel and sends them under a fixed transaction code. The
 * service side extends Stub, whose onTransact reads the arguments back in the same order and calls
 * the concrete method. Results and exceptions return in the reply Parcel, with the exception
 * header first. Callbacks such as IPacketReceiver travel as binders, so the service side gets a
 * handle that it can invoke in the client's process.
 */
package com.telvanex.core.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telvanex.core.model.WeContact;

import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Every method declares RemoteException because a call through the proxy can fail in transport,
 * for example when the other process has died.
 */
public interface IWeCoreService extends IInterface
{
 public abstract void loginXmpp(String username, String password, String host, int port)
         throws RemoteException;
 public abstract void sendPacket(Packet packet)
         throws RemoteException;
 /**
  * filePath crosses as a plain string and not as file contents, so it names a path that the
  * receiving process must be able to resolve on its own.
  */
 public abstract void sendPacketInFile(Packet packet, String filePath, IPacketReceiver packetreceiver)
         throws RemoteException;
 public abstract void sendPacketWithResponse(Packet packet, IPacketReceiver packetreceiver)
         throws RemoteException;
 /**
  * Unlike sendPacketWithResponse, the answer comes back in the reply of this same call, so the
  * caller blocks until the service returns it. A null result travels as a 0 marker.
  */
 public abstract Packet sendPacketWithResult(Packet packet)
         throws RemoteException;
 public abstract void sendMessage(Packet packet, IMessageCallback ImessageCallback)
         throws RemoteException;
 /**
  * The map is flattened with Parcel.writeValue, so its keys and values must be types the Parcel
  * can write, and the proxy side gets it back as a HashMap.
  */
 public abstract Map getPresenceMap()
         throws RemoteException;
 public abstract void reloadRoster()
          throws RemoteException;
 public abstract boolean isXmppConnected()
         throws RemoteException;
 public abstract boolean createRosterGroup(String name)
         throws RemoteException;
 public abstract boolean removeRosterGroup(String name)
         throws RemoteException;
 public abstract boolean renameRosterGroup(String oldGroupName, String newGroupName)
         throws RemoteException;
 public abstract void renameRosterEntry(String jid, String name)
         throws RemoteException;
 public abstract void removeRosterEntry(String roster)
         throws RemoteException;
 public abstract boolean moveRosterEntry(String roserName, String fromGroupName, String toGroupName)
         throws RemoteException;
 /**
  * The presence argument may be null, and the call may return null; each is carried by a 0 marker
  * int.
  */
 public abstract WeContact createRosterEntry(String jid, String name, String groupName, Presence presence)
         throws RemoteException;
 public abstract int getRosterEntryCount()
         throws RemoteException;
 public abstract void loginout()
         throws RemoteException;
 /**
  * As a class nested in an interface it is implicitly public and static. The service extends it
  * and supplies the abstract methods, while onTransact turns incoming transactions into calls on
  * them.
  */
 abstract class Stub extends Binder
                    implements IWeCoreService
 {
  
  /**
   * Registering the descriptor lets queryLocalInterface find this object, so in-process callers
   * reach it directly without any parceling.
   */
  public Stub()
  {
      attachInterface(this, "com.telvanex.core.xmpp.IWeCoreService");
  }

  /**
   * A null binder gives null. A binder that lives in this process returns the service object
   * itself, and any other binder is wrapped in a WeCoreServiceProxy that marshals each call.
   */
  public static IWeCoreService asInterface(IBinder iBinder){
      if(iBinder == null)
          return null;
      IInterface iinterface = iBinder.queryLocalInterface("com.telvanex.core.xmpp.IWeCoreService");
      if(iinterface != null && (iinterface instanceof IWeCoreService))
          return (IWeCoreService)iinterface;
      else
          return new WeCoreServiceProxy(iBinder);
  }

  public IBinder asBinder(){
      return this;
  }

  /**
   * flag starts as true, so every listed case reports the code as handled. Only the default branch
   * defers to Binder's own handling, which returns false for codes it does not know. The case
   * numbers must match the codes the proxy passes to transact.
   */
  public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
          throws RemoteException{
      boolean flag = true;
      switch(i){
      default:
          flag = super.onTransact(i, parcel, parcel1, j);
          break;
      case 1: 
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          // Java evaluates arguments left to right, so the three readString calls take username,
          // password and host in the order the proxy wrote them, and the port int follows.
          loginXmpp(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt());
          parcel1.writeNoException();
          break;

      case 2: 
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          Packet packet;
          // A marker of 0 means the caller passed null and no packet bytes follow, so CREATOR is
          // never run on missing data.
          if(parcel.readInt() != 0)
              packet = Packet.CREATOR.createFromParcel(parcel);
          else
              packet = null;
          sendPacket(packet);
          parcel1.writeNoException();
          break;

      case 3:
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          Packet packet1;
          if(parcel.readInt() != 0)
              packet1 = Packet.CREATOR.createFromParcel(parcel);
          else
              packet1 = null;
          // The receiver arrives as a raw binder and is wrapped by
          // IPacketReceiver.Stub.asInterface. A null written by the proxy for a null receiver
          // becomes a null argument here.
          sendPacketWithResponse(packet1, com.telvanex.core.xmpp.IPacketReceiver.Stub.asInterface(parcel.readStrongBinder()));
          parcel1.writeNoException();
          break;

      case 4:
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          Packet packet2;
          if(parcel.readInt() != 0)
              packet2 = Packet.CREATOR.createFromParcel(parcel);
          else
              packet2 = null;
          // The same variable is reused for the result, which may be null even for a non-null
          // request.
          packet2 = sendPacketWithResult(packet2);
          // writeNoException must come before the result because the proxy calls readException
          // first and only then reads the marker and packet.
          parcel1.writeNoException();
          if(packet2 != null){
              parcel1.writeInt(1);
              // Flag 1 is Parcelable's return-value flag, while the proxies use 0 when writing
              // arguments.
              packet2.writeToParcel(parcel1, 1);
          }else{
              parcel1.writeInt(0);
          }
          break;

      case 5:
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          Packet packet3;
          if(parcel.readInt() != 0)
              packet3 = Packet.CREATOR.createFromParcel(parcel);
          else
              packet3 = null;
          // The binder is unwrapped the same way as in case 3, but into an IMessageCallback.
          sendMessage(packet3, com.telvanex.core.xmpp.IMessageCallback.Stub.asInterface(parcel.readStrongBinder()));
          parcel1.writeNoException();
          break;

      case 6: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          Packet packet4;
          if(parcel.readInt() != 0)
              packet4 = Packet.CREATOR.createFromParcel(parcel);
          else
              packet4 = null;
          // The read order is packet, then path string, then binder, matching what
          // sendPacketInFile in the proxy writes.
          sendPacketInFile(packet4, parcel.readString(), com.telvanex.core.xmpp.IPacketReceiver.Stub.asInterface(parcel.readStrongBinder()));
          parcel1.writeNoException();
          break;
      }

      case 7: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          Map map = getPresenceMap();
          parcel1.writeNoException();
          // The map is written after the exception header, and the proxy rebuilds it with
          // readHashMap.
          parcel1.writeMap(map);
          break;
      }

      case 8: 
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          reloadRoster();
          parcel1.writeNoException();
          break;

      case 9: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          boolean flag3 = isXmppConnected();
          parcel1.writeNoException();
          // A boolean crosses as an int, 1 for true and 0 for false; the proxy treats any nonzero
          // value as true.
          parcel1.writeInt(flag3 ? 1 : 0);
          break;
      }

      case 10: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          boolean flag1 = createRosterGroup(parcel.readString());
          parcel1.writeNoException();
          parcel1.writeInt(flag1 ? 1 : 0);
          break;
      }

      case 11: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          boolean flag4 = removeRosterGroup(parcel.readString());
          parcel1.writeNoException();
          parcel1.writeInt(flag4 ? 1 : 0);
          break;
      }

      case 12: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          // The old name is read first and the new name second, in the same order as the proxy
          // writes p1 and p2.
          boolean flag5 = renameRosterGroup(parcel.readString(), parcel.readString());
          parcel1.writeNoException();
          parcel1.writeInt(flag5 ? 1 : 0);
          break;
      }

      case 13: 
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          renameRosterEntry(parcel.readString(), parcel.readString());
          parcel1.writeNoException();
          break;

      case 14: 
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          removeRosterEntry(parcel.readString());
          parcel1.writeNoException();
          break;

      case 15: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          // The three strings arrive as entry name, source group and target group, in the order
          // the proxy wrote them.
          boolean flag6 = moveRosterEntry(parcel.readString(), parcel.readString(), parcel.readString());
          parcel1.writeNoException();
          parcel1.writeInt(flag6 ? 1 : 0);
          break;
      }

      case 16: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          // The three strings are read first, then the presence marker, and CREATOR runs only when
          // the marker is nonzero. Left-to-right argument evaluation keeps this order.
          WeContact contact = createRosterEntry(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() == 0 ? null :
              Presence.CREATOR.createFromParcel(parcel));
          parcel1.writeNoException();
          // The contact gets the same marker scheme as the packet result in case 4, and a null
          // contact is sent as a lone 0.
          if(contact != null)
          {
              parcel1.writeInt(1);
              contact.writeToParcel(parcel1, 1);
          } else
          {
              parcel1.writeInt(0);
          }
          break;
      }

      case 17: {
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          int k = getRosterEntryCount();
          parcel1.writeNoException();
          // The count is sent as is, with no marker, because an int cannot be null.
          parcel1.writeInt(k);
          break;
      }

      case 18: 
          parcel.enforceInterface("com.telvanex.core.xmpp.IWeCoreService");
          loginout();
          parcel1.writeNoException();
          break;

      // This code is answered with the descriptor alone. Unlike every other case it neither
      // enforces a token nor writes an exception header.
      case 1598968902: 
          parcel1.writeString("com.telvanex.core.xmpp.IWeCoreService");
          break;

      
      }

      return flag;
  }
  /**
   * Runs in the client process and turns each interface call into one synchronous transaction on
   * the remote binder.
   */
  private static final class WeCoreServiceProxy
          implements IWeCoreService
      {

          /**
           * The service's binder that every transact call goes through, and also what asBinder
           * hands out.
           */
          private IBinder remote;
          WeCoreServiceProxy(IBinder iBinder)
          {
              remote = iBinder;
          }
          
          @Override
          public final IBinder asBinder()
          {
              return remote;
          }
        /**
         * Parcel has no field names, so the write order must match case 1 exactly: three strings,
         * then the int. Flags 0 make transact wait until the service's loginXmpp returns or
         * throws.
         */
        public final void loginXmpp(String p1, String p2, String p3, int p4)
            throws RemoteException
        {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try
            {
                localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                localParcel1.writeString(p1);
                localParcel1.writeString(p2);
                localParcel1.writeString(p3);
                localParcel1.writeInt(p4);
                remote.transact(1, localParcel1, localParcel2, 0);
                // readException rethrows in this process an exception that the service side wrote
                // into the reply. On success it just consumes the no-exception header.
                localParcel2.readException();
                return;
                
            }
            finally
            {
                // The finally block returns both parcels to the pool even when transact or
                // readException throws.
                localParcel2.recycle();
                localParcel1.recycle();
            }
        
        }
        
        public final void sendPacket(Packet p1)
            throws RemoteException
        {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try
            {
                localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                // It writes 1 before a real packet and 0 for null, which is the marker that case 2
                // checks before calling CREATOR.
                if (p1 != null)
                {
                    localParcel1.writeInt(1);
                    p1.writeToParcel(localParcel1, 0);
                }
                else
                {
                    localParcel1.writeInt(0);
                }
                remote.transact(2, localParcel1, localParcel2, 0);
                localParcel2.readException();
                return;
                
            }
            finally
            {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }
        public final void sendPacketWithResponse(Packet p1, IPacketReceiver p2)
                throws RemoteException
            {
                // localBinder stays null for a null receiver, and writeStrongBinder accepts that.
                // The stub then passes null through asInterface.
                IBinder localBinder = null;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                    if (p1 != null)
                    {
                        localParcel1.writeInt(1);
                        p1.writeToParcel(localParcel1, 0);
                    }
                    else
                    {
                        localParcel1.writeInt(0);
                    }
                    
                    if (p2 != null)
                    {
                        // Passing the receiver's binder, not the object, lets the service call it
                        // later. For a Stub this is the object itself, and for a proxy it is the
                        // binder it wraps.
                        localBinder = p2.asBinder();
                    }
                    
                    localParcel1.writeStrongBinder(localBinder);
                    // The call returns once the service's sendPacketWithResponse returns, not when
                    // any answer reaches the receiver.
                    remote.transact(3, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    return;
                    
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            
            }
        
            public final Packet sendPacketWithResult(Packet p1)
                    throws RemoteException
                {
                    // null is returned when the stub wrote a 0 marker after the exception header.
                    Packet localPacket = null;
                    Parcel localParcel1 = Parcel.obtain();
                    Parcel localParcel2 = Parcel.obtain();
                    try
                    {
                        localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                        if (p1 != null)
                        {
                            localParcel1.writeInt(1);
                            p1.writeToParcel(localParcel1, 0);
                        }
                        else
                        {
                            localParcel1.writeInt(0);
                        }
                        remote.transact(4, localParcel1, localParcel2, 0);
                        localParcel2.readException();
                        if (localParcel2.readInt() != 0)
                        {
                            // The packet is read only after readException, because the stub writes
                            // the header first and the marker and packet after it.
                            localPacket = Packet.CREATOR.createFromParcel(localParcel2);
                        }
                        
                        return localPacket;
                        
                    }
                    finally
                    {
                        localParcel2.recycle();
                        localParcel1.recycle();
                    }
                
                }
                
                public final void sendMessage(Packet p1, IMessageCallback p2)
                        throws RemoteException
                    {
                        // The callback is handled the same way as in sendPacketWithResponse: its
                        // binder or null, under transaction 5.
                        IBinder localBinder = null;
                        Parcel localParcel1 = Parcel.obtain();
                        Parcel localParcel2 = Parcel.obtain();
                        try
                        {
                            localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                            if (p1 != null)
                            {
                                localParcel1.writeInt(1);
                                p1.writeToParcel(localParcel1, 0);
                            }
                            else
                            {
                                localParcel1.writeInt(0);
                            }
                            
                            if (p2 != null)
                            {
                                localBinder = p2.asBinder();
                            }
                            localParcel1.writeStrongBinder(localBinder);
                            remote.transact(5, localParcel1, localParcel2, 0);
                            localParcel2.readException();
                            return;
                            
                        }
                        finally
                        {
                            localParcel2.recycle();
                            localParcel1.recycle();
                        }
                    
                    }
                    
                    /**
                     * It writes the packet with its marker, then the path string, then the
                     * callback binder. This must stay in step with the reads in case 6.
                     */
                    public final void sendPacketInFile(Packet p1, String p2, IPacketReceiver p3)
                            throws RemoteException
                        {
                            IBinder localBinder = null;
                            Parcel localParcel1 = Parcel.obtain();
                            Parcel localParcel2 = Parcel.obtain();
                            try
                            {
                                localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                if (p1 != null)
                                {
                                    localParcel1.writeInt(1);
                                    p1.writeToParcel(localParcel1, 0);
                                }
                                else
                                {
                                    localParcel1.writeInt(0);
                                }
                                
                                localParcel1.writeString(p2);
                                if (p3 != null)
                                {
                                    localBinder = p3.asBinder();
                                }
                                localParcel1.writeStrongBinder(localBinder);
                                remote.transact(6, localParcel1, localParcel2, 0);
                                localParcel2.readException();
                                return;
                                
                            }
                            finally
                            {
                                localParcel2.recycle();
                                localParcel1.recycle();
                            }
                        
                        }
                        
                        public final Map getPresenceMap()
                                throws RemoteException
                            {
                                Parcel localParcel1 = Parcel.obtain();
                                Parcel localParcel2 = Parcel.obtain();
                                try
                                {
                                    localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                    remote.transact(7, localParcel1, localParcel2, 0);
                                    localParcel2.readException();
                                    // readHashMap uses this class's loader to create any
                                    // Parcelable values in the map. The result is a HashMap
                                    // whatever Map type the service returned, or null when the
                                    // service returned null.
                                    return localParcel2.readHashMap(getClass().getClassLoader());
                                    
                                }
                                finally
                                {
                                    localParcel2.recycle();
                                    localParcel1.recycle();
                                }
                            
                            }
            /**
             * Only the interface token is sent, because reloadRoster takes no arguments and
             * returns nothing.
             */
            public final void reloadRoster()
                throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                    remote.transact(8, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    return;
                    
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            
            }
            
            public final boolean isXmppConnected()
                    throws RemoteException
                {
                    // z stays false unless the reply's int is nonzero, so any nonzero value
                    // written by the stub reads as true.
                    boolean z = false;
                    Parcel localParcel1 = Parcel.obtain();
                    Parcel localParcel2 = Parcel.obtain();
                    try
                    {
                        localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                        remote.transact(9, localParcel1, localParcel2, 0);
                        localParcel2.readException();
                        if (localParcel2.readInt() != 0)
                        {
                            z = true;
                        }
                        
                        return z;
                        
                    }
                    finally
                    {
                        localParcel2.recycle();
                        localParcel1.recycle();
                    }
                
                }
                
                /**
                 * Only the group name is sent, and the outcome arrives as an int that is mapped
                 * back to a boolean the same way as in isXmppConnected.
                 */
                public final boolean createRosterGroup(String p1)
                        throws RemoteException
                    {
                        boolean z = false;
                        Parcel localParcel1 = Parcel.obtain();
                        Parcel localParcel2 = Parcel.obtain();
                        try
                        {
                            localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                            localParcel1.writeString(p1);
                            remote.transact(10, localParcel1, localParcel2, 0);
                            localParcel2.readException();
                            if (localParcel2.readInt() != 0)
                            {
                                z = true;
                            }
                            
                            return z;
                            
                        }
                        finally
                        {
                            localParcel2.recycle();
                            localParcel1.recycle();
                        }
                    
                    }
                    
                    /**
                     * Same shape as createRosterGroup but under transaction 11, so the code is all
                     * that tells the two calls apart on the wire.
                     */
                    public final boolean removeRosterGroup(String p1)
                            throws RemoteException
                        {
                            boolean z = false;
                            Parcel localParcel1 = Parcel.obtain();
                            Parcel localParcel2 = Parcel.obtain();
                            try
                            {
                                localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                localParcel1.writeString(p1);
                                remote.transact(11, localParcel1, localParcel2, 0);
                                localParcel2.readException();
                                if (localParcel2.readInt() != 0)
                                {
                                    z = true;
                                }
                                
                                return z;
                                
                            }
                            finally
                            {
                                localParcel2.recycle();
                                localParcel1.recycle();
                            }
                        }
                        
                        /**
                         * p1 is the old group name and p2 the new one, written in that order
                         * because case 12 reads them in that order.
                         */
                        public final boolean renameRosterGroup(String p1, String p2)
                                throws RemoteException
                            {
                                boolean z = false;
                                Parcel localParcel1 = Parcel.obtain();
                                Parcel localParcel2 = Parcel.obtain();
                                try
                                {
                                    localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                    localParcel1.writeString(p1);
                                    localParcel1.writeString(p2);
                                    remote.transact(12, localParcel1, localParcel2, 0);
                                    localParcel2.readException();
                                    if (localParcel2.readInt() != 0)
                                    {
                                        z = true;
                                    }
                                    
                                    return z;
                                    
                                }
                                finally
                                {
                                    localParcel2.recycle();
                                    localParcel1.recycle();
                                }
                            
                            }
                            
                            /**
                             * p1 is the jid and p2 the new name. No reply value follows the
                             * exception header.
                             */
                            public final void renameRosterEntry(String p1, String p2)
                                    throws RemoteException
                                {
                                    Parcel localParcel1 = Parcel.obtain();
                                    Parcel localParcel2 = Parcel.obtain();
                                    try
                                    {
                                        localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                        localParcel1.writeString(p1);
                                        localParcel1.writeString(p2);
                                        remote.transact(13, localParcel1, localParcel2, 0);
                                        localParcel2.readException();
                                        return;
                                        
                                    }
                                    finally
                                    {
                                        localParcel2.recycle();
                                        localParcel1.recycle();
                                    }
                                
                                }
                                
                                /**
                                 * Sends one string under code 14 and reads back only the exception
                                 * header.
                                 */
                                public final void removeRosterEntry(String p1)
                                        throws RemoteException
                                    {
                                        Parcel localParcel1 = Parcel.obtain();
                                        Parcel localParcel2 = Parcel.obtain();
                                        try
                                        {
                                            localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                            localParcel1.writeString(p1);
                                            remote.transact(14, localParcel1, localParcel2, 0);
                                            localParcel2.readException();
                                            return;
                                            
                                        }
                                        finally
                                        {
                                            localParcel2.recycle();
                                            localParcel1.recycle();
                                        }
                                    
                                    }
                                    
                                    /**
                                     * p1, p2 and p3 are the entry name, the source group and the
                                     * target group, matching the three reads in case 15.
                                     */
                                    public final boolean moveRosterEntry(String p1, String p2, String p3)
                                            throws RemoteException
                                        {
                                            boolean z = false;
                                            Parcel localParcel1 = Parcel.obtain();
                                            Parcel localParcel2 = Parcel.obtain();
                                            try
                                            {
                                                localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                                localParcel1.writeString(p1);
                                                localParcel1.writeString(p2);
                                                localParcel1.writeString(p3);
                                                remote.transact(15, localParcel1, localParcel2, 0);
                                                localParcel2.readException();
                                                if (localParcel2.readInt() != 0)
                                                {
                                                    z = true;
                                                }
                                                
                                                return z;
                                                
                                            }
                                            finally
                                            {
                                                localParcel2.recycle();
                                                localParcel1.recycle();
                                            }
                                        
                                        }
                                        
                                        /**
                                         * It writes three strings and then the presence with its
                                         * marker, so a null Presence costs a single int. The
                                         * contact in the reply uses the same marker scheme.
                                         */
                                        public final WeContact createRosterEntry(String p1, String p2, String p3, Presence p4)
                                                throws RemoteException
                                            {
                                                WeContact localWeContact = null;
                                                Parcel localParcel1 = Parcel.obtain();
                                                Parcel localParcel2 = Parcel.obtain();
                                                try
                                                {
                                                    localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                                    localParcel1.writeString(p1);
                                                    localParcel1.writeString(p2);
                                                    localParcel1.writeString(p3);
                                                    if (p4 != null)
                                                    {
                                                        localParcel1.writeInt(1);
                                                        p4.writeToParcel(localParcel1, 0);
                                                    }
                                                    else
                                                    {
                                                        localParcel1.writeInt(0);
                                                    }
                                                    remote.transact(16, localParcel1, localParcel2, 0);
                                                    localParcel2.readException();
                                                    
                                                    if (localParcel2.readInt() != 0)
                                                    {
                                                        // WeContact.CREATOR must read exactly the fields
                                                        // that contact.writeToParcel wrote in case 16, or
                                                        // later reads would be misaligned.
                                                        localWeContact = WeContact.CREATOR.createFromParcel(localParcel2);
                                                    }
                                                    
                                                    return localWeContact;
                                                    
                                                }
                                                finally
                                                {
                                                    localParcel2.recycle();
                                                    localParcel1.recycle();
                                                }
                                            
                                            }
                                            
                                            public final int getRosterEntryCount()
                                                    throws RemoteException
                                                {
                                                    Parcel localParcel1 = Parcel.obtain();
                                                    Parcel localParcel2 = Parcel.obtain();
                                                    try
                                                    {
                                                        localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                                                        remote.transact(17, localParcel1, localParcel2, 0);
                                                        localParcel2.readException();
                                                        // The count is read straight after the exception
                                                        // header, because case 17 writes no marker before
                                                        // it.
                                                        return localParcel2.readInt();
                                                        
                                                    }
                                                    finally
                                                    {
                                                        localParcel2.recycle();
                                                        localParcel1.recycle();
                                                    }
                                                
                                                }
        /**
         * Sends only the token under code 18. Any exception the service raises while logging out
         * comes back through readException.
         */
        public final void loginout() throws RemoteException{
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try
            {
                localParcel1.writeInterfaceToken("com.telvanex.core.xmpp.IWeCoreService");
                remote.transact(18, localParcel1, localParcel2, 0);
                localParcel2.readException();
            }
            finally
            {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }

    }

}
}
