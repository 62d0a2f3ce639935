/*
 * Shows the user's favourites, whose count is read from AnimeDatabaseHelper.getFavorites, in a
 * ListView backed by AnimeProductAdapter2. loadData is driven by AppState.allProducts: once that
 * holds data, or when offline, it redraws through refresh; otherwise it starts AnimeListService.
 * The handler on the main looper opens a database helper on each message, picks the list or empty
 * view by favourite count, and closes the helper. The views, handler, adapter, instance and
 * selected position are all public statics, so other code can reach the current views and trigger
 * redraws.
 */
package com.selrilix.anime.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilix.anime.R;
import com.selrilix.anime.adapters.AnimeProductAdapter2;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.services.AnimeListService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AnimatedGifImageView;
import com.selrilix.anime.utils.DialogHelper;
import com.selrilix.anime.utils.NetworkUtils;

public class MyFavoriteListFragment extends Fragment {

    public static Handler updateHandler;
    public static MyFavoriteListFragment instance;
 
    /**
     * Static, unlike the other home fragments, so these view references outlive this fragment
     * object until the next bindViews replaces them.
     */
    public static ListView listView;
    public static AnimatedGifImageView loadingView;
    public static TextView noDataView;
    public static AnimeProductAdapter2 adapter;
    public static int selectedPosition = -1;

    private View rootView;

    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.my_favorite_list);
        loadingView = (AnimatedGifImageView) rootView.findViewById(R.id.my_favorite_loading_gif_view);
        noDataView = (TextView) rootView.findViewById(R.id.my_fav_no_data_view);
    }

    /**
     * The empty text is shown and hidden again within this method, so it ends hidden together with
     * the list; the loading GIF's visibility is left as the layout sets it.
     */
    private void showLoading() {
        listView.setDivider(null);
        noDataView.setVisibility(View.VISIBLE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

    }

    /**
     * Refreshes once AppState.allProducts holds data. When it is empty and the device is online,
     * any open dialog is dismissed and AnimeListService is started with tag "anime_list_deflate";
     * offline, it refreshes with the favourites it can show.
     */
    private void loadData() {
        if (AppState.allProducts.size() > 0) {
            refresh();
        } else if (NetworkUtils.isNetworkAvailable()){
            // Any open dialog is closed before the full anime list is requested.
            DialogHelper.dismissDialog();


            Intent intent = new Intent(getActivity(), AnimeListService.class);
            intent.putExtra("tag", "anime_list_deflate");
            getActivity().startService(intent);

        } else {
            refresh();
        }
    }

    /**
     * Create a handler to update ui
     */
    private void createHandler() {
        updateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // A helper is opened for each message and closed at its end, so no database
                // connection is kept between redraws.
                AnimeDatabaseHelper dbHelper = new AnimeDatabaseHelper(AppState.getMainActivity());

                if (listView != null) {
                    // AnimeProductAdapter2 takes no arguments; a new one is attached on every
                    // message.
                    adapter = new AnimeProductAdapter2();
                    listView.setAdapter(adapter);

                    // View choice depends on the favourites table, not on AppState.allProducts:
                    // zero favourites shows the empty text even when allProducts is full.
                    if (dbHelper.getFavorites().size() <= 0) {
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    if (selectedPosition != -1 && listView != null) {
                        listView.setSelection(selectedPosition);
                    }
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if( dbHelper != null ) {
                    dbHelper.close();
                }

            }
        };
    }

    public void refresh() {
        if (updateHandler != null) {
            updateHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_favorite_list, container, false);
        instance = this;

        loadData();

        bindViews(rootView);
        createHandler();
        showLoading();
        
        // Assigned after showLoading so onResume, which runs after onCreateView, always finds a
        // non-null adapter; the handler replaces it on its next message.
        adapter = new AnimeProductAdapter2();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        // Notifies whichever adapter is attached now; a redraw queued by loadData runs later and
        // attaches a new one.
        adapter.notifyDataSetChanged();
    }

}
