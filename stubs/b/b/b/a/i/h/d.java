package b.b.b.a.i.h;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for a circle on the map: a copy of its options, removed from the map by a().
 */
public class d {
    public final List<Object> shapes;
    public final LatLng center;
    public final double radius;
    public final int strokeColor, fillColor;

    public d(List<Object> shapes, e options) {
        this.shapes = shapes;
        center = options.b;
        radius = options.c;
        strokeColor = options.e;
        fillColor = options.f;
    }

    public void a() {
        shapes.remove(this);
    }
}
