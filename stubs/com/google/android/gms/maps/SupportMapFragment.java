package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.b.b.a.i.c_2;
import b.b.b.a.i.e;

/**
 * Stand-in for the maps library's map fragment. No map is rendered: the view is a plain area,
 * and the map (c_2) keeps what the app draws on it.
 */
public class SupportMapFragment extends Fragment {
    public final c_2 map = new c_2();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank coloured view is returned, where the maps library's fragment shows a rendered
        // map.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8F0E0);
        return view;
    }

    /** Hands the map to the callback later, on the main thread, as the real map does. */
    public void a(final e callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(map);
            }
        });
    }
}
