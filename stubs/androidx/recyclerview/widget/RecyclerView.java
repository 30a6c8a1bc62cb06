package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import a.m.d.h;

/**
 * Stand-in for AndroidX's RecyclerView: a LinearLayout that creates and binds one row per item of
 * its adapter, and lays the rows out again whenever the adapter reports a change.
 */
public class RecyclerView extends LinearLayout {
    public f adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(f adapter) {
        this.adapter = adapter;
        adapter.a.recyclerView = this;
        layoutRows();
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.U());
    }

    /** Adds the divider drawn between rows. */
    public void a(h decoration) {
        setDividerDrawable(decoration.divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    @SuppressWarnings("unchecked")
    public void layoutRows() {
        removeAllViews();
        // Every row is created and bound again on each layout, always with view type 0, whereas
        // AndroidX's RecyclerView creates only the rows in view, recycles them and asks the
        // adapter for each row's type.
        for (int position = 0; position < adapter.a(); position++) {
            c0 holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    /** The adapter: row count, row creation and binding. */
    public abstract static class f<VH extends c0> {
        public final Observer a = new Observer();

        public abstract int a();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);
    }

    /** Tells the view that shows an adapter to lay out its rows again. */
    public static class Observer {
        public RecyclerView recyclerView;

        public void a() {
            if (recyclerView != null) recyclerView.layoutRows();
        }
    }

    /** The holder of one row's view. */
    public static class c0 {
        public final View itemView;

        public c0(View itemView) {
            this.itemView = itemView;
        }
    }
}
