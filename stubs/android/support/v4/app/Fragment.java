/*
 * Stand-in for the support library's Fragment. The screens' base; it hands on to the framework's
 * own android.app.Fragment, which gives view creation, arguments, the activity, resources,
 * startActivityForResult and the lifecycle. getSupportChildFragmentManager() gives the manager of
 * its own (child) fragments: the framework's getChildFragmentManager() is final.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    public FragmentManager getSupportChildFragmentManager() {
        return new FragmentManager(getChildFragmentManager());
    }
}
