/*
 * Hosts the home screen: a tabbed pager with recent updates, favorites and most viewed pages.
 * onCreateView builds the pager, and each onResume builds it again with new fragments, a new
 * adapter and a new tab listener. The static lastTabPosition keeps the user's last tab across
 * these builds and is restored at the end of each one, while tabChangeCount keeps tab callbacks
 * caused by a build from overwriting it. Showing and resuming also check navigation item 1, set
 * its title and rebuild the options menu.
 */
package com.selrilix.anime.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrilix.anime.MainActivity;
import com.selrilix.anime.R;
import com.selrilix.anime.fragments.home.HomeMostViewedFragment;
import com.selrilix.anime.fragments.home.LatestUpdateFragment;
import com.selrilix.anime.fragments.home.MyFavoriteListFragment;
import com.selrilix.anime.fragments.info.EpisodeListFragment;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {


    /**
     * -1 until a tab is recorded; static, so the choice outlives this fragment's views and
     * instances.
     */
    public static int lastTabPosition = -1;
    public static String currentTabKey = "home";
    /**
     * Counts tab callbacks since the current build began; a value of 2 or more means callbacks are
     * treated as user choices.
     */
    public static int tabChangeCount = 0;
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LatestUpdateFragment recentFragment;
    private HomeMostViewedFragment mostViewedFragment;
    private MyFavoriteListFragment favesFragment;
    private TabLayout.OnTabSelectedListener tabListener;

    private int menuIndex = 1;

    private void refreshAll() {
        checkMenuItem();
        setActionBarTitle();
        // recreate to show menu for action buttons
        AppState.getMainActivity().invalidateOptionsMenu();
    }

    private void setupViewPager(final ViewPager viewPager) {
        // Tab callbacks that this setup causes are ignored: the count is reset here and set to 2
        // once its tabs are selected. From then on each one stores tab.getPosition() in lastTabPosition.
        tabChangeCount = 0;
        // Setup the fragments
        recentFragment = new LatestUpdateFragment();
        mostViewedFragment = new HomeMostViewedFragment();
        favesFragment = new MyFavoriteListFragment();
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportChildFragmentManager());
        adapter.addFragment(recentFragment, getResources().getString(R.string.title_home_tab_recent_updates));
        adapter.addFragment(favesFragment, getResources().getString(R.string.title_home_tab_my_faves));
        adapter.addFragment(mostViewedFragment, getResources().getString(R.string.title_home_tab_most_viewed));

        // Each setup replaces the listener an earlier one added to these tabs.
        tabLayout.removeOnTabSelectedListener(tabListener);
        tabLayout.addOnTabSelectedListener(tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: a build ends with the count at 2, and the user picks tab 1, so
                // lastTabPosition becomes 1 and the count goes from 2 to 3. The next pick sees 3,
                // resets it to 2 and records again. During a build, callbacks seen at counts 0 and
                // 1 only raise the count.
                if (tabChangeCount >= 2) {
                    lastTabPosition = tab.getPosition();
                    tabChangeCount = 2;
                }
                tabChangeCount++;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab is recorded the same way as selecting a new one.
                if (tabChangeCount >= 2) {
                    lastTabPosition = tab.getPosition();
                    tabChangeCount = 2;
                }
                tabChangeCount++;
            }
        });

        // The adapter is set after the listener is added, so any tab callbacks it causes are
        // counted from 0.
        viewPager.setAdapter(adapter);
        // Restores the saved tab only when one exists and tabLayout.getTabAt returns non-null for it.
        if (lastTabPosition != -1 && tabLayout != null && tabLayout.getTabAt(lastTabPosition) != null) {
            tabLayout.getTabAt(lastTabPosition).select();
        }
        // Forced to 2 however many callbacks the build caused, so the next user selection is
        // always recorded.
        tabChangeCount = 2;
    }

    private void bindViews(final View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Linked while the pager has no adapter yet; setupViewPager supplies one afterwards.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void checkMenuItem() {
        // Index 1 marks the home entry in the navigation menu; setActionBarTitle uses it for
        // MainActivity.navTitles too.
        MainActivity.navigationView.getMenu().getItem(menuIndex).setChecked(true);
    }

    private void setActionBarTitle() {
        // set toolbar title
        AppState.getMainActivity().getSupportActionBar().setTitle(MainActivity.navTitles[menuIndex]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with saved state too: the pages restored with this fragment go in its pager.
        rootView = inflater.inflate(R.layout.activity_home, container, false);
        bindViews(rootView);
        refreshAll();
        setupViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this is a second build right after onCreateView's, and it restores
        // lastTabPosition again.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Clears the episode selection kept in EpisodeListFragment's static field.
        EpisodeListFragment.selectedIndex = -1;
        refreshAll();
    }

    class HomePagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists: titles.get(i) labels fragments.get(i); pages appear as recent updates,
         * favorites, most viewed.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HomePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

}
