/*
 * Shared helpers for the Robolectric tests. launch grants location access, builds MapsActivity and
 * can feed it a first fix; the other helpers drive the activity after that. Fixes go in through
 * the shadow LocationManager, either once at launch or through deliver, which moves the clock on
 * first. Much of the app's work is posted to the main looper, so helpers that act on the activity
 * end with idle, and waitFor covers work finished on other threads. The application's preferences
 * file and the latest dialog are the state tests share between steps.
 */
package dorletor.bussleep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Starts MapsActivity as Android would and helps tests drive it. */
public abstract class AppTest {

    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries both the wall clock and the elapsed-realtime clock at build time, so a
        // fix built after the clock moves on has later times than the one before it.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Delivers a fix a little over the listeners' one second minimum after the last one. */
    public static void deliver(double latitude, double longitude) {
        // Advancing 1100 ms rather than exactly 1000 keeps the gap strictly above the minimum.
        ShadowSystemClock.advanceBy(1100, TimeUnit.MILLISECONDS);
        locations().simulateLocation(fix(latitude, longitude));
        idle();
    }

    public static ShadowLocationManager locations() {
        // The same shadow both injects fixes and reports which listeners are registered for each
        // provider.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Launches with both location permissions and the providers on, then delivers the fix. */
    public static MapsActivity launch(Location current) {
        // Permissions are granted before the activity is built; without them it opens the
        // requestLocation dialog instead, as StartTest checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations().setLocationEnabled(true);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Runs the work that startup posted, so the location listeners are in place before the
        // first fix arrives.
        idle();
        // With null the app has no fix at all, which the no-location guards need.
        if (current != null) {
            locations().simulateLocation(current);
            idle();
        }
        return activity;
    }

    /** Starts an activity with the intent the app sent for it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the app targeted a different activity class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String result(MapsActivity activity) {
        return text(activity, R.id.tvResult);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds with 10 ms of real sleep each, about five seconds in all. The
        // condition is called once more after the loop, so the result rests on a fresh check.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.call()) throw new AssertionError("condition not reached");
    }

    public static AlertDialog dialog() {
        // Only the most recently shown dialog can be reached, so tests read it right after the
        // action that opens it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // A click may post follow-up work, such as the next dialog, and idle runs it before the
        // caller looks.
        idle();
    }
}
