/*
 * Stand-in for the support library's fragment manager: a() starts a transaction on the
 * framework's fragment manager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public class p {

    final FragmentManager manager;

    p(FragmentManager manager) {
        this.manager = manager;
    }

    public t a() {
        return new t(manager.beginTransaction());
    }
}
