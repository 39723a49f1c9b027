/*
 * A Binder callback interface through which account operations report success, failure or a next
 * step to a listener, which may live in another process. Stub is the receiving side: a listener
 * extends it, and onTransact unpacks incoming parcels into the three methods. Proxy is the calling
 * side: it packs the arguments into a parcel and sends them synchronously over the remote binder.
 * asInterface chooses between the local object and a new proxy. Both sides must agree on the
 * descriptor, the transaction codes and the order in which arguments are written and read.
 */
package com.draverel.xraccount;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXrAccountListener extends IInterface {
    /**
     * Callback on success
     *
     * @param eventCode event code
     * @param message   message for success
     */
    void onSuccess(int eventCode, String message) throws RemoteException;

    /**
     * Callback on failure
     *
     * @param eventCode   event code
     * @param errorCode   error code
     * @param description description / reason of error
     */
    void onFailure(int eventCode, int errorCode, String description) throws RemoteException;

    /**
     * Callback for next step
     *
     * @param eventCode event code
     * @param nextStep  next step
     * @param message   message for next step
     */
    void onNextStep(int eventCode, int nextStep, String message) throws RemoteException;

    /**
     * Default implementation that does nothing.
     */
    class Default implements IXrAccountListener {
        /**
         * Ignores every callback. asBinder returns null, so this object has no binder to pass to
         * another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onFailure(int eventCode, int errorCode, String description) throws RemoteException {}

        @Override
        public void onNextStep(int eventCode, int nextStep, String message) throws RemoteException {}

        @Override
        public void onSuccess(int eventCode, String message) throws RemoteException {}
    }

    /**
     * Local implementation stub class.
     */
    public static abstract class Stub extends Binder implements IXrAccountListener {
        private static final String DESCRIPTOR = "com.draverel.xraccount.IXrAccountListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // binder is used in its own process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an xraccount.IXrAccountListener interface,
         * generating a proxy if needed.
         */
        public static IXrAccountListener asInterface(IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            // In the same process the binder returns the stub itself, and calls go straight to it.
            // From another process this lookup is null, and a Proxy wraps the binder instead.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IXrAccountListener))) {
                return ((IXrAccountListener) iin);
            }
            return new IXrAccountListener.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags
        ) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onSuccess: {
                    // Rejects parcels whose interface token differs from DESCRIPTOR. The reads
                    // then follow the order in which Proxy wrote the values: the int, then the
                    // string.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess(
                            data.readInt(), data.readString()
                    );
                    // Tells the caller that no exception occurred, which its reply.readException
                    // call expects.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFailure(
                            data.readInt(), data.readInt(), data.readString()
                    );
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onNextStep: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNextStep(
                            data.readInt(), data.readInt(), data.readString()
                    );
                    reply.writeNoException();
                    return true;
                }

                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and are numbered by method. Changing one side
         * without the other sends calls to the wrong method.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onNextStep = IBinder.FIRST_CALL_TRANSACTION + 2;

        private static class Proxy implements IXrAccountListener {

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(
                    int eventCode, String message
            ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(eventCode);
                    data.writeString(message);
                    // Flags 0 make the call wait for the reply. A false status means the remote
                    // side did not handle the code; in that case the default implementation, if
                    // set, is called locally instead.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onSuccess, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onSuccess(eventCode, message);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned on every path, including the
                    // early return.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(
                    int eventCode, int errorCode, String description
            ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(eventCode);
                    data.writeInt(errorCode);
                    data.writeString(description);
                    // Writes the event code, the error code and the description in the order that
                    // Stub's onFailure case reads them.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onFailure, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onFailure(eventCode, errorCode, description);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNextStep(
                    int eventCode, int nextStep, String message
            ) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(eventCode);
                    data.writeInt(nextStep);
                    data.writeString(message);
                    // Same fallback as onSuccess: the default implementation is used only when
                    // transact reports the code as unhandled.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onNextStep, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onNextStep(eventCode, nextStep, message);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder mRemote;
            /**
             * Process-wide fallback shared by every proxy, set once through setDefaultImpl.
             */
            public static IXrAccountListener sDefaultImpl;
        }

        /**
         * Accepts the first non-null implementation and returns true. A null argument returns
         * false and changes nothing. Once an implementation is set, any further call throws, even
         * one with null.
         */
        public static boolean setDefaultImpl(IXrAccountListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IXrAccountListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
