/*
 * Stand-in for the support library's pager adapter of fragments, built on a fragment manager:
 * a(int) is the page's fragment, b() the count, b(int) the page title.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public abstract class s {

    private final p manager;

    public s(p manager) {
        this.manager = manager;
    }

    public abstract Fragment a(int position);

    public abstract int b();

    public CharSequence b(int position) {
        return null;
    }

    /**
     * Puts every page in the container with the given id, as the pager keeps its pages' views,
     * and shows the one at current.
     */
    public void showPages(int containerId, int current) {
        FragmentTransaction transaction = manager.manager.beginTransaction();
        for (int i = 0; i < b(); i++) {
            if (i == 0) {
                transaction.replace(containerId, a(i));
            } else {
                transaction.add(containerId, a(i));
            }
            if (i != current) {
                transaction.hide(a(i));
            }
        }
        transaction.commit();
    }

    /** Shows the page at position in place of the page at previous. */
    public void showPage(int previous, int position) {
        manager.manager.beginTransaction().hide(a(previous)).show(a(position)).commit();
    }
}
