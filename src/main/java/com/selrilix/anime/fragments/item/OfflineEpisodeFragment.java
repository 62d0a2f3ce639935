/*
 * Builds the row view for one offline episode and lets the user delete its stored video.
 * onCreateView inflates the row, finds its views, hides the progress bar, binds the title, and
 * registers tap and long-press listeners on the row, plus a tap listener on the thumbnail. A long
 * press opens a confirmation dialog. Confirming it deletes the video from OfflineVideoStore by its
 * video URL, reloads both offline lists (pending and downloaded) from the store, and notifies
 * their adapters.
 */
package com.selrilix.anime.fragments.item;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrilix.anime.R;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.offline.DownloadedEpisodesFragment;
import com.selrilix.anime.fragments.offline.DownloadingEpisodesFragment;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.state.AppState;

@SuppressLint("ValidFragment")
public class OfflineEpisodeFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private ImageView thumbnail;
    private TextView titleView;
    private ProgressBar progressBar;

    private AnimeDatabaseHelper database;
    private boolean deleting = false;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    View itemView;
    private EpisodeProduct episode;

    public OfflineEpisodeFragment( EpisodeProduct episode ){
        this.episode = episode;
    }

    /**
     * Returns the row straight from onCreateView, so the view can be built without adding the
     * fragment through a FragmentManager.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        itemView = inflater.inflate(R.layout.episode_download_item, container, false);

        displayOptions = new DisplayImageOptions.Builder().
                showImageOnFail(R.drawable.launcher).
                showImageOnLoading(R.drawable.launcher).
                showImageForEmptyUri(R.drawable.launcher).
                cacheOnDisk(true).cacheInMemory(true).build();

        bindViews( itemView );
        hideProgress();
        bindEpisode(episode);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        return itemView;
    }

    private void hideProgress(){
        // This runs without a null check, so the layout must contain the progress bar; every row
        // starts with it hidden.
        progressBar.setVisibility(View.GONE);
    }

    private void bindViews(View view){
        thumbnail = (ImageView)view.findViewById(R.id.offline_episode_thumbnail);
        titleView = (TextView)view.findViewById(R.id.offline_episode_title_progress);
        progressBar = (ProgressBar)view.findViewById(R.id.offline_download_progress);

        database = new AnimeDatabaseHelper(AppState.getMainActivity());
    }

    private void bindEpisode(EpisodeProduct episode){
        if( thumbnail != null ){
            thumbnail.setOnClickListener(this);
        }
        if( titleView != null ){
            // If reading the title throws, the stack trace is printed and the row shows "UNKNOWN",
            // so the row is still built.
            try {
                titleView.setText(episode.getTitle());
            }catch(Exception e){
                e.printStackTrace();
                titleView.setText("UNKNOWN");
            }
        }

        // The helper opened in bindViews is closed as soon as binding ends.
        if( database != null ){
            database.close();
        }
    }

    @Override
    public void onClick(View v){
        // A thumbnail tap goes on to the row's click; the row's own click, unless its list sets
        // one, ends here.
        if (v != itemView)
            itemView.performClick();
    }

    @Override
    public boolean onLongClick(View v){
        final AlertDialog dialog = new AlertDialog.Builder(AppState.getMainActivity()).create();
        dialog.setTitle("Are you sure to delete this Item?");
        try {
            dialog.setMessage("Delete " + episode.getTitle() + " ?");
        }catch(Exception e){
            e.printStackTrace();
        }
        // With cancel turned off, the back key and taps outside the dialog do nothing; only Delete
        // or Cancel closes it.
        dialog.setCancelable(false);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // The key stays empty if getVideoUrl throws. An empty key skips the store
                // deletion, but both lists are still reloaded below.
                String episodeKey = "";
                try {
                    episodeKey = episode.getVideoUrl();
                }catch(Exception e){
                    e.printStackTrace();
                }

                if( episodeKey.length() != 0 ) {
                    OfflineVideoStore.getInstance().deleteVideo(episodeKey);
                }
                progressBar.setVisibility(View.GONE);
                // For each adapter, the full and the filtered list fields are pointed at the same
                // fresh list read from the store, and the pending and downloaded lists are
                // reloaded separately.
                DownloadingEpisodesFragment.adapter.episodes = DownloadingEpisodesFragment.adapter.filteredEpisodes = OfflineVideoStore.getInstance().getPendingEpisodes();
                DownloadedEpisodesFragment.adapter.episodes = DownloadedEpisodesFragment.adapter.filteredEpisodes = OfflineVideoStore.getInstance().getDownloadedEpisodes();
                DownloadingEpisodesFragment.adapter.notifyDataSetChanged();
                DownloadedEpisodesFragment.adapter.notifyDataSetChanged();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int which){
                dialog.dismiss();
            }
        });

        dialog.show();

        // Returning true consumes the long press, so the row gets no click after it.
        return true;
    }
}
