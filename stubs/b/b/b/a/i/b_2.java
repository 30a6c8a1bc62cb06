package b.b.b.a.i;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import app.songs.Song;
import b.b.b.a.i.g.i;

/**
 * Stand-in for the maps library's camera update factory, which also holds the song list (c) that
 * PlayListActivity fills.
 */
public class b_2 {
    public static ArrayList<Song> c;

    /** Camera update that centres the map on the point. */
    public static a_2 a(final LatLng target) {
        return new a_2(new b.b.b.a.e.b_2.a_2() {
            @Override
            public void applyTo(c_2 map) {
                map.target = target;
            }
        });
    }

    /** Camera update that sets the zoom level. */
    public static a_2 a(final float zoom) {
        return new a_2(new b.b.b.a.e.b_2.a_2() {
            @Override
            public void applyTo(c_2 map) {
                map.zoom = zoom;
            }
        });
    }

    /** The factory's delegate, which answers zoom requests through a Parcel and a Binder. */
    public static i a() {
        return new i();
    }
}
