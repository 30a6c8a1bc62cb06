/*
 * Song picker that lists device music plus a default-tone entry, filters the list as the user
 * types, and returns the chosen path. onCreate fills the static list b_2.c from MediaStore, hands
 * it to a SongAdapter, and wires a click listener that maps the tapped row back to a song. Each
 * text change calls adapter.filter, which mutates that same list. originalSongs therefore keeps a
 * separate snapshot in the original order for lookups.
 */
package dorletor.bussleep;

import a.m.d.h;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.b.a.i.b_2;

import app.songs.Song;
import app.songs.SongAdapter;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class PlayListActivity extends Activity {
    public RecyclerView recyclerView;
    public ArrayList<Song> songs = new ArrayList<>();
    public SongAdapter adapter;
    public EditText searchBox;
    public ArrayList<Song> originalSongs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);

        AdView mAdView = findViewById(R.id.adViewS);
        mAdView.a(new b.b.b.a.a.d.a_2().a());

        b_2.c = new ArrayList<Song>();
        // Only rows whose IS_MUSIC flag is non-zero are returned, ordered by title.
        Cursor query = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        // Added before the query results, so the default tone sits at index 0; its path is empty.
        b_2.c.add(new Song(getString(R.string.defaultTone),""));

        // The cursor is closed in both branches whenever the query returned one, including when it
        // has no rows.
        if (query != null && query.getCount() > 0) {
            while (query.moveToNext()) {
                b_2.c.add(new Song(query.getString(query.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)),
                        query.getString(query.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)))
                );
            }
            query.close();

        } else if (query != null) query.close();

        this.songs = b_2.c;
        // This shallow snapshot is taken before any filtering and has the same order as
        // adapter.allSongs, so an index into one is valid for the other.
        this.originalSongs = (ArrayList<Song>) this.songs.clone();
        this.recyclerView = findViewById(R.id.recycleView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.teal));
        }
        this.adapter = new SongAdapter(this.songs);
        this.recyclerView .setAdapter(this.adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.k(1);
        this.recyclerView .setLayoutManager(linearLayoutManager);
        h decoration = new h(recyclerView.getContext(), linearLayoutManager.U());
        this.recyclerView .a(decoration);

        this.adapter.onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's label holds its index in the filtered list. indexOf then finds that
                // Song in allSongs by reference, since Song does not override equals.
                int filteredPosition = Integer.valueOf(((TextView) view.findViewById(R.id.position)).getText().toString());
                int position = adapter.allSongs.indexOf(adapter.filteredSongs.get(filteredPosition));

                Intent musicList = new Intent(getApplicationContext(),PlayListActivity.class);
                musicList.putExtra("songPath", originalSongs.get(position).path);
                // Result code 10 carries the chosen path back to the caller; picking the default
                // tone returns an empty path.
                setResult(10, musicList);
                finish();
            }
        };
        this.adapter.a.a();

        searchBox = findViewById(R.id.etSearch);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs after every edit, on the full current text.
                adapter.filter(editable.toString());
            }
        });

    }
}
