/*
 * Stand-in for the support library's fragment activity. e() gives its fragment manager, which
 * hands on to the framework's own.
 */
package android.support.v4.app;

import android.app.Activity;

public class l extends Activity {

    public p e() {
        return new p(getFragmentManager());
    }
}
