package b.b.b.a.i.h;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a line on the map: a copy of its options, removed from the map by a().
 */
public class i {
    public final List<Object> shapes;
    public final List<LatLng> points;
    public final float width;
    public final int color;

    public i(List<Object> shapes, j options) {
        this.shapes = shapes;
        points = new ArrayList<>(options.b);
        width = options.c;
        color = options.d;
    }

    public void a() {
        shapes.remove(this);
    }
}
