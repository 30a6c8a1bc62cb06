package b.b.b.a.e;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import b.b.b.a.i.c_2;

/**
 * Stand-in for the maps library's object wrapper: a camera change that travels as a Binder
 * through the camera update delegate's reply Parcel.
 */
public interface b_2 extends IInterface {
    String DESCRIPTOR = "b.b.b.a.e.b_2";

    void applyTo(c_2 map);

    abstract class a_2 extends Binder implements b_2 {
        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Turns a Binder read from a Parcel back into the wrapper. */
        public static b_2 a(IBinder binder) {
            return binder == null ? null : (b_2) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
