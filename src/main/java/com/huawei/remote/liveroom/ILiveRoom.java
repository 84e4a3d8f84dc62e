/*
 * Defines a binder interface with one call, sendKeyEvent, together with its marshalling code. Stub
 * is the receiving side: onTransact unpacks two ints and calls the subclass's sendKeyEvent. Proxy
 * is the calling side: it packs the same two ints in the same order and waits in transact until
 * the reply arrives. asInterface chooses between the local object and a Proxy.
 */
package com.huawei.remote.liveroom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILiveRoom extends IInterface {
    public abstract void sendKeyEvent(int keycode, int value) throws RemoteException;

    public static abstract class Stub extends Binder implements ILiveRoom {
        private static final String DESCRIPTOR = "com.huawei.remote.liveroom.ILiveRoom";

        static final int TRANSACTION_sendKeyEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process, queryLocalInterface returns the Stub itself, so calls skip
         * parcelling. Otherwise a Proxy wraps the remote binder.
         */
        public static ILiveRoom asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof ILiveRoom))) {
                return ((ILiveRoom) iin);
            }

            return new ILiveRoom.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query, so a client can check which interface this
            // binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_sendKeyEvent: {
                // Rejects a parcel whose interface token is not this descriptor. The reads below
                // must follow the Proxy's write order: keycode first, then value.
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.sendKeyEvent(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILiveRoom {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendKeyEvent(int keycode, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keycode);
                    _data.writeInt(value);
                    // Flag 0 makes the call synchronous. readException then rethrows any exception
                    // the remote side wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_sendKeyEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
