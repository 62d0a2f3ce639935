package com.selrilix.anime.fragments.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilix.anime.R;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.bean.SeriesInfo;
import com.selrilix.anime.state.AppState;

/**
 * The Info tab: the genres, status and episode count that the catalogue and the series hold for
 * this location.
 */
@SuppressLint("ValidFragment")
public class MoreInfoFragment extends Fragment {

    private String location;
    private String title;
    private TextView detailsView;
    private Handler handler;

    public MoreInfoFragment(String location, String title) {
        this.location = location;
        this.title = title;
    }

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (detailsView == null) {
                    return;
                }
                StringBuilder details = new StringBuilder(title);
                AnimeProduct product = AppState.productsById.get(AppState.hashMd5(location));
                SeriesInfo info = AppState.seriesCache.get(location);
                if (info != null && info.getGenres() != null) {
                    details.append("\nGenres: ").append(TextUtils.join(", ", info.getGenres()));
                }
                if (product != null && product.getStatus() != null) {
                    details.append("\nStatus: ").append(product.getStatus());
                }
                if (info != null && info.getEpisodes() != null) {
                    details.append("\nEpisodes: ").append(info.getEpisodes().size());
                }
                detailsView.setText(details.toString());
            }
        };
    }

    public void refresh() {
        if (handler != null) {
            handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_info, container, false);
        detailsView = (TextView) rootView.findViewById(R.id.more_info_text);
        createHandler();
        refresh();
        return rootView;
    }
}
