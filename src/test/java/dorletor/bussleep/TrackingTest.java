/*
 * Follows a trip from start to arrival. The start button runs guard checks and two confirm
 * dialogs, then registers approachListener on GPS and network, starts NotificationService in the
 * foreground and raises the music volume. Fixes move the trip from the approach listener to the
 * arrival listener, and an arrival fix inside the alert radius rings the alarm until the dialog is
 * confirmed; a second start click stops everything. Registration happens off the main thread, so
 * tests wait on the shadow LocationManager's listener lists, and SleepingClock lets that work
 * sleep in real time. Results are read from the activity's fields, the notification layout and the
 * shadows of the media player, vibrator and power manager.
 */
package dorletor.bussleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Start tracking, approach and arrival, stop tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGeocoder.class, SleepingClock.class})
public class TrackingTest extends AppTest {
    // Set by launchWithDestination, or by launch directly, in each test.
    public MapsActivity activity;
    // Holds every MediaPlayer created during the test, in order, so tests can count alarms and
    // check that none is left playing.
    public final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        FakeGeocoder.reset();
        // Any media source reports a 100 ms length and prepares with no delay, so playback needs
        // no real file content.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Registered before the activity exists, so players made in the background are caught too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Launches at 10.0,106.0 and taps the destination at the given latitude on the map. */
    public void launchWithDestination(double latitude) {
        activity = launch(fix(10.0, 106.0));
        // The destination is always at longitude 106.0, so its distance from the launch fix
        // depends only on the latitude gap.
        activity.map.tapListener.a(new LatLng(latitude, 106.0));
    }

    public void startTracking() throws Exception {
        activity.findViewById(R.id.btStart).performClick();
        // The first press accepts the warning and the second the notice with the distance.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The listener is registered from another thread, so this wait is needed before any fix is
        // sent.
        waitFor(() -> registered(activity.approachListener, LocationManager.GPS_PROVIDER));
    }

    public static boolean registered(LocationListener listener, String provider) {
        return locations().getLocationUpdateListeners(provider).contains(listener);
    }

    public static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts its tracking notification under this id, and this returns null once it is
        // cancelled.
        return shadowOf(manager).getNotification(26041994);
    }

    public static String status() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflates the notification's remote layout into a throwaway parent to read the status
        // line.
        TextView status = notification().contentView.apply(context, new FrameLayout(context)).findViewById(R.id.tvStatus);
        return status.getText().toString();
    }

    public static int background(TextView button) {
        // Compares backgrounds by the drawable resource they were created from.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void eachStartGuardShowsItsDialog() {
        activity = launch(null);
        activity.findViewById(R.id.btStart).performClick();
        // The guards run in this order: no fix, then GPS off, then no destination, then a
        // destination already inside the radius.
        assertEquals(activity.getString(R.string.cannotGetLocation), message(dialog()));

        locations().simulateLocation(fix(10.0, 106.0));
        idle();
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.btStart).performClick();
        assertEquals(activity.getString(R.string.gpsIsOff), message(dialog()));

        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.btStart).performClick();
        assertEquals(activity.getString(R.string.pleaseSetDestination), message(dialog()));

        // 0.005 degree of latitude is about 556 m, inside the 800 m radius, so start is refused.
        activity.map.tapListener.a(new LatLng(10.005, 106.0));
        activity.findViewById(R.id.btStart).performClick();
        assertEquals(activity.getString(R.string.alreadyReach), message(dialog()));
        assertFalse(activity.tracking);
    }

    @Test
    public void runStartsTrackingInTheForeground() throws Exception {
        launchWithDestination(10.1);
        activity.findViewById(R.id.btStart).performClick();
        assertEquals(activity.getString(R.string.warningInfo), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The notice adds the distance left, 11.1 km for 0.1 degree of latitude.
        assertEquals(activity.getString(R.string.noticeStart) + " 11.1 km", message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(activity.tracking);
        assertEquals(R.drawable.btn_stop, background(activity.startButton));
        // Starting zooms the camera out to 12.
        assertEquals(12.0F, activity.map.zoom, 0);
        waitFor(() -> registered(activity.approachListener, LocationManager.GPS_PROVIDER)
                && registered(activity.approachListener, LocationManager.NETWORK_PROVIDER));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is raised to its maximum so the alarm can be heard.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Created by hand from the intent the app sent, since Robolectric only records the start.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create();
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("channel-busSleep", foreground.getChannelId());
        assertEquals(R.layout.notification_layout, foreground.contentView.getLayoutId());
        // The service holds a wake lock while it runs and releases it on destroy.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void dontShowAgainStoresTheChoiceAndStartsNothing() throws Exception {
        launchWithDestination(10.1);
        activity.findViewById(R.id.btStart).performClick();
        // The negative button is the don't-show-again choice: it stores showWarning as false and
        // starts nothing.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(settings().getBoolean("showWarning", true));
        assertFalse(activity.tracking);

        activity.findViewById(R.id.btStart).performClick();
        // With the warning turned off, only the notice dialog is left.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.tracking);
        waitFor(() -> registered(activity.approachListener, LocationManager.GPS_PROVIDER));
    }

    @Test
    public void approachThenArrivalRingsTheAlarmUntilOk() throws Exception {
        launchWithDestination(10.1);
        startTracking();
        // Three fixes at the start point keep the approach listener registered and show 11.1 km
        // left.
        for (int i = 0; i < 3; i++) deliver(10.0, 106.0);
        assertEquals(activity.getString(R.string.distanceLeft) + "11.1 km", status());
        assertTrue(registered(activity.approachListener, LocationManager.GPS_PROVIDER));
        // The fourth fix at the same spot removes the approach listener from GPS.
        deliver(10.0, 106.0);
        assertFalse(registered(activity.approachListener, LocationManager.GPS_PROVIDER));

        // Called directly because the listener is no longer registered for GPS. 10.08 is about 2.2
        // km short, and after it the arrival listener is registered on both providers.
        activity.approachListener.onLocationChanged(fix(10.08, 106.0));
        idle();
        assertTrue(registered(activity.arrivalListener, LocationManager.GPS_PROVIDER));
        assertTrue(registered(activity.arrivalListener, LocationManager.NETWORK_PROVIDER));
        // The approach listener is gone from the network provider as well.
        assertFalse(registered(activity.approachListener, LocationManager.NETWORK_PROVIDER));

        // 10.095 is about 556 m short, inside the 800 m radius, so the alarm starts and tracking
        // ends.
        deliver(10.095, 106.0);
        assertTrue(activity.alarmActive);
        assertFalse(activity.tracking);
        assertEquals("Destination Reach!", status());
        assertEquals(R.drawable.btn_start, background(activity.startButton));
        // The player and the vibrator start off the main thread, hence the wait.
        waitFor(() -> !players.isEmpty()
                && shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        AlertDialog reached = dialog();
        assertEquals(activity.getString(R.string.destinationReach), shadowOf(reached).getTitle().toString());
        // Confirming stops the sound, cancels the notification and stops the service.
        press(reached, AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.alarmActive);
        for (ShadowMediaPlayer player : players) assertNotEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertNull(notification());
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void disabledProviderWarnsInTheNotification() throws Exception {
        launchWithDestination(10.1);
        startTracking();
        // Called directly; the notification status turns into a warning.
        activity.approachListener.onProviderDisabled(LocationManager.GPS_PROVIDER);
        assertEquals("Warning: Location is disabled", status());
    }

    @Test
    public void alarmStartsOnceAndPlaysTheChosenSong() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        song.getParentFile().mkdirs();
        // An empty file is enough, given the media info provider set in setUp.
        song.createNewFile();
        settings().edit().putString("songPath", song.getPath()).apply();
        launchWithDestination(10.01);
        startTracking();

        // Destination and fix are both at 10.01, so the distance is zero and the alarm starts at
        // once, before any idle.
        activity.arrivalListener.onLocationChanged(fix(10.01, 106.0));
        assertNotNull(activity.alarmPlayer);
        assertTrue(activity.alarmPlayer.isPlaying());
        // A second arrival fix while the alarm rings must not create another player.
        activity.arrivalListener.onLocationChanged(fix(10.01, 106.0));
        idle();
        assertEquals(1, players.size());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // After confirming, alarmPlayer is left null.
        assertNull(activity.alarmPlayer);
    }

    @Test
    public void stopEndsTracking() throws Exception {
        launchWithDestination(10.1);
        startTracking();
        // While tracking, the same button asks whether to stop.
        activity.findViewById(R.id.btStart).performClick();
        assertEquals(activity.getString(R.string.stop), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        assertFalse(activity.tracking);
        assertEquals(R.drawable.btn_start, background(activity.startButton));
        // Both listeners are removed from GPS and the service is stopped.
        assertFalse(registered(activity.approachListener, LocationManager.GPS_PROVIDER));
        assertFalse(registered(activity.arrivalListener, LocationManager.GPS_PROVIDER));
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
