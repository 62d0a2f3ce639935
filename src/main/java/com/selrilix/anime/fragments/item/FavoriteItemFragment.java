/*
 * Builds the row view for one entry in the favorites list and handles its delete button.
 * onCreateView inflates the layout, finds the views, then binds the product's thumbnail, title and
 * delete listener, in that order, because binding reads the fields bindViews sets. Deleting
 * removes the entry from the local favorites database, which is keyed by the hashed location. It
 * then queues the removal through AppState and MyAccountFragment, and tells the four list adapters
 * held in static fields that their data changed.
 */
package com.selrilix.anime.fragments.item;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrilix.anime.R;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeListFragment;
import com.selrilix.anime.fragments.MyAccountFragment;
import com.selrilix.anime.fragments.home.HomeMostViewedFragment;
import com.selrilix.anime.fragments.home.LatestUpdateFragment;
import com.selrilix.anime.fragments.home.MyFavoriteListFragment;
import com.selrilix.anime.state.AppState;

@SuppressLint("ValidFragment")
public class FavoriteItemFragment extends Fragment implements View.OnClickListener{
    private ImageView thumbnail;
    private TextView titleView;
    private ImageView deleteButton;

    private AnimeDatabaseHelper favoriteDatabase;
    private String animeId;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    View itemView;
    private AnimeProduct product;

    /**
     * The product arrives only through this constructor, not through a Bundle, so this field is
     * its only copy in the fragment.
     */
    public FavoriteItemFragment(AnimeProduct product ){
        this.product = product;
    }

    /**
     * Gets the row view straight from onCreateView, so the view can be built without adding the
     * fragment through a FragmentManager.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The database key is the AppState.hashMd5 value of the product's location, so two
        // products with the same location map to the same favorite record.
        animeId = AppState.hashMd5(product.getLocation());
        itemView = inflater.inflate(R.layout.my_favorite_item, container, false);

        // Loading, failure and an empty URL all show the launcher drawable, and loaded images are
        // cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().
                showImageOnFail(R.drawable.launcher).
                showImageOnLoading(R.drawable.launcher).
                showImageForEmptyUri(R.drawable.launcher).
                cacheOnDisk(true).cacheInMemory(true).build();

        bindViews( itemView );
        prepare();
        bindProduct( product );

        return itemView;
    }

    private void prepare(){
    }

    private void bindViews(View view){
        thumbnail = (ImageView)view.findViewById(R.id.fav_thumbnail);
        titleView = (TextView)view.findViewById(R.id.fav_title);
        deleteButton = (ImageView)view.findViewById(R.id.fav_delete);

        favoriteDatabase = new AnimeDatabaseHelper(AppState.getMainActivity());
        imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getMainActivity()));
    }

    private void bindProduct(AnimeProduct product){
        if( thumbnail != null ){
            // Same gate as the other cards: the image is requested only when broadcastMode is exactly
            // 1.
            if( AppState.broadcastMode == 1 ) {
                imageLoader.displayImage(product.getImageUrl(), thumbnail, displayOptions, AppState.getActivityCallback());
            }
        }
        if( titleView != null ){
            titleView.setText( product.getTitle() );
        }

        if( deleteButton != null ){
            deleteButton.setOnClickListener( this );
        }

        // The helper opened in bindViews is closed as soon as binding ends; onClick opens a new
        // one for each tap.
        if( favoriteDatabase != null ){
            favoriteDatabase.close();
        }
    }

    @Override
    public void onClick(View v){
        // A new helper is needed here because the one from binding is already closed, and it is
        // closed again after the switch, whichever case ran.
        favoriteDatabase = new AnimeDatabaseHelper(AppState.getMainActivity());
        switch ( v.getId() ){
            case R.id.fav_thumbnail:
                itemView.performClick();
                break;
            case R.id.fav_delete:
                // The local entry is removed first, then the sync token is set to the location
                // without "/Anime/" before the removal service starts.
                favoriteDatabase.removeFavorite(animeId);
                AppState.setFavoriteToRemove( product.getLocation().replace("/Anime/", "") );
                MyAccountFragment.startRemoveFromFavoritesService();

                // Each adapter lives in a static field and is skipped while null;
                // notifyDataSetChanged makes each list rebind its rows against the changed
                // database.
                if( HomeMostViewedFragment.adapter != null ){
                    HomeMostViewedFragment.adapter.notifyDataSetChanged();
                }
                if( LatestUpdateFragment.adapter != null ){
                    LatestUpdateFragment.adapter.notifyDataSetChanged();
                }
                if( MyFavoriteListFragment.adapter != null ){
                    MyFavoriteListFragment.adapter.notifyDataSetChanged();
                }
                if( AnimeListFragment.listAdapter != null ){
                    AnimeListFragment.listAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        if( favoriteDatabase != null ){
            favoriteDatabase.close();
        }
    }
}
