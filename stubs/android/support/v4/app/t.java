/*
 * Stand-in for the support library's fragment transaction, on the framework's own:
 * a(int, Fragment, String) puts a fragment in a container, a(String) adds the transaction to the
 * back stack, b() commits it.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class t {

    private final FragmentTransaction transaction;

    t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public t a(int containerId, Fragment fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    public t a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
