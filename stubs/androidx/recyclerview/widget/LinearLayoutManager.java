package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for AndroidX's LinearLayoutManager: keeps the orientation (0 horizontal, 1 vertical)
 * that the RecyclerView stand-in lays its rows out in.
 */
public class LinearLayoutManager {
    public int orientation = 1;

    public LinearLayoutManager(Context context) {
    }

    public void k(int orientation) {
        this.orientation = orientation;
    }

    public int U() {
        return orientation;
    }
}
