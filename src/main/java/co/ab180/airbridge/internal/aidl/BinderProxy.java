/*
 * Wraps a remote IBinder and its interface descriptor so subclasses can build requests and send
 * them in one of three ways: waiting with no result, one-way, or waiting and getting the reply
 * back. A call goes through obtainRequest, then the subclass writes its arguments into that
 * Parcel, then one of the transact methods. Every transact method always recycles the request
 * Parcel, so the caller must not touch it afterwards.
 */
package co.ab180.airbridge.internal.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Helper on top of raw Binders which implements calls into interface's proxy
 * component at client side. This class only provides means to form request
 * and analyze response and is neither tied to specific method signatures nor
 * call sequence protocol.
 */
public abstract class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /**
     * Every request starts with the interface token so that the receiving side can check the
     * descriptor before it reads any arguments.
     */
    protected Parcel obtainRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // readException rethrows any exception that the remote side wrote into the reply,
            // before both Parcels are recycled.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected void transactOneway(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    /**
     * The caller owns the returned reply and must recycle it. On failure the reply is recycled
     * here, and the exception leaves through sneakyThrow, a checked RemoteException included, even
     * though it is not declared.
     */
    protected Parcel transactForReply(int code, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
