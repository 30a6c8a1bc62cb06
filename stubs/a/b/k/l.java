package a.b.k;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base class, which the app's screens extend.
 * The platform Activity does all the work.
 */
public class l extends Activity {
}
