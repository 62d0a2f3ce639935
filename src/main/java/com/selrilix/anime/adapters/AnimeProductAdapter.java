package com.selrilix.anime.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.selrilix.anime.R;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.fragments.AnimeListFragment;
import com.selrilix.anime.fragments.item.AnimeCardItem;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Filterable view of AppState.allProducts in the products' natural order. Selected genre tags
 * further narrow the text filter's result.
 */
public class AnimeProductAdapter extends BaseAdapter implements Filterable {
    HashMap<String, String> selectedTags;
    List<AnimeProduct> displayed = new ArrayList<>(), all = new ArrayList<>();

    void loadProducts() {
        // all is the same list object as AppState.allProducts, so the sort reorders the shared
        // list in place.
        all = AppState.allProducts;
        Collections.sort(all);
    }
    public AnimeProductAdapter() {
        loadProducts();
        // Until a filter publishes, displayed and all are the same list.
        displayed = all;
    }
    public void setSelectedTags(HashMap<String, String> tags) {
        this.selectedTags = tags;
    }
    @Override
    public int getCount() {
        return displayed == null ? 0 : displayed.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint == null ? null : constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    List<AnimeProduct> filtered = new ArrayList<>(), others = new ArrayList<>(), taggedFiltered = new ArrayList<>();
                    // Empty text keeps every product. Otherwise title prefix matches come first,
                    // then titles containing the text elsewhere, each group in sorted order. With
                    // "na", "Naruto" comes before "Banana Fish".
                    if (constraint.toString().length() == 0)
                        filtered = all;
                    else {
                        for (AnimeProduct i : all) {
                            if (i.getTitle().toLowerCase().startsWith(constraint.toString())) {
                                filtered.add(i);
                            } else
                                others.add(i);
                        }
                        for (AnimeProduct j : others) {
                            if (j.getTitle().toLowerCase().contains(constraint.toString())) {
                                filtered.add(j);
                            }
                        }
                    }
                    // Keeps only products whose genre names include every selected key, and drops
                    // products with no genres. With {Action, Drama} selected, [Action, Drama,
                    // Comedy] is kept and [Action] is dropped.
                    if (selectedTags != null && selectedTags.size() > 0) {
                        for (AnimeProduct j : filtered) {
                            List<String> tagsList = j.getTags() == null ? new ArrayList<String>() : j.getTags();
                            boolean hasTags = tagsList != null && tagsList.size() > 0;
                            int tagCount = 0;
                            for (String tag : tagsList) {
                                if (selectedTags.containsKey(tag))
                                    tagCount++;

                                // Stops as soon as every selected tag is matched.
                                if (tagCount == selectedTags.size())
                                    break;
                            }
                            if (hasTags && tagCount == selectedTags.size())
                                taggedFiltered.add(j);
                        }
                        // filtered may be all itself when the text is empty, so matches are copied
                        // into a fresh list rather than removed from filtered.
                        filtered = taggedFiltered;
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                }
                else {
                    results.values = all;
                    results.count = all.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After this, displayed may be the same list as all.
                displayed = (List<AnimeProduct>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return displayed.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AnimeCardItem cardItem = new AnimeCardItem((AnimeProduct) getItem(position));
        View rootView = cardItem.createView(inflater, parent, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                AnimeProduct item = (AnimeProduct) getItem(position);
                args.putParcelable("singleProduct", item);
                // position indexes the filtered list that is shown, not all.
                AnimeListFragment.selectedPosition = position;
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
