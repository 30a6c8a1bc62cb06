package b.b.b.a.i.h;

import android.os.RemoteException;

/**
 * Stand-in for the maps library's unchecked wrapper of a RemoteException.
 */
public class k extends RuntimeException {
    public k(RemoteException cause) {
        super(cause);
    }
}
