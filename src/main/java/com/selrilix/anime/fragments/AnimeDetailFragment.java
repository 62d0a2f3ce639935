/*
 * Shows one anime's details: a header with title and thumbnail, and a pager of child fragments for
 * episodes, more info and about. The product is looked up in AppState.productsById under
 * currentAnimeKey, which the location constructor sets. onCreateView shows the product, creates a
 * main-thread handler and starts EpisodeListService with the product's series path and location.
 * refresh() posts a message to that handler, which refreshes the three child fragments and sets
 * detailsLoaded to true; view creation and each episode request set it back to false.
 */
package com.selrilix.anime.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selrilix.anime.MainActivity;
import com.selrilix.anime.R;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.fragments.info.AboutAnimeFragment;
import com.selrilix.anime.fragments.info.EpisodeListFragment;
import com.selrilix.anime.fragments.info.MoreInfoFragment;
import com.selrilix.anime.services.EpisodeListService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AnimeDetailFragment extends Fragment {

    /**
     * Static reference to the fragment whose view was created last; only onCreateView assigns it
     * here.
     */
    public static AnimeDetailFragment instance = null;
    /**
     * Empty until a key is set through the location constructor. An empty key finds no product, and
     * the tabs are then never built.
     */
    public static String currentAnimeKey = "";
    /**
     * Static flag that the handler sets to true once it has refreshed the child fragments;
     * onCreateView and loadEpisodes reset it to false.
     */
    public static boolean detailsLoaded = false;
    public View rootView;
    DisplayImageOptions imageOptions;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView titleView;
    private ImageView thumbnailView;
    /**
     * Kept across view recreation: onCreateView reads AppState.productsById only while this is
     * still null.
     */
    private AnimeProduct product;
    private ImageLoadingListener imageListener;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Handler handler;
    private LinearLayout headerLayout;
    private AboutAnimeFragment aboutFragment;
    private MoreInfoFragment infoFragment;
    private EpisodeListFragment episodesFragment;

    public AnimeDetailFragment() {
    }

    /**
     * The key is AppState.hashMd5 of the location because onCreateView looks the product up in
     * AppState.productsById under that key.
     */
    public AnimeDetailFragment(String animeLocation) {
        this.currentAnimeKey = AppState.hashMd5(animeLocation);
    }

    /**
     * Builds new child fragments on every call, including each onResume, so the handler always
     * refreshes the ones currently in the pager. Tab order is episodes (only when
     * AppState.broadcastMode is 1), then info, then about.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Setup the fragments
        aboutFragment = new AboutAnimeFragment(product.getLocation(), product.getTitle());
        infoFragment = new MoreInfoFragment(product.getLocation(), product.getTitle());
        episodesFragment = new EpisodeListFragment(product.getLocation());
        DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportChildFragmentManager());
        if (AppState.broadcastMode == 1) {
            // Titles are added in step with fragments, so position i pairs each page with its
            // label; without broadcast mode 1 the pager has two pages, info at 0 and about at 1.
            adapter.addFragment(episodesFragment, getResources().getString(R.string.episodes));
        }
        adapter.addFragment(infoFragment, getResources().getString(R.string.info));
        adapter.addFragment(aboutFragment, getResources().getString(R.string.about_anime));
        viewPager.setAdapter(adapter);
    }

    private void bindViews(final View view) {
        titleView = (TextView) view.findViewById(R.id.anime_details_title);
        thumbnailView = (ImageView) view.findViewById(R.id.anime_detail_thumbanil);
        viewPager = (ViewPager) view.findViewById(R.id.anime_detail_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.anime_detail_tabs);
        headerLayout = (LinearLayout) view.findViewById(R.id.anime_detail_header);
    }

    private void showProduct(AnimeProduct product) {

        // Concatenating with an empty string turns the title into a String; a null title is shown
        // as the text null.
        titleView.setText("" + product.getTitle());
        // The thumbnail is loaded only in broadcast mode 1, using imageOptions: the launcher
        // drawable while loading, on failure and for an empty URI, with disk and memory caching.
        if (AppState.broadcastMode == 1) {
            imageLoader.displayImage(product.getImageUrl(), thumbnailView, imageOptions, AppState.getActivityCallback());
        }
        setupViewPager(viewPager);
        // The tabs take their labels from the adapter's getPageTitle, so this must follow
        // setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void uncheckMenuItems() {
        // Unchecks every navigation menu item, so no entry shows as selected while details are on
        // screen.
        for (int i = 0; i < MainActivity.navigationView.getMenu().size(); i++) {
            MainActivity.navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    private void setActionBarTitle() {
        // set toolbar title
        AppState.getMainActivity().getSupportActionBar().setTitle(AppState.getMainActivity().getResources().getString(R.string.anime_title));
    }

    private void refreshMenuAndTitle() {
        uncheckMenuItems();
        setActionBarTitle();
    }

    private void loadEpisodes() {
        detailsLoaded = false;
        // Without network or without a product nothing is requested, and detailsLoaded stays false
        // unless refresh() is called.
        if (NetworkUtils.isNetworkAvailable() && product != null) {
            Intent intent = new Intent(getActivity(), EpisodeListService.class);
            // The service gets the product's series path as url and its location as location.
            intent.putExtra("url", product.getSeriesPath());
            intent.putExtra("location", product.getLocation());
            getActivity().startService(intent);
        }
    }

    private void createHandler() {

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {

                // Needs setupViewPager to have run, since that creates these three fragments; it
                // runs only when a product was found.
                aboutFragment.refresh();
                infoFragment.refresh();
                episodesFragment.requestUpdate();
                // Set only after all three child fragments have been told to update.
                detailsLoaded = true;

            }
        };

    }

    /**
     * Both header toggles do nothing until bindViews has found the header layout.
     */
    public void hideHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    public void showHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts an empty message, so the child refresh runs on the main thread whichever thread calls
     * this; nothing happens before onCreateView creates the handler.
     */
    public void refresh() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.anime_details, container, false);
        instance = this;
        refreshMenuAndTitle();
        imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.launcher)
                .showImageOnLoading(R.drawable.launcher)
                .showImageForEmptyUri(R.drawable.launcher)
                .cacheOnDisk(true).cacheInMemory(true)
                .build();
        imageListener = new ImageFadeListener();
        bindViews(rootView);
        // Reset on each view creation, before loadEpisodes resets it again.
        detailsLoaded = false;
        if (product == null) {
            product = AppState.productsById.get(currentAnimeKey);
        }
        // With no product for the key, no title, thumbnail or tabs are shown; the handler is still
        // created and loadEpisodes returns without starting the service.
        if (product != null) {
            showProduct(product);
        }
        createHandler();
        loadEpisodes();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewPager is null if no view was created, and product if the key found none; then the
        // tabs are not rebuilt.
        if (viewPager != null && product != null) {
            setupViewPager(viewPager);
        }
        refreshMenuAndTitle();
    }

    class DetailPagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists: titles.get(i) labels fragments.get(i), and getCount counts only the
         * fragments.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public DetailPagerAdapter(FragmentManager manager) {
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

    // fades an image in the first time its uri is loaded
    private static class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Static and shared by every listener of this class; nothing in this file removes entries,
         * so a URI fades in only on its first successful load in the process.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // A load without a bitmap is not recorded, so a later successful load of that URI
            // still fades in.
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstTime = !loadedUrls.contains(imageUri);
                if (firstTime) {
                    // Fades the image in over 500 milliseconds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

}
