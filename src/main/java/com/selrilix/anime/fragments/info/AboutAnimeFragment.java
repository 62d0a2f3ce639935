package com.selrilix.anime.fragments.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrilix.anime.R;
import com.selrilix.anime.bean.SeriesInfo;
import com.selrilix.anime.state.AppState;

/**
 * The About tab: the title, cover and summary of the series kept for this location.
 */
@SuppressLint("ValidFragment")
public class AboutAnimeFragment extends Fragment {

    private String location;
    private String title;
    private TextView titleView;
    private ImageView coverView;
    private TextView summaryView;
    private Handler handler;

    public AboutAnimeFragment(String location, String title) {
        this.location = location;
        this.title = title;
    }

    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (titleView == null) {
                    return;
                }
                titleView.setText(title);
                SeriesInfo info = AppState.seriesCache.get(location);
                if (info == null) {
                    summaryView.setText(R.string.loading);
                    return;
                }
                summaryView.setText(info.getSummary());
                if (AppState.broadcastMode == 1) {
                    ImageLoader.getInstance().displayImage(info.getCoverUrl(), coverView, null, AppState.getActivityCallback());
                }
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
        View rootView = inflater.inflate(R.layout.about_anime, container, false);
        titleView = (TextView) rootView.findViewById(R.id.about_title);
        coverView = (ImageView) rootView.findViewById(R.id.about_cover);
        summaryView = (TextView) rootView.findViewById(R.id.about_summary);
        createHandler();
        refresh();
        return rootView;
    }
}
