/*
 * Shows the device screen: an ad-free status line and, when AppPreferences reports offline video
 * support, a two-tab pager of episodes being downloaded and episodes already downloaded. The
 * status is green with an expiry date when AppState.autoPlay is set, and red otherwise.
 * onCreateView binds the views and sets the status text; every onResume refreshes the status, asks
 * MainActivity to load a fullscreen ad and rebuilds the pager. Tab choices made by the user are
 * stored in HomeFragment.lastTabPosition, behind a counter that skips the callbacks raised while
 * the pager is being built. The renew control opens a purchase confirmation dialog.
 */
package com.selrilix.anime.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilix.anime.MainActivity;
import com.selrilix.anime.R;
import com.selrilix.anime.fragments.offline.DownloadedEpisodesFragment;
import com.selrilix.anime.fragments.offline.DownloadingEpisodesFragment;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDeviceFragment extends Fragment implements View.OnClickListener {
    private static final String tag = MyAccountFragment.class.getSimpleName();
    private View rootView;
    /**
     * Index of this screen in the navigation menu and in MainActivity.navTitles.
     */
    private int menuIndex = 3;
    private DownloadingEpisodesFragment inProgressFragment;
    private DownloadedEpisodesFragment offlineVideosFragment;
    private TabLayout tabLayout;
    private TextView adFreeText;
    private ViewPager viewPager;
    private FrameLayout adFreeContainer;
    private ImageView renewAdFree;
    private TextView adFreeExpiry;
    public static MyDeviceFragment instance;
    /**
     * Below 2 while a pager setup is in progress; read and updated only by the tab listener and
     * setupViewPager.
     */
    private int tabClickCount;
    private TabLayout.OnTabSelectedListener tabListener;

    public MyDeviceFragment() {
    }

    /**
     * Holds fragments and titles in two parallel lists filled only through addFragment, so
     * position i gives the i-th fragment and its title. A position past the list size throws
     * IndexOutOfBoundsException from the list.
     */
    class FragmentTitleAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public FragmentTitleAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        public int getCount() {
            return this.fragments.size();
        }

        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    /**
     * setupWithViewPager links the tabs to the pager before any adapter exists; the tabs are
     * filled once setupViewPager sets one.
     */
    private void bindViews(View rootView) {
        adFreeText = rootView.findViewById(R.id.ad_free_text);
        adFreeContainer = rootView.findViewById(R.id.ad_free_container);
        adFreeExpiry = rootView.findViewById(R.id.ad_free_expiry);
        tabLayout = rootView.findViewById(R.id.tabs_my_device);
        viewPager = rootView.findViewById(R.id.viewpager_my_device);
        renewAdFree = rootView.findViewById(R.id.renew_adfree);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void updateNavigation() {
        checkMenuItem();
        setToolbarTitle();
        AppState.getMainActivity().invalidateOptionsMenu();
    }

    private void checkMenuItem() {
        MainActivity.navigationView.getMenu().getItem(menuIndex).setChecked(true);
    }

    private void setToolbarTitle() {
        AppState.getMainActivity().getSupportActionBar().setTitle(MainActivity.navTitles[menuIndex]);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // Inflated with saved state too: the pages restored with this fragment go in its pager.
        rootView = inflater.inflate(R.layout.my_device_layout, container, false);
        bindViews(rootView);
        updateNavigation();
        updateAdFreeText();
        renewAdFree.setVisibility(View.GONE);
        // With offline support off, the tabs and pager are hidden and no adapter is set here,
        // though onResume still builds one on the hidden pager.
        if (AppPreferences.isOfflineVideoSupport()) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            setupViewPager(viewPager);
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Creates new child fragments and a new adapter on each call, with the in-progress tab first
     * and the offline tab second.
     */
    private void setupViewPager(ViewPager viewPager) {
        tabClickCount = 0;
            inProgressFragment = new DownloadingEpisodesFragment();
            offlineVideosFragment = new DownloadedEpisodesFragment();
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportChildFragmentManager());
        adapter.addFragment(inProgressFragment, getResources().getString(R.string.title_in_progress));
        adapter.addFragment(offlineVideosFragment, getResources().getString(R.string.title_offline_videos));
        // Selection callbacks from this setup are ignored: the counter reaches 2 only once the
        // adapter is set. Each setup replaces the listener an earlier one added to these tabs.
        tabLayout.removeOnTabSelectedListener(tabListener);
        tabLayout.addOnTabSelectedListener(tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabClickCount >= 2) {
                    HomeFragment.lastTabPosition = tab.getPosition();
                    tabClickCount = 2;
                }
                tabClickCount++;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tabClickCount >= 2) {
                    HomeFragment.lastTabPosition = tab.getPosition();
                    tabClickCount = 2;
                }
                tabClickCount++;
            }
        });
        viewPager.setAdapter(adapter);
        tabClickCount = 2;
    }

    public void onResume() {
        super.onResume();
        updateNavigation();
        MainActivity.loadFullscreenAd();
        // Unlike updateAdFreeText, this also shows the expiry, reading AppState.requestTimeoutMs
        // as milliseconds since the epoch.
        if (AppState.autoPlay) {
            adFreeText.setTextColor(getResources().getColor(R.color.green));
            adFreeText.setText(getResources().getString(R.string.text_ad_free));
            Date date = new Date(AppState.requestTimeoutMs);
            // The pattern gives a two-digit day and a short month name. The year is shown in full,
            // because SimpleDateFormat truncates the year only for a pattern of exactly two
            // letters.
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyy");
            String dateString = format.format(date);
            adFreeExpiry.setVisibility(View.VISIBLE);
            adFreeExpiry.setText("Exp: " + dateString);
        } else {
            adFreeText.setTextColor(getResources().getColor(R.color.red));
            adFreeText.setText(getResources().getString(R.string.text_ad_available));
            adFreeExpiry.setVisibility(View.GONE);
        }
        // Every resume builds a new adapter and new child fragments and resets the tab counter, so
        // the setup's own callbacks are skipped again.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

    }

    /**
     * Sets the renew click listener and the status colour and text, without the expiry line that
     * onResume adds.
     */
    private void updateAdFreeText() {
        renewAdFree.setOnClickListener(this);
        if (AppState.autoPlay) {
            adFreeText.setTextColor(getResources().getColor(R.color.green));
            adFreeText.setText(getResources().getString(R.string.text_ad_free));
        } else {
            adFreeText.setTextColor(getResources().getColor(R.color.red));
            adFreeText.setText(getResources().getString(R.string.text_ad_available));
        }
    }

    /**
     * Uses a view bound in onCreateView, so it must not be called before the view exists.
     */
    public void hideAdFreeContainer() {
        adFreeContainer.setVisibility(View.GONE);
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Only the renew control is handled. The dialog cannot be dismissed by back or outside
        // taps. Its message is a TextView whose web links Linkify and LinkMovementMethod make
        // clickable, and the positive button hands off to MainActivity.showAdFree.
        switch (v.getId()) {
            case R.id.renew_adfree:
                final AlertDialog alertDialog = new AlertDialog.Builder(AppState.getMainActivity()).create();
                TextView msgTv = new TextView(AppState.getMainActivity());
                msgTv.setGravity(Gravity.CENTER);
                final SpannableString s =
                        new SpannableString("By clicking \"BUY ADFREE\" you are agreeing to the Terms and Conditions( http://legal.app-home.example/TOC.html ).");
                Linkify.addLinks(s, Linkify.WEB_URLS);
                msgTv.setText(s);
                msgTv.setMovementMethod(LinkMovementMethod.getInstance());
                alertDialog
                        .setTitle("Buy Ad free for this device?");
                alertDialog.setView(msgTv);
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Buy ADFREE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppState.getMainActivity().showAdFree();

                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                break;

        }
    }
}
