package b.b.b.a.i;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import b.b.b.a.i.h.d;
import b.b.b.a.i.h.f;
import b.b.b.a.i.h.g;
import b.b.b.a.i.h.i;
import b.b.b.a.i.h.j;

/**
 * Stand-in for the maps library's map. Nothing is rendered: it keeps the shapes drawn on it, the
 * camera (target and zoom), the map type and the tap listener.
 */
public class c_2 {
    public final List<Object> shapes = new ArrayList<>();
    public LatLng target;
    public float zoom = 2.0F;
    public int type = 1;
    public a_2 tapListener;

    /** Listens for taps on the map, with the tapped point. */
    public interface a_2 {
        void a(LatLng latLng);
    }

    public d a(b.b.b.a.i.h.e options) {
        return add(new d(shapes, options));
    }

    public i a(j options) {
        return add(new i(shapes, options));
    }

    public f a(g options) {
        return add(new f(shapes, options));
    }

    /** Animates the camera; without rendering the change is applied at once. */
    public void a(b.b.b.a.i.a_2 update) {
        update.a.applyTo(this);
    }

    /** Moves the camera. */
    public void b(b.b.b.a.i.a_2 update) {
        update.a.applyTo(this);
    }

    public int a() {
        return type;
    }

    public void a(int type) {
        this.type = type;
    }

    public void a(a_2 listener) {
        tapListener = listener;
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        return shape;
    }
}
