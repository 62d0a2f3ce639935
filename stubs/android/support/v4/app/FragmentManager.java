/*
 * Stand-in for the support library's fragment manager: beginTransaction() starts a transaction on
 * the framework's fragment manager.
 */
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
