package a.i.a;

import android.app.Activity;
import android.app.Fragment;

/**
 * Stand-in for the support library's fragment activity. {@link #g()} gives the fragment lookup
 * that finds a fragment of the layout by its id.
 */
public class d extends Activity {

    public Fragments g() {
        return new Fragments();
    }

    public class Fragments {
        public Fragment a(int id) {
            return getFragmentManager().findFragmentById(id);
        }
    }
}
