/*
 * Shows the full anime list from AppState.allProducts with text search and genre filtering.
 * onCreateView creates the static main-thread handler and then either posts it a message, when
 * products are already loaded, or starts AnimeListService when the network is up. After that it
 * shows the loading animation. Handling a message builds new list and genre adapters, shows the
 * list or a no-data view, restores selectedPosition and hides the animation. Typing a search and
 * changing the genre selection both reach onQueryTextChange, which passes the genre adapter's
 * selected tags and the query text to the list adapter's filter.
 */
package com.selrilix.anime.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selrilix.anime.MainActivity;
import com.selrilix.anime.R;
import com.selrilix.anime.adapters.AnimeProductAdapter;
import com.selrilix.anime.adapters.GenreFilterAdapter;
import com.selrilix.anime.adapters.SelectionListener;
import com.selrilix.anime.fragments.info.EpisodeListFragment;
import com.selrilix.anime.services.AnimeListService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AnimatedGifImageView;
import com.selrilix.anime.utils.NetworkUtils;

import java.util.HashMap;

public class AnimeListFragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener,
        SelectionListener {

    /**
     * Static reference to the latest view-created fragment; set before createHandler, and the
     * handler passes it to each new GenreFilterAdapter.
     */
    public static AnimeListFragment instance = null;
    /**
     * Static and replaced on each view creation, so refreshList posts to the handler of the latest
     * view.
     */
    public static Handler handler;
    /**
     * This adapter and advancedAdapter are replaced together on each handled message, so
     * advancedAdapter is set whenever listAdapter is, and onQueryTextChange counts on that.
     */
    public static AnimeProductAdapter listAdapter;
    public static GenreFilterAdapter advancedAdapter;
    /**
     * Row to select after a rebuild, with -1 meaning none; it applies only when below the row
     * count, e.g. 5 selects row 5 with 6 rows but does nothing with 5 rows.
     */
    public static int selectedPosition = -1;
    public static String listTag = "anime-list";
    public TextView searchToggle;
    View rootView;
    private ListView animeListView;
    private TextView noDataView;
    private AnimatedGifImageView loadingView;
    private ListView advancedOptionsList;
    private LinearLayout listContainer;
    private SearchView searchView;
    // menu index for current page
    private int selectedMenuIndex = 2;

    private void bindViews(View view) {
        animeListView = (ListView) view.findViewById(R.id.anime_list);
        loadingView = (AnimatedGifImageView) view.findViewById(R.id.more_card_loading_gif_view);
        noDataView = (TextView) view.findViewById(R.id.more_no_data_view);
        searchView = (SearchView) view.findViewById(R.id.search_toolbar);
        searchToggle = (TextView) view.findViewById(R.id.advanced_searchToggle);
        advancedOptionsList = (ListView) view.findViewById(R.id.advanced_options);
        listContainer = (LinearLayout) view.findViewById(R.id.anime_list_container);
    }

    private void checkMenuItem() {
        // Index 2 in the navigation menu; setActionBarTitle uses the same index into
        // MainActivity.navTitles.
        MainActivity.navigationView.getMenu().getItem(selectedMenuIndex).setChecked(true);
    }

    private void setActionBarTitle() {
        // set toolbar title
        AppState.getMainActivity().getSupportActionBar().setTitle(MainActivity.navTitles[selectedMenuIndex]);
    }

    private void updateMenu() {
        checkMenuItem();
        // set toolbar title
        setActionBarTitle();
    }

    private void loadList() {
        if (AppState.allProducts.size() > 0) {
            // update the animeListView with the data
            refreshList();
        } else {
            // With no products and no network nothing is requested, so the loading GIF from
            // setupViews stays visible.
            if (NetworkUtils.isNetworkAvailable()) {
                Intent intent = new Intent(getActivity(), AnimeListService.class);
                intent.putExtra("tag", "anime_list");
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Starts with the list hidden; a message posted by loadList is handled only after onCreateView
     * returns, so the handler's visibility changes come after these.
     */
    private void setupViews() {
        animeListView.setDivider(null);
        listContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        searchView.setOnQueryTextListener(this);
        searchToggle.setOnClickListener(this);

    }

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // When products are null only the no-data view is shown; the list container stays
                // hidden from setupViews.
                if (AppState.allProducts != null) {
                    noDataView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                    // New adapters are built on every message, so any earlier filter state on the
                    // old adapter is dropped.
                    listAdapter = new AnimeProductAdapter();
                    animeListView.setAdapter(listAdapter);
                    advancedAdapter = new GenreFilterAdapter(AnimeListFragment.instance);
                    advancedOptionsList.setAdapter(advancedAdapter);
                    // An empty product list swaps the just-shown container for the no-data view.
                    if (AppState.allProducts.size() <= 0) {
                        listContainer.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    // The bounds check keeps a stale position from a longer list from being
                    // applied to a shorter one.
                    if (selectedPosition != -1 && animeListView != null && animeListView.getCount() > selectedPosition) {
                        animeListView.setSelection(selectedPosition);
                    }

                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
                // The loading GIF is hidden after every message once the views are bound,
                // whichever branch ran above.
                if (animeListView != null) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Safe to call only after onCreateView has created the handler; before that it does nothing.
     */
    public void refreshList() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.sendToTarget();
        }
    }

    /**
     * Reapplies the current search text, so a genre change is filtered together with it.
     */
    @Override
    public void onSelectionChanged(HashMap<String, String> selected) {
        // filter after selection
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advanced_searchToggle:
                // With no genre names the toggle is hidden and the options list set GONE; a null
                // advancedAdapter takes the else branch and keeps the toggle visible.
                if (advancedAdapter != null && advancedAdapter.names.size() <= 0) {
                    // You have no filters
                    searchToggle.setText(getResources().getText(R.string.show_advanced));
                    searchToggle.setVisibility(View.GONE);
                    advancedOptionsList.setVisibility(View.GONE);
                    AppState.advancedOptionsShown = false;
                } else {
                    // Show the filter change option
                    searchToggle.setVisibility(View.VISIBLE);
                    AppState.advancedOptionsShown = false;
                }
                // toggle the advanced options
                if (advancedOptionsList.getVisibility() == View.GONE) {
                    // The first block always leaves AppState.advancedOptionsShown false; this flip
                    // then sets the final list visibility, label and flag, and a list left GONE
                    // above is shown here.
                    searchToggle.setText(getResources().getText(R.string.hide_advanced));
                    advancedOptionsList.setVisibility(View.VISIBLE);
                    AppState.advancedOptionsShown = true;
                    // Opening the options also closes the soft keyboard for this window.
                    InputMethodManager inputManager = (InputMethodManager) AppState.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                } else {
                    searchToggle.setText(getResources().getText(R.string.show_advanced));
                    advancedOptionsList.setVisibility(View.GONE);
                    AppState.advancedOptionsShown = false;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The handler is created before loadList, whose refreshList call is skipped while the
        // handler is null.
        rootView = inflater.inflate(R.layout.more_card_info_list, container, false);
        instance = this;
        createHandler();
        bindViews(rootView);
        loadList();
        setupViews();
        return rootView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Without an adapter or with no products, typing does nothing; Android's Filter runs the
        // filtering asynchronously and publishes results to the adapter.
        if (listAdapter != null && AppState.allProducts != null && AppState.allProducts.size() != 0) {
            listAdapter.setSelectedTags(advancedAdapter.selected);
            listAdapter.getFilter().filter(newText);
        }
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // to simulate hide on submit of searchView if opened
        if (advancedOptionsList != null && advancedOptionsList.getVisibility() == View.VISIBLE) {
            // Close advanced search options
            searchToggle.performClick();
        }
        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager) AppState.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // Returning true consumes the submit, so SearchView does not run its default submit
        // action.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMenu();
        // to simulate close on selection of the searchView
        searchView.setIconified(true);
        // Clears the episode selection kept in EpisodeListFragment's static field.
        EpisodeListFragment.selectedIndex = -1;
    }

}
