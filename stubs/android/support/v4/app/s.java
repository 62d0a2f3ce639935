/*
 * Stand-in for the support library's pager adapter of fragments, built on a fragment manager:
 * a(int) is the page's fragment, b() the count, b(int) the page title.
 */
package android.support.v4.app;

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

    /** Shows the page at position in the container with the given id, in place of the page shown there. */
    public void showPage(int containerId, int position) {
        manager.a().a(containerId, a(position), null).b();
    }
}
