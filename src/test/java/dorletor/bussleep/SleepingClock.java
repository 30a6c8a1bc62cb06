/*
 * Stands in for SystemClock under Robolectric so that sleep on a worker thread really waits, while
 * the main looper keeps Robolectric's paused clock. Background loops can then pace themselves in
 * real time. TrackingTest installs it beside FakeGeocoder.
 */
package dorletor.bussleep;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Plays the host's clock for threads other than the main one: SystemClock.sleep really sleeps
 * there, as on a device, instead of only moving Robolectric's clock on.
 */
@Implements(SystemClock.class)
public class SleepingClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main looper only the paused clock moves on, so tests keep control of
            // main-thread time.
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the sleeping thread's own code can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
