/*
 * Covers how MapsActivity turns an address typed in the search box, or a tap on the map, into a
 * destination. It also covers the map buttons and the radius seek bar. Search results arrive from
 * another thread, so search waits on the result text, while taps finish on the main thread.
 * Assertions read MapsActivity's fields and the test map's recorded shapes, camera target, zoom
 * and type directly.
 */
package dorletor.bussleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import b.b.b.a.i.h.d;
import b.b.b.a.i.h.f;

/** Address search, map tap, map controls and the alert radius. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class MapJobsTest extends AppTest {

    @Before
    public void clearGeocoder() {
        FakeGeocoder.reset();
    }

    public static void search(final MapsActivity activity, String address) throws Exception {
        ((EditText) activity.findViewById(R.id.etAddressName)).setText(address);
        // The wait ends as soon as any result text is shown; it does not tell which search
        // produced it.
        waitFor(() -> !result(activity).isEmpty());
    }

    @Test
    public void addressBecomesTheDestination() throws Exception {
        MapsActivity activity = launch(fix(10.0, 106.0));
        FakeGeocoder.answer("Market Station", 10.1, 106.0);
        search(activity, "market");

        assertEquals(10.1, activity.destinationLocation.getLatitude(), 1e-9);
        f marker = activity.destinationMarker;
        assertEquals("Market Station", marker.title);
        assertEquals("11.1 km", marker.snippet);
        // 0.1 degree of latitude from the 10.0 fix is about 11.1 km, shown with a space in the
        // snippet and without one in the result line.
        assertEquals("11.1km: Market Station", result(activity));
        // The circle uses the default 800 m alert radius, matching the 800m label at launch.
        assertEquals(800.0, activity.radiusCircle.radius, 0);
        assertEquals(10.1, activity.radiusCircle.center.b, 1e-9);
        assertEquals(2, activity.routeLine.points.size());
        // A set destination gives four shapes in all, against one with no destination.
        assertEquals(4, activity.map.shapes.size());
        assertEquals(10.1, activity.map.target.b, 1e-9);
        // A searched destination moves the camera to it at zoom 15.
        assertEquals(15.0F, activity.map.zoom, 0);
    }

    @Test
    public void noMatchClearsTheDestinationShapes() throws Exception {
        MapsActivity activity = launch(fix(10.0, 106.0));
        FakeGeocoder.answer("Market Station", 10.1, 106.0);
        search(activity, "market");
        FakeGeocoder.reset();
        // This second search finds no address, because the geocoder list was emptied.
        search(activity, "nowhere");

        assertEquals(activity.getString(R.string.notFound), result(activity));
        // Only the shape drawn at the launch fix remains, the same kind StartTest finds at launch.
        assertEquals(1, activity.map.shapes.size());
        assertTrue(activity.map.shapes.get(0) instanceof d);
    }

    @Test
    public void editsWhileTrackingChangeNothing() throws Exception {
        MapsActivity activity = launch(fix(10.0, 106.0));
        // Set directly to put the activity in its tracking state without going through the start
        // dialogs.
        activity.tracking = true;
        FakeGeocoder.answer("Market Station", 10.1, 106.0);
        ((EditText) activity.findViewById(R.id.etAddressName)).setText("market");
        // Gives real time to any search that would run on another thread, then runs what it
        // posted.
        Thread.sleep(100);
        idle();

        // A searchId of 0 shows that no search was ever started.
        assertEquals(0, activity.searchId);
        assertNull(activity.destinationLocation);
        assertEquals(1, activity.map.shapes.size());
    }

    @Test
    public void tapOnTheMapBecomesTheDestinationNamedByReverseGeocoding() {
        MapsActivity activity = launch(fix(10.0, 106.0));
        FakeGeocoder.answer("Riverside", 10.2, 106.0);
        activity.map.tapListener.a(new LatLng(10.2, 106.0));

        assertEquals(10.2, activity.destinationLocation.getLatitude(), 1e-9);
        assertEquals("Riverside", activity.destinationMarker.title);
        // 0.2 degree of latitude from the fix is shown as 22.1km, with the place name from reverse
        // geocoding.
        assertEquals("22.1km: Riverside", result(activity));
        // The coordinates are kept as a latitude,longitude string, the same form a favourite
        // stores.
        assertEquals("10.2,106.0", activity.destinationCoords);
        // A tapped destination leaves the camera where it was.
        assertNull(activity.map.target);
    }

    @Test
    public void destinationWithoutAFixOnlyWarns() {
        // Launched without a fix, so any destination choice ends at the warning.
        MapsActivity activity = launch(null);
        activity.map.tapListener.a(new LatLng(10.2, 106.0));

        assertEquals(activity.getString(R.string.cannotGetLocation), message(dialog()));
        assertNull(activity.destinationMarker);
        // Without a fix, not even the current-position shape is drawn.
        assertTrue(activity.map.shapes.isEmpty());
    }

    @Test
    public void mapControls() {
        MapsActivity activity = launch(fix(10.0, 106.0));
        activity.findViewById(R.id.btZoomIn).performClick();
        activity.findViewById(R.id.btZoomIn).performClick();
        activity.findViewById(R.id.btZoomOut).performClick();
        // Two steps in and one out leave the zoom at 3.
        assertEquals(3.0F, activity.map.zoom, 0);

        activity.findViewById(R.id.btLocate).performClick();
        assertEquals(10.0, activity.map.target.b, 1e-9);
        assertEquals(106.0, activity.map.target.c, 1e-9);
        // Locate centres on the last fix, 10.0,106.0, at zoom 14.
        assertEquals(14.0F, activity.map.zoom, 0);

        activity.findViewById(R.id.btMapType).performClick();
        // The map type button switches between 2 and 1.
        assertEquals(2, activity.map.type);
        activity.findViewById(R.id.btMapType).performClick();
        assertEquals(1, activity.map.type);

        EditText address = activity.findViewById(R.id.etAddressName);
        address.setText("market");
        activity.findViewById(R.id.btDeleteText).performClick();
        assertEquals("", address.getText().toString());
    }

    @Test
    public void seekBarSetsTheAlertRadius() {
        MapsActivity activity = launch(fix(10.0, 106.0));
        FakeGeocoder.answer("Riverside", 10.2, 106.0);
        activity.map.tapListener.a(new LatLng(10.2, 106.0));
        // Kept to show that the circle is replaced, not resized in place.
        d before = activity.radiusCircle;
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(33);

        // Progress 33 gives an alert radius of 397 m, used for both the label and the new circle.
        assertEquals(397, activity.alertRadius);
        assertEquals("397m", text(activity, R.id.tvRadius));
        assertFalse(activity.map.shapes.contains(before));
        assertTrue(activity.map.shapes.contains(activity.radiusCircle));
        assertEquals(397.0, activity.radiusCircle.radius, 0);

        activity.findViewById(R.id.btRadiusInfo).performClick();
        assertEquals(activity.getString(R.string.radiusInfo), message(dialog()));
    }
}
