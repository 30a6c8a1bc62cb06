package a.m.d;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the recycler view's divider decoration: a one-pixel grey line between rows.
 */
public class h {
    public GradientDrawable divider = new GradientDrawable();

    /**
     * The orientation is ignored here and the colour is fixed, whereas the recycler view's divider
     * uses the theme's divider drawable.
     */
    public h(Context context, int orientation) {
        divider.setColor(0xFFCCCCCC);
        divider.setSize(1, 1);
    }
}
