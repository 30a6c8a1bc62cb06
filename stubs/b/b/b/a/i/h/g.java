package b.b.b.a.i.h;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps library's marker options: position b_4.
 */
public class g {
    public LatLng b_4;
}
