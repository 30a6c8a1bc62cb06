package b.b.b.a.i.h;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's line options: points b, width c and colour d.
 */
public class j {
    public final List<LatLng> b = new ArrayList<>();
    public float c;
    public int d;
}
