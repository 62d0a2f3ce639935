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
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.AnimeListFragment;
import com.selrilix.anime.fragments.home.HomeMostViewedFragment;
import com.selrilix.anime.fragments.home.LatestUpdateFragment;
import com.selrilix.anime.fragments.item.LatestItemFragment;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;

/**
 * Shows the given products for a host fragment. The host's type decides whether the category is
 * shown and which fragment's selectedPosition a tap records.
 */
public class AnimeListAdapter extends BaseAdapter {
    ArrayList<AnimeProduct> products;
    Fragment host;

    public AnimeListAdapter(ArrayList<AnimeProduct> products, Fragment host) {
        this.products = products;
        this.host = host;
    }
    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean showCategory = false;
        // Only a HomeMostViewedFragment host shows the category; LatestUpdateFragment and any
        // other host do not.
        if (host instanceof LatestUpdateFragment)
            showCategory = false;
        else if (host instanceof HomeMostViewedFragment)
            showCategory = true;
        LatestItemFragment listItem = new LatestItemFragment(this.products.get(position), showCategory);
        View rootView = listItem.createView(inflater, parent, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hosts of any other type record no position.
                if (host instanceof LatestUpdateFragment)
                    LatestUpdateFragment.selectedPosition = position;
                else if (host instanceof HomeMostViewedFragment)
                    HomeMostViewedFragment.selectedPosition = position;

                Bundle args = new Bundle();
                // The product is read when tapped, so it reflects the list at that moment, not
                // when the row was built.
                AnimeProduct item = products.get(position);
                args.putParcelable("singleProduct", item);
                Fragment fragment = new AnimeDetailFragment(item.getLocation());
                fragment.setArguments(args);

                FragmentTransaction transaction =
                        AppState.getMainActivity().getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.content_frame, fragment, "AnimeDetails");
                transaction.addToBackStack(AnimeListFragment.listTag);
                transaction.commit();
            }
        });
        return rootView;
    }
}
