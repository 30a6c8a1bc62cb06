/*
 * Lists saved favorite destinations and returns the one the user taps to the caller. The
 * "destinationList" preference is split into lines, and each line into fields. The parsed list
 * goes to a FavoriteAdapter, which can delete rows. A tap sends the chosen destination's name and
 * location back with result code 12 and closes the screen.
 */
package dorletor.bussleep;

import a.b.k.l;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.songs.Destination;
import app.songs.FavoriteAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseDestinationActivity extends l {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_destination);
        List<Destination> destinations = new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("setting",MODE_PRIVATE);
        String list = pref.getString("destinationList","");
        // An empty stored value marks the list as absent. A non-empty value whose lines all fail
        // to parse still yields an empty, non-null list and the normal title.
        if(list.equals(""))
        {
            destinations = null;
        }
        else
        {
            String[] group = list.split("\n");
            for (String item : group)
            {
                String[] raw = item.split("%#");
                // Lines with fewer than three fields are skipped, and any fields beyond the third
                // are ignored.
                if(raw.length >= 3) destinations.add(new Destination(raw[0],raw[1],raw[2]));
            }
        }

        if(destinations == null)
            setTitle(getString(R.string.favoListEmpty));
        else
        {
            setTitle(getString(R.string.favoriteList));
            ListView listView = findViewById(R.id.listView);
            listView.setAdapter(new FavoriteAdapter(this, destinations));
            // This is the same list object the adapter deletes from, so a tapped position still
            // indexes the right destination after deletions.
            final List<Destination> destinationsF = destinations;
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intent = new Intent(ChooseDestinationActivity.this,MapsActivity.class);
                            intent.putExtra("destinationName",destinationsF.get(position).destinationName).putExtra("location",destinationsF.get(position).location);
                            setResult(12,intent);
                            finish();
                        }
                    });
        }
    }
}
