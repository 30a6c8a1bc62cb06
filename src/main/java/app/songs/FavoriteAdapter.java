/*
 * Feeds a ListView with saved favorite destinations and lets each row delete its own entry.
 * getView inflates a row once, caches its three views in a ViewHolder stored as the row's tag,
 * then binds the item at the requested position. A delete tap removes the item from the list,
 * refreshes the ListView, and rewrites the whole "destinationList" preference from what remains.
 * It uses the same %#-separated, newline-ended record format that AddFavoriteActivity appends and
 * ChooseDestinationActivity parses.
 */
package app.songs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import dorletor.bussleep.R;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter  {
    /**
     * The caller's list object is kept rather than copied, so removals here are seen by whoever
     * passed it in.
     */
    public List<Destination> items;
    public LayoutInflater inflater;
    public Context context;

    public static class ViewHolder {
        public TextView hintNameView;
        public TextView destinationNameView;
        public Button deleteButton;
    }

    public FavoriteAdapter(Context context, List<Destination> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id shifts after an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_layout, null);

            holder = new ViewHolder();
            holder.hintNameView = convertView.findViewById(R.id.tvHintName);
            holder.destinationNameView = convertView.findViewById(R.id.tvDesName);
            holder.deleteButton = convertView.findViewById(R.id.btDelete);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Destination destination = this.items.get(position);
        holder.hintNameView.setText(destination.hintName);
        holder.destinationNameView.setText(destination.destinationName);
        // The listener is set again on every bind, so a recycled row captures its current position
        // rather than the one it was first built for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                items.remove(position);
                notifyDataSetChanged();
                // The stored value is rebuilt from scratch: with items A, B and C and B deleted,
                // it becomes two lines, A's then C's, and deleting the last item stores an empty
                // value.
                String list = "";
                for(Destination destination : items)
                {
                    list += destination.hintName + "%#" +destination.destinationName + "%#" + destination.location + "\n";
                }
                context.getSharedPreferences("setting",Context.MODE_PRIVATE).edit().putString("destinationList", list).apply();
            }
        });

        return convertView;
    }

}
