/*
 * Backs a RecyclerView of songs with accent-insensitive title search. The constructor keeps the
 * passed list as filteredSongs, which rows are drawn from, and copies its items into allSongs as
 * the fixed source. filter normalises both the query and each title with removeAccents, then
 * refills filteredSongs in place with the matches. A row tap runs the shared onItemClickListener,
 * which reads the row's position label to find the song.
 */
package app.songs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dorletor.bussleep.R;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.f<SongAdapter.SongViewHolder> {

    public ArrayList<Song> allSongs = new ArrayList<>();
    public ArrayList<Song> filteredSongs;
    /**
     * Each group starts with a plain vowel; removeAccents maps any character found in a group to
     * that first character.
     */
    public String[] accentGroups = {
            "a\u00E1\u00E0\u00E3\u1EA1\u0103\u1EAF\u1EB1\u1EB5\u1EB7\u00E2\u1EA5\u1EA7\u1EAB\u1EAD",
            "e\u00E9\u00E8\u1EBD\u1EB9\u00EA\u1EBF\u1EC1\u1EC5\u1EC7",
            "i\u00ED\u00EC\u0129\u1ECB",
            "o\u00F3\u00F2\u00F5\u1ECD\u00F4\u1ED1\u1ED3\u1ED7\u1ED9\u01A1\u1EDB\u1EDD\u1EE1\u1EE3",
            "u\u00FA\u00F9\u0169\u1EE5\u01B0\u1EE9\u1EEB\u1EEF\u1EF1",
            "y\u00FD\u1EF3\u1EF9\u1EF5",
    };

    /**
     * Builds the result one character at a time: underscores and hyphens become spaces, grouped
     * characters become their group's first letter, and anything else passes through unchanged, so
     * "old_song" gives "old song". Empty input returns an empty string.
     */
    public String removeAccents(String str) {
        String text = "";
        for (int i = 0; i < str.length(); i++) {
            String character = "" + str.charAt(i);
            if (character.equals("_") || character.equals("-")) {
                character = " ";
            } else {
                for (int j = 0; j < accentGroups.length; j++) {
                    if (accentGroups[j].contains(character)) {
                        character = "" + accentGroups[j].charAt(0);
                        break;
                    }
                }
            }
            text = text + character;
        }
        return text;
    }

    public void filter(String text) {
        // The query and the titles go through the same lowercase-then-normalise steps, so both
        // sides are compared in the same form.
        text = text.toLowerCase();
        text = removeAccents(text);
        // filteredSongs is the list handed to the constructor, so clearing it also empties that
        // caller's list, while allSongs stays intact as the source. An empty query restores every
        // song in the original order.
        filteredSongs.clear();
        if (text.length() == 0) {
            filteredSongs.addAll(allSongs);
        } else {
            for (Song song : allSongs) {
                // Substring match: the query "d s" matches a title "Old_Song", which normalises to
                // "old song".
                if (removeAccents(song.title.toLowerCase()).contains(text)) {
                    filteredSongs.add(song);
                }
            }
        }

        a.a();
    }

    public class SongViewHolder extends RecyclerView.c0 {

        public View itemView;
        public TextView positionView;
        public TextView titleView;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.songTitle);
            this.positionView = itemView.findViewById(R.id.position);
        }
    }

    public View.OnClickListener onItemClickListener;

    public SongAdapter(ArrayList<Song> songs) {
        // The caller's list is shared rather than copied, so filter's clear and refill change it
        // too.
        this.filteredSongs = songs;
        this.allSongs.addAll(songs);
    }

    @Override
    public int a() {
        return this.filteredSongs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_item, parent, false));
    }

    /**
     * The row's position text is its index in filteredSongs, which the click listener reads back.
     */
    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.titleView.setText(filteredSongs.get(position).title);
        holder.positionView.setText(String.valueOf(position));
        holder.itemView.setOnClickListener(onItemClickListener);
    }
}
