/*
 * Stand-in for the support library's pager adapter of fragments, built on a fragment manager.
 */
package android.support.v4.app;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Puts every page in the container with the given id, as the pager keeps its pages' views,
     * and shows the one at current.
     */
    public void showPages(int containerId, int current) {
        android.app.FragmentTransaction transaction = manager.manager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            if (i == 0) {
                transaction.replace(containerId, getItem(i));
            } else {
                transaction.add(containerId, getItem(i));
            }
            if (i != current) {
                transaction.hide(getItem(i));
            }
        }
        transaction.commit();
    }

    /** Shows the page at position in place of the page at previous. */
    public void showPage(int previous, int position) {
        manager.manager.beginTransaction().hide(getItem(previous)).show(getItem(position)).commit();
    }
}
