/*
 * Shows the ad-free purchase list from AppState.animeEntries through the shared AdFreeAdapter.
 * onCreateView creates listHandler first. It then either posts that handler a message at once,
 * when entries are already loaded, or starts ADFreeMarketService when the network is up, and
 * finally shows a loading animation. Both handlers run on the main looper, so a message posted
 * during onCreateView is handled only after showLoading, and handling it shows the list and hides
 * the animation. stateHandler chooses between the main activity's purchase-success and
 * download-failed screens by reading AppState.refreshing.
 */
package com.selrilix.anime.fragments;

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

import com.selrilix.anime.R;
import com.selrilix.anime.adapters.AdFreeAdapter;
import com.selrilix.anime.bean.DownloadEntry;
import com.selrilix.anime.services.ADFreeMarketService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AnimatedGifImageView;
import com.selrilix.anime.utils.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class AdFreeFragment extends Fragment implements View.OnClickListener {

    /**
     * Static reference to the fragment whose view was created last; only onCreateView assigns it
     * in this class, and nothing here clears it.
     */
    public static AdFreeFragment instance = null;
    private static final String TAG = AdFreeFragment.class.getName();
    View rootView;
    /**
     * Public and created anew on each view creation; refreshList posts to whichever handler the
     * latest view created.
     */
    public Handler listHandler;
    public Handler stateHandler;
    private ListView listView;
    private AnimatedGifImageView loadingView;

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.latest_update_list);
        loadingView = (AnimatedGifImageView) view.findViewById(R.id.card_loading_gif_view);
    }

    private void createStateHandler() {
        // Bound to the main looper, so handleMessage always runs on the UI thread whichever thread
        // sends the message.
        stateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // AppState.refreshing is read when the message is handled, not when it was sent.
                if (AppState.refreshing) {
                    AppState.getMainActivity().showPurchaseSuccess();
                } else {
                    AppState.getMainActivity().showDownloadFailed();
                }
            }
        };
    }

    private void showAdFreeTitle() {
        // set toolbar title
        AppState.getMainActivity().getSupportActionBar().setTitle(getResources().getString(R.string.buy_adfree_title));
    }

    /**
     * Hides the list and starts the GIF; only a message handled by listHandler hides the GIF
     * again.
     */
    private void showLoading() {
        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
    }

    private void loadAdFreeItems() {
        // if list has already loaded no need to reload
        if (AppState.animeEntries.size() > 0 ) {
            refreshList();
        } else {
            // With no entries and no network nothing is requested here, so the loading GIF from
            // showLoading stays visible.
            if (NetworkUtils.isNetworkAvailable()) {
                Intent intent = new Intent(getActivity(), ADFreeMarketService.class);
                intent.putExtra("tag", "adfree_market");
                getActivity().startService(intent);
            }
        }
    }

    private void createListHandler() {
        listHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // When entries are null or empty the adapter is left untouched, but the loading
                // GIF below is still hidden.
                if (AppState.animeEntries != null && AppState.animeEntries.size() > 0) {
                    Set<String> uniq = new HashSet<>();
                    for (DownloadEntry card : AppState.animeEntries) {
                        uniq.add(card.getAnimeName());
                    }
                    // The same adapter instance is set on every message; the notify call below
                    // then makes it redraw from the current entries.
                    listView.setAdapter(AdFreeAdapter.getInstance());
                    listView.setVisibility(View.VISIBLE);
                    if (AppState.animeEntries.size() <= 0) {
                        listView.setVisibility(View.GONE);
                    }
                    AdFreeAdapter.getInstance().notifyDataSetChanged();
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * obtainMessage and sendToTarget queue an empty message for listHandler; nothing happens
     * before onCreateView has created the handler.
     */
    public void refreshList() {
        if (listHandler != null) {
            Message message = listHandler.obtainMessage();
            message.sendToTarget();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAdFreeTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        // assign instance
        instance = this;
        bindViews(rootView);
        // Must run before loadAdFreeItems, whose refreshList call is skipped while listHandler is
        // still null.
        createListHandler();
        loadAdFreeItems();
        createStateHandler();
        // Runs after loadAdFreeItems, yet its effect comes first, because a message posted above
        // is handled only after this method returns to the main looper.
        showLoading();
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other fragments set their own toolbar titles, so this title is restored on each resume.
        showAdFreeTitle();
    }
}
