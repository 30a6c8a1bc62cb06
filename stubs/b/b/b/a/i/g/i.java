package b.b.b.a.i.g;

import android.os.Binder;
import android.os.Parcel;

import b.b.b.a.h.e.a_2;
import b.b.b.a.i.c_2;

/**
 * Stand-in for the maps library's camera update factory delegate: a proxy whose remote Binder
 * answers code 1 (zoom in) and 2 (zoom out) with a wrapped camera change in the reply.
 */
public class i extends a_2 {

    public i() {
        super(new Factory());
    }

    public static class Factory extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != 1 && code != 2) return false;
            final float step = code == 1 ? 1.0F : -1.0F;
            reply.writeNoException();
            reply.writeStrongBinder(new b.b.b.a.e.b_2.a_2() {
                @Override
                public void applyTo(c_2 map) {
                    map.zoom += step;
                }
            });
            return true;
        }
    }
}
