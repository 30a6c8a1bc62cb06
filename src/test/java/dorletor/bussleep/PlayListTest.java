/*
 * Tests choosing the alarm tone. Songs are put into the MediaStore, and MapsActivity asks for
 * storage access before it opens PlayListActivity. The row picked there comes back as a songPath
 * result, which MapsActivity stores in settings. SongAdapter's search is also checked on its own,
 * without an activity, where filter narrows filteredSongs by text with case and accents ignored.
 */
package dorletor.bussleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.songs.Song;
import app.songs.SongAdapter;

/** Choosing the alarm tone, and the search rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest extends AppTest {

    public static void addSong(String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // Each song is marked as music with an mp3 display name; the title is what its row shows.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static String title(RecyclerView rows, int index) {
        // Reads a child view, so only rows that are laid out count.
        return ((TextView) rows.getChildAt(index).findViewById(R.id.songTitle)).getText().toString();
    }

    @Test
    public void chosenSongBecomesTheAlarmTone() {
        addSong("Zebra Song");
        addSong("Bài Ca Sáng");
        MapsActivity maps = launch(fix(10.0, 106.0));
        maps.findViewById(R.id.btSetAlertTone).performClick();
        // Without storage access the first click only asks for it, with request code 111.
        assertEquals(111, shadowOf(maps).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(maps).getNextStartedActivity().getAction());
        // Nothing else was started, so the play list waits for the permission.
        assertNull(shadowOf(maps).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        maps.findViewById(R.id.btSetAlertTone).performClick();
        Intent request = shadowOf(maps).getNextStartedActivity();
        PlayListActivity playList = open(PlayListActivity.class, request);
        RecyclerView rows = playList.findViewById(R.id.recycleView);
        // The default tone row comes first, then the songs ordered by title rather than by insert
        // order.
        assertEquals(3, rows.getChildCount());
        assertEquals(maps.getString(R.string.defaultTone), title(rows, 0));
        assertEquals("Bài Ca Sáng", title(rows, 1));
        assertEquals("Zebra Song", title(rows, 2));

        EditText search = playList.findViewById(R.id.etSearch);
        search.setText("ZEB");
        // ZEB matches Zebra Song whatever the case.
        assertEquals(1, rows.getChildCount());
        search.setText("");
        assertEquals(3, rows.getChildCount());
        search.setText("bai_ca");
        // The underscore counts as a space and Bài matches bai, so only Bài Ca Sáng stays.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();

        // Result code 10 carries the chosen file's path in the songPath extra.
        assertEquals(10, shadowOf(playList).getResultCode());
        String path = shadowOf(playList).getResultIntent().getStringExtra("songPath");
        assertTrue(path.contains("Bài Ca Sáng"));
        shadowOf(maps).receiveResult(request, 10, shadowOf(playList).getResultIntent());
        // MapsActivity keeps the path in settings and confirms with a toast.
        assertEquals(path, settings().getString("songPath", null));
        assertEquals(maps.getString(R.string.setToneDone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchIgnoresCaseAndAccents() {
        SongAdapter adapter = new SongAdapter(new ArrayList<>(Arrays.asList(
                new Song("Đêm Nhạc", "/a"), new Song("Bài Ca", "/b"), new Song("bai-hat", "/c"))));
        // Accents are stripped and both _ and - become spaces.
        assertEquals("tieng viet y", adapter.removeAccents("tiếng_việt-ỳ"));

        // BÁI matches Bài Ca and bai-hat but not Đêm Nhạc, so a() gives 2 and Bài Ca comes first.
        adapter.filter("BÁI");
        assertEquals(2, adapter.a());
        assertEquals("/b", adapter.filteredSongs.get(0).path);
        // bai hat matches the hyphenated name, since the hyphen is read as a space.
        adapter.filter("bai hat");
        assertEquals("/c", adapter.filteredSongs.get(0).path);
        // An empty query brings back all three songs.
        adapter.filter("");
        assertEquals(3, adapter.a());
    }
}
