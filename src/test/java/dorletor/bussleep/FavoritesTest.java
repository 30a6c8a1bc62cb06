/*
 * Drives the favourites flow end to end. A destination picked on the map goes through
 * AddFavoriteActivity into the destinationList preference. ChooseDestinationActivity reads that
 * preference back, returns a choice to MapsActivity through an activity result, and rewrites the
 * preference on delete. Each entry is one line of fields split by %#: a hint name, a place name
 * and latitude,longitude. Tests seed and read the preference directly, so the stored string is
 * checked as well as the screens.
 */
package dorletor.bussleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Save, choose and delete favourite destinations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class FavoritesTest extends AppTest {

    @Before
    public void clearGeocoder() {
        FakeGeocoder.reset();
    }

    @Test
    public void saveAppendsTheFavorite() {
        MapsActivity maps = launch(fix(10.0, 106.0));
        maps.findViewById(R.id.btAddFavorite).performClick();
        // Without a destination the button only shows a toast and opens nothing.
        assertEquals(maps.getString(R.string.pleaseSetDestination), ShadowToast.getTextOfLatestToast());

        FakeGeocoder.answer("Riverside", 10.2, 106.0);
        // The tap uses the geocoder's answer, so the destination is Riverside at 10.2,106.0.
        maps.map.tapListener.a(new LatLng(10.2, 106.0));
        // The list is seeded after launch so the save can be seen to append to an existing line.
        settings().edit().putString("destinationList", "Work%#Tower%#10.3,106.1\n").apply();
        maps.findViewById(R.id.btAddFavorite).performClick();
        AddFavoriteActivity add = open(AddFavoriteActivity.class, shadowOf(maps).getNextStartedActivity());
        assertEquals("Riverside", text(add, R.id.tvName));
        assertEquals("10.2,106.0", text(add, R.id.tvLocation));

        add.findViewById(R.id.btSave).performClick();
        // An empty hint name is refused with a toast, and both the list and the open screen stay
        // as they were.
        assertEquals(add.getString(R.string.name), ShadowToast.getTextOfLatestToast());
        assertEquals("Work%#Tower%#10.3,106.1\n", settings().getString("destinationList", ""));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.etHintName)).setText("Home");
        add.findViewById(R.id.btSave).performClick();
        // The new entry goes after the existing one, in hint%#place%#coordinates form with its own
        // newline.
        assertEquals("Work%#Tower%#10.3,106.1\nHome%#Riverside%#10.2,106.0\n", settings().getString("destinationList", ""));
        assertEquals(add.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // This screen is opened with a bare intent, only to show that Exit closes it.
        AddFavoriteActivity again = open(AddFavoriteActivity.class, new Intent(maps, AddFavoriteActivity.class));
        again.findViewById(R.id.btExit).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void chosenFavoriteBecomesTheDestinationAndDeleteRewritesTheList() {
        settings().edit().putString("destinationList", "Home%#Riverside%#10.2,106.0\nWork%#Tower%#10.3,106.1\n").apply();
        MapsActivity maps = launch(fix(10.0, 106.0));
        maps.findViewById(R.id.btChooseDestination).performClick();
        Intent request = shadowOf(maps).getNextStartedActivity();
        ChooseDestinationActivity choose = open(ChooseDestinationActivity.class, request);
        assertEquals(choose.getString(R.string.favoriteList), choose.getTitle().toString());
        ListView list = choose.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Work", ((TextView) row.findViewById(R.id.tvHintName)).getText().toString());
        assertEquals("Tower", ((TextView) row.findViewById(R.id.tvDesName)).getText().toString());

        // Row 1 is the second stored line, Work at Tower, 10.3,106.1.
        list.performItemClick(row, 1, 1);
        assertEquals(12, shadowOf(choose).getResultCode());
        // The choice only reaches MapsActivity when receiveResult hands back result code 12 with
        // the request MapsActivity started.
        shadowOf(maps).receiveResult(request, 12, shadowOf(choose).getResultIntent());
        assertEquals("Tower", maps.destinationMarker.title);
        // 10.3 and 106.1 are the chosen entry's coordinates, now the centre of the alert circle
        // and a point of the route line.
        assertEquals(10.3, maps.radiusCircle.center.b, 1e-9);
        assertEquals(106.1, maps.routeLine.points.get(0).c, 1e-9);
        assertTrue(result(maps).endsWith("km: Tower"));

        // Deleting row 0 removes Home and writes the remaining line back to the preference.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btDelete).performClick();
        assertEquals("Work%#Tower%#10.3,106.1\n", settings().getString("destinationList", ""));
        // A fresh screen reads the rewritten preference, so only one row is left.
        ChooseDestinationActivity reopened = open(ChooseDestinationActivity.class, request);
        assertEquals(1, ((ListView) reopened.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void listParsingRules() {
        // No destinationList has been stored yet, so the screen shows favoListEmpty and sets no
        // adapter at all.
        Intent intent = new Intent(launch(null), ChooseDestinationActivity.class);
        ChooseDestinationActivity empty = open(ChooseDestinationActivity.class, intent);
        assertEquals(empty.getString(R.string.favoListEmpty), empty.getTitle().toString());
        assertNull(((ListView) empty.findViewById(R.id.listView)).getAdapter());

        // Of these three lines (one with a fourth field, one with two fields, one with an empty
        // third field), only one yields a row.
        settings().edit().putString("destinationList", "Home%#Riverside%#10.2,106.0%#extra\nshort%#only\nx%#y%#\n").apply();
        ChooseDestinationActivity some = open(ChooseDestinationActivity.class, intent);
        assertEquals(1, ((ListView) some.findViewById(R.id.listView)).getAdapter().getCount());

        // When every line is skipped, the title stays favoriteList and the adapter is set but
        // empty, unlike the case with no preference at all.
        settings().edit().putString("destinationList", "short%#only\n").apply();
        ChooseDestinationActivity skipped = open(ChooseDestinationActivity.class, intent);
        assertEquals(skipped.getString(R.string.favoriteList), skipped.getTitle().toString());
        assertEquals(0, ((ListView) skipped.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
