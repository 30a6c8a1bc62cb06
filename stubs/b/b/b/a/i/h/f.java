package b.b.b.a.i.h;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for a marker on the map: its position, title and snippet; removed from the map by a().
 */
public class f {
    public final List<Object> shapes;
    public final LatLng position;
    public String title, snippet;

    public f(List<Object> shapes, g options) {
        this.shapes = shapes;
        position = options.b_4;
    }

    public void a() {
        shapes.remove(this);
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String snippet) {
        this.snippet = snippet;
    }
}
