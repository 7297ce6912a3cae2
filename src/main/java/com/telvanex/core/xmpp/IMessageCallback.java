/*
 * A Binder callback with two argument-less calls. On the calling side, asInterface wraps a remote
 * binder in MessageCallbackProxy, which writes the interface token and sends transaction code 1 or
 * 2. On the receiving side, Stub.onTransact checks that token, runs the matching method and writes
 * an empty reply. The descriptor string must be the same everywhere it appears here, and each code
 * must mean the same method in call and onTransact.
 */
package com.telvanex.core.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which the service reports whether a message went out. Stub is the receiving
 * side and MessageCallbackProxy the calling side; transaction 1 is onSuccess, 2 is onFailure.
 */
public interface IMessageCallback extends IInterface {
    public abstract void onSuccess() throws RemoteException;

    public abstract void onFailure() throws RemoteException;

    public static abstract class Stub extends Binder implements IMessageCallback {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // hand back the object itself within the same process, skipping the Parcel round trip.
            attachInterface(this, "com.telvanex.core.xmpp.IMessageCallback");
        }

        /**
         * The object itself when the binder lives in this process, else a proxy; null for null.
         */
        public static IMessageCallback asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iinterface = iBinder.queryLocalInterface("com.telvanex.core.xmpp.IMessageCallback");
            if (iinterface != null && (iinterface instanceof IMessageCallback))
                return (IMessageCallback) iinterface;
            else
                return new MessageCallbackProxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws if the caller wrote a different interface token.
                    data.enforceInterface("com.telvanex.core.xmpp.IMessageCallback");
                    onSuccess();
                    // The proxy's readException expects this marker at the start of the reply.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.telvanex.core.xmpp.IMessageCallback");
                    onFailure();
                    reply.writeNoException();
                    return true;
                // Answers a request for the interface descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.telvanex.core.xmpp.IMessageCallback");
                    return true;
                default:
                    // Unknown codes get the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class MessageCallbackProxy implements IMessageCallback {
            private IBinder remote;

            MessageCallbackProxy(IBinder iBinder) {
                remote = iBinder;
            }

            public final IBinder asBinder() {
                return remote;
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telvanex.core.xmpp.IMessageCallback");
                    // Flags 0 make the call synchronous, so it blocks until the other side's
                    // onTransact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows here any exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onSuccess() throws RemoteException {
                call(1);
            }

            public final void onFailure() throws RemoteException {
                call(2);
            }
        }
    }
}
