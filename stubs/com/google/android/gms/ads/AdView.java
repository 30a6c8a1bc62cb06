package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import b.b.b.a.a.d;

/**
 * Stand-in for the ad banner: no ad service is reached; loading a request shows a plain "Ad"
 * placeholder.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(d request) {
        // No ad is requested; only placeholder text is set.
        setText("Ad");
    }
}
