package b.b.b.a.i.h;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps library's circle options: centre b, radius c in metres, stroke colour e
 * and fill colour f.
 */
public class e {
    public LatLng b;
    public double c;
    public int e;
    public int f;
}
