/*
 * Checks the buttons around the map: sharing, the introduction dialog with its store and web
 * fallbacks, exit on back, the long-press debug log and the registration check at launch. Each
 * test drives the activity through its buttons and dialogs. Results are read back from the intents
 * it starts, the preferences and the log file on external storage. The registration test runs a
 * RegistrationServer on port 1025 inside the test process and waits in real time for the app's
 * background thread to reach it.
 */
package dorletor.bussleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import registration.RegistrationServer;

/** Share, introduction, exit, the debug log and the registration check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class OtherJobsTest extends AppTest {
    /**
     * The web page of the app, expected both as the shared text and as the page opened when only
     * the web address resolves.
     */
    public static final String WEB_LINK = "https://play.google.com/store/apps/details?id=dorletor.bussleep";

    @Test
    public void shareIntroductionAndExit() {
        MapsActivity activity = launch(fix(10.0, 106.0));
        activity.findViewById(R.id.btShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(WEB_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btShowIntro).performClick();
        assertEquals(activity.getString(R.string.introduction), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // While Robolectric does not check whether intents resolve, the negative button opens the
        // market details address.
        assertEquals("market://details?id=dorletor.bussleep", shadowOf(activity).getNextStartedActivity().getDataString());

        // From here on, started intents must resolve, and only the web address gets a handler, so
        // the same button now opens the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LINK)), browser);
        activity.findViewById(R.id.btShowIntro).performClick();
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(WEB_LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitApp), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressTurnsOnTheDebugLog() throws Exception {
        MapsActivity activity = launch(fix(10.0, 106.0));
        // A destination is needed so the start button goes on to its dialogs and the start is
        // logged.
        activity.map.tapListener.a(new LatLng(10.1, 106.0));
        activity.findViewById(R.id.btShowIntro).performLongClick();
        assertEquals("Debug mode!", ShadowToast.getTextOfLatestToast());
        // The long press asks for storage permission with request code 111 before the log can be
        // written.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.findViewById(R.id.btStart).performClick();
        // The first press accepts the warning dialog and the second the start notice; starting
        // then appends a line to the log.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        List<String> log = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "BusSleepLogs.txt").toPath());
        // Each log line starts with a month abbreviation, the day and the time of day, followed by
        // the event, here start!.
        assertTrue(log.get(log.size() - 1), log.get(log.size() - 1).matches("[A-Z][a-z]{2} \\d{2} \\d{2}:\\d{2}:\\d{2}: start!"));
    }

    @Test
    public void registrationStoresOnlyATrueReply() throws Exception {
        // This server answers as OtherApp, which the app must not count as a registration.
        RegistrationServer refusing = new RegistrationServer(1025, "OtherApp");
        refusing.start();
        try {
            launch(null);
            waitFor(() -> !refusing.registrations.isEmpty());
            // The app's request line starts with BusSleep.
            assertTrue(refusing.registrations.get(0).startsWith("BusSleep"));
        } finally {
            // Closing the socket frees port 1025 for the second server, and join waits for the
            // server thread to finish.
            refusing.serverSocket.close();
            refusing.join();
        }
        // checked stays false after the refusing reply.
        assertFalse(settings().getBoolean("checked", false));

        RegistrationServer accepting = new RegistrationServer(1025, "BusSleep");
        accepting.start();
        try {
            launch(null);
            // Only a reply naming BusSleep sets checked to true.
            waitFor(() -> settings().getBoolean("checked", false));
        } finally {
            accepting.serverSocket.close();
        }
    }
}
