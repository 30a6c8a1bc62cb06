package b.b.b.a.h.e;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the maps library's Binder proxy base: sends a request Parcel to the remote Binder
 * and returns its reply.
 */
public class a_2 {
    public final IBinder remote;

    public a_2(IBinder remote) {
        this.remote = remote;
    }

    public Parcel a() {
        return Parcel.obtain();
    }

    public Parcel a(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
        }
        return reply;
    }
}
