/*
 * Shows the coin purchase list from AppState.playbackRecords through the shared
 * InAppPurchaseAdapter. onCreateView creates a main-thread handler and then either posts it a
 * message, when records are already loaded, or starts MarketListService when the network is up;
 * afterwards it shows a loading animation. A message handled later sets the adapter, shows the
 * list when records exist and hides the animation in every case. refreshList is the public way to
 * post that message.
 */
package com.selrilix.anime.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrilix.anime.R;
import com.selrilix.anime.adapters.InAppPurchaseAdapter;
import com.selrilix.anime.bean.PlaybackRecord;
import com.selrilix.anime.services.MarketListService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AnimatedGifImageView;
import com.selrilix.anime.utils.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class MarketFragment extends Fragment implements View.OnClickListener {

    /**
     * Static reference to the fragment whose view was created last; only onCreateView assigns it
     * in this class.
     */
    public static MarketFragment instance = null;
    private static final String TAG = MarketFragment.class.getName();
    View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;
    private Handler handler;

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.latest_update_list);
        loadingView = (AnimatedGifImageView) view.findViewById(R.id.card_loading_gif_view);
    }

    private void showBuyCoinsTitle() {
        // set toolbar title
        AppState.getMainActivity().getSupportActionBar().setTitle(getResources().getString(R.string.buy_coins_title));
    }

    /**
     * Hides the list and starts the GIF; only a message handled by the handler hides the GIF
     * again.
     */
    private void showLoading() {
        listView.setDivider(null);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setGif(R.raw.loading, AnimatedGifImageView.GifScaleType.FIT_CENTER);
    }

    private void loadMarketItems() {
        // if list has already loaded no need to reload
        if (AppState.playbackRecords.size() > 0) {
            refreshList();
        } else {
            // With no records and no network nothing is requested here, so the loading GIF stays
            // visible.
            if (NetworkUtils.isNetworkAvailable()) {
                Intent intent = new Intent(getActivity(), MarketListService.class);
                intent.putExtra("tag", "market");
                getActivity().startService(intent);
            }
        }
    }

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // When records are null or empty the list stays hidden, but the GIF below is still
                // hidden.
                if (AppState.playbackRecords != null && AppState.playbackRecords.size() > 0) {
                    Set<String> uniq = new HashSet<>();
                    for (PlaybackRecord card : AppState.playbackRecords) {
                        uniq.add(card.getThumbnailUrl());
                    }
                    // The same adapter instance is set on every message; the notify call below
                    // makes it redraw from the current records.
                    listView.setAdapter(InAppPurchaseAdapter.getInstance());
                    listView.setVisibility(View.VISIBLE);
                    if (AppState.playbackRecords.size() <= 0) {
                        listView.setVisibility(View.GONE);
                    }
                    InAppPurchaseAdapter.getInstance().notifyDataSetChanged();
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        };
    }

    private void init() {
    }

    /**
     * Queues an empty message that the handler runs on the main thread; does nothing before
     * onCreateView creates the handler.
     */
    public void refreshList() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.sendToTarget();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBuyCoinsTitle();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        // assign instance
        instance = this;
        bindViews(rootView);
        // Must run before loadMarketItems, whose refreshList call is skipped while the handler is
        // null.
        createHandler();
        loadMarketItems();
        // Runs after loadMarketItems, yet its effect comes first: a posted message is handled only
        // after onCreateView returns to the main looper.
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
        showBuyCoinsTitle();
        Log.d(TAG, "onResume: call getUserData");
        Log.d(TAG, "onResume: getPurchaseUpdates");
    }
}
