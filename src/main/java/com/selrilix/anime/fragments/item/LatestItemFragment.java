/*
 * Builds the card view for one catalog entry and lets the user toggle it as a favorite.
 * onCreateView inflates the card, finds its views, caches the favorite icon bitmaps in AppState,
 * then binds the product. That order matters: the cache step reads the icon that bindViews found,
 * and binding reads the cached bitmaps. Favorite state is read from and written to a local
 * database keyed by the hashed location, and a removal also starts the removal service. After any
 * toggle, the list adapters kept in static fields are told their data changed.
 */
package com.selrilix.anime.fragments.item;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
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
import com.selrilix.anime.utils.BitmapUtils;

/**
 * Card for one catalog entry. The product lives only in the field set by the constructor, and
 * showCategories picks whether the second line shows the latest episode or the tags.
 */
@SuppressLint("ValidFragment")
public class LatestItemFragment extends Fragment implements View.OnClickListener{
    private ImageView thumbnail;
    private TextView titleView;
    private TextView latestEpisodeView;

    private ImageView favoriteIcon;
    private AnimeDatabaseHelper favoriteDatabase;
    private String animeId;

    /**
     * When true, the second line shows the product's tags joined by slashes; when false, it shows
     * the latest episode text.
     */
    private boolean showCategories;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    private View itemView;
    private AnimeProduct product;

    public LatestItemFragment(AnimeProduct product, boolean showCategories){
        this.product = product;
        this.showCategories = showCategories;
    }

    /**
     * Returns the card straight from onCreateView, so the view can be built without adding the
     * fragment through a FragmentManager.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Favorite lookups and toggles all use this key, the AppState.hashMd5 value of the
        // product's location.
        animeId = AppState.hashMd5(product.getLocation());
        itemView = inflater.inflate(R.layout.card_latest_item, container, false);

        displayOptions = new DisplayImageOptions.Builder().
                showImageOnFail(R.drawable.launcher).
                showImageOnLoading(R.drawable.launcher).
                showImageForEmptyUri(R.drawable.launcher).
                cacheOnDisk(true).cacheInMemory(true).build();

        bindViews( itemView );
        cacheFavoriteBitmaps();
        bindProduct(product);

        return itemView;
    }

    // Caches the favorite icon bitmap and its converted variant once for all items
    private void cacheFavoriteBitmaps(){
        // Only the first card built while the cache is empty fills it. That card takes the
        // layout's own icon bitmap as the favorite image and derives the non-favorite image from
        // it with BitmapUtils.createPlaceholder. favoriteIcon must already be set by bindViews,
        // and its drawable must be a BitmapDrawable or the cast throws.
        if( AppState.placeholderBitmap == null ){
            AppState.defaultBitmap = ((BitmapDrawable)favoriteIcon.getDrawable()).getBitmap();
            AppState.placeholderBitmap = BitmapUtils.createPlaceholder( AppState.defaultBitmap );
        }
    }

    private void bindViews(View view){
        thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        titleView = (TextView)view.findViewById(R.id.card_latest_item_title);
        latestEpisodeView = (TextView)view.findViewById(R.id.latest_episode);

        favoriteIcon = (ImageView)view.findViewById(R.id.card_item_favorite_icon);
        favoriteDatabase = new AnimeDatabaseHelper(AppState.getMainActivity());

        imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getMainActivity()));
    }

    private void bindProduct(AnimeProduct product){
        if( thumbnail != null ){
            // The thumbnail image is requested only when broadcastMode is exactly 1; otherwise the
            // view keeps whatever the layout shows.
            if( AppState.broadcastMode == 1 ) {
                imageLoader.displayImage(product.getImageUrl(), thumbnail, displayOptions, AppState.getActivityCallback());
            }
            // The listener is set whatever broadcastMode is, so a tap on the image still reaches
            // onClick even when no image was requested.
            thumbnail.setOnClickListener(this);
        }
        if( titleView != null ){
            titleView.setText( product.getTitle() );
        }
        if( latestEpisodeView != null ){
            if( !showCategories ) {
                latestEpisodeView.setText(product.getLatestEpisode());
            }else{
                // Tags are joined with " / " between them and nothing at either end: ["Action",
                // "Drama"] gives "Action / Drama", a single tag stands alone, and an empty list
                // leaves the line blank.
                boolean first = true;
                String values = "";
                for( String s : product.getTags() ){
                    if( !first ){
                        values += " / ";
                    }else{
                        first = false;
                    }
                    values += s;
                }

                latestEpisodeView.setText( values );
            }
        }

        if( favoriteIcon != null ){
            if( favoriteDatabase == null ){
                favoriteDatabase = new AnimeDatabaseHelper(AppState.getMainActivity());
            }

            // A stored favorite shows the layout's original icon bitmap, and anything else shows
            // the placeholder variant; both come from the cache filled in cacheFavoriteBitmaps.
            if( favoriteDatabase.isFavorite(animeId) ){
                favoriteIcon.setImageBitmap( AppState.defaultBitmap );
            }else{
                favoriteIcon.setImageBitmap( AppState.placeholderBitmap );
            }
            favoriteIcon.setOnClickListener(this);
        }

        // The helper is closed once binding ends; onClick opens a new one for each tap.
        if( favoriteDatabase != null ){
            favoriteDatabase.close();
        }
    }

    @Override
    public void onClick(View v){
        // A new helper is opened for each click because the one from binding is already closed; it
        // is closed after the switch in every case.
        favoriteDatabase = new AnimeDatabaseHelper(AppState.getMainActivity());
        switch ( v.getId() ){
            case R.id.thumbnail:
                // Forwarding to the card's root view hands the tap to whatever click listener the
                // list set on that view.
                itemView.performClick();
                break;
            case R.id.card_item_favorite_icon:
                // The stored state is read again at click time instead of relying on the icon, so
                // each tap flips whatever the database currently holds.
                if( favoriteDatabase.isFavorite(animeId) ) {
                    favoriteDatabase.removeFavorite(animeId);
                    // Only removal sets the sync token and starts the service; adding a
                    // favorite changes the local database alone. The token is the location with
                    // "/Anime/" removed, e.g. "/Anime/Foo" becomes "Foo".
                    AppState.setFavoriteToRemove( product.getLocation().replace("/Anime/", "") );
                    MyAccountFragment.startRemoveFromFavoritesService();
                }else{
                    favoriteDatabase.addFavorite(animeId);
                }

                // Each adapter is skipped while null; notifyDataSetChanged makes each list rebind
                // its rows, and with them their favorite icons.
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
