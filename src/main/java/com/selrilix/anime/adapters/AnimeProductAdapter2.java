/*
 * Shows the user's favorite anime products in a list, reloading them from AnimeDatabaseHelper when
 * the adapter is built and on every notifyDataSetChanged call. Each row is built by a new
 * FavoriteItemFragment. Tapping a row opens AnimeDetailFragment in R.id.content_frame, with the
 * product passed as the "singleProduct" argument. Each refresh also switches the static
 * noDataView, loadingView and listView of MyFavoriteListFragment, so those must already exist
 * before notifyDataSetChanged is called.
 */
package com.selrilix.anime.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrilix.anime.R;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.AnimeListFragment;
import com.selrilix.anime.fragments.MyAccountFragment;
import com.selrilix.anime.fragments.home.MyFavoriteListFragment;
import com.selrilix.anime.fragments.item.FavoriteItemFragment;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;

public class AnimeProductAdapter2 extends BaseAdapter {

    ArrayList<AnimeProduct> products;

    public AnimeProductAdapter2() {
        loadProducts();
    }

    /**
     * Replaces the whole list with a fresh database read and closes the helper right away, so the
     * adapter keeps no database open between loads. MyAccountFragment.startAddToFavoritesService()
     * is called after every load, including the one in the constructor.
     */
    private void loadProducts() {
        AnimeDatabaseHelper animeDatabaseHelper = new AnimeDatabaseHelper(AppState.getMainActivity());
        products = animeDatabaseHelper.getFavorites();
        animeDatabaseHelper.close();
        MyAccountFragment.startAddToFavoritesService();
    }

    @Override
    public int getCount() {
        // The null guard lets a list that was never loaded count as empty.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int arg0) {
        return products.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int arg0, View arg1, ViewGroup arg2) {
        // A new row is built through a new FavoriteItemFragment on every call, and its view
        // overwrites arg1, so a recycled view passed in is never reused.
        LayoutInflater vi = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AnimeProduct product = products.get(arg0);
        FavoriteItemFragment item = new FavoriteItemFragment(product);
        arg1 = item.createView(vi, arg2, null);
        arg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The product is looked up again at click time from the current list, which a
                // later notifyDataSetChanged may have reloaded, so the tap opens whatever sits at
                // that index then. MyFavoriteListFragment.selectedPosition is set before
                // navigating.
                final AnimeProduct singleProduct = products.get(arg0);
                bundle.putParcelable("singleProduct", singleProduct);
                MyFavoriteListFragment.selectedPosition = arg0;
                Fragment favoritesDetailFragment = new AnimeDetailFragment(singleProduct.getLocation());
                favoritesDetailFragment.setArguments(bundle);
                FragmentTransaction transaction = AppState.getMainActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, favoritesDetailFragment, "AnimeDetails");
                // The back stack entry, named with AnimeListFragment.listTag, lets a back press
                // undo the replace and show the list again.
                transaction.addToBackStack(AnimeListFragment.listTag);
                transaction.commit();
            }
        });
        return arg1;
    }

    @Override
    public void notifyDataSetChanged() {
        // The reload must run before super.notifyDataSetChanged, so the views the list then asks
        // for see the new data, and before the size check below.
        loadProducts();
        super.notifyDataSetChanged();
        // An empty result shows the no-data view and hides the list, and a non-empty one does the
        // reverse. The loading view is hidden in both cases.
        if (products.size() <= 0) {
            MyFavoriteListFragment.noDataView.setVisibility(View.VISIBLE);
            MyFavoriteListFragment.loadingView.setVisibility(View.GONE);
            MyFavoriteListFragment.listView.setVisibility(View.GONE);
        } else {
            MyFavoriteListFragment.noDataView.setVisibility(View.GONE);
            MyFavoriteListFragment.loadingView.setVisibility(View.GONE);
            MyFavoriteListFragment.listView.setVisibility(View.VISIBLE);
        }
    }
}
