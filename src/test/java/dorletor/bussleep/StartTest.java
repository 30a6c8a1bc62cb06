/*
 * Checks what MapsActivity shows on launch. With location access and a fix, it draws one shape at
 * the current position and shows the default radius label. Without access, it asks for both
 * location permissions through a dialog first.
 */
package dorletor.bussleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import b.b.b.a.i.h.d;

/** The main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void mapIsReadyAndDrawsTheCurrentPosition() {
        MapsActivity activity = launch(fix(10.77, 106.70));

        // The ad view shows the text Ad.
        assertEquals("Ad", text(activity, R.id.adView));
        d circle = (d) activity.map.shapes.get(0);
        assertEquals(1, activity.map.shapes.size());
        assertEquals(10.77, circle.center.b, 1e-9);
        assertEquals(106.70, circle.center.c, 1e-9);
        // The current-position shape has a 30 m radius, separate from the 800 m alert radius shown
        // in the label.
        assertEquals(30.0, circle.radius, 0);
        assertEquals("800m", text(activity, R.id.tvRadius));
    }

    @Test
    public void withoutPermissionAsksForBothLocationPermissions() {
        // Built without granting permissions, unlike launch.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();

        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.requestLocation), message(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The location request uses request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
    }
}
