package com.selrilix.anime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selrilix.anime.fragments.item.GenreItem;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Checkbox list of the sorted keys of AppState.genreLocations. labels holds each key's value at the
 * same index.
 */
public class GenreFilterAdapter extends BaseAdapter {

    public ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    public HashMap<String, String > selected = new HashMap<>();
    public SelectionListener listener;

    public GenreFilterAdapter(SelectionListener listener) {
        this.listener = listener;
        for (String name : AppState.genreLocations.keySet())
            names.add(name);
        Collections.sort(names);
        // Labels are added after sorting, so each one stays aligned with its key.
        for (String key : names) {
            labels.add(AppState.genreLocations.get(key));
        }
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is built on every call, so the checked state is restored from selected.
        GenreItem item = new GenreItem(names.get(i), labels.get(i), selected.containsKey(names.get(i)));
        View rootView = item.createView(inflater, parent, null);
        final CheckBox checkBox = item.genreCheckbox;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.toggle();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keys carry the selection and values are left empty. AnimeProductAdapter reads
                // only the keys and the size.
                if (b)
                    selected.put(names.get(i), "");
                else
                    selected.remove(names.get(i));
                // The listener receives the live map itself, not a copy, on every toggle.
                listener.onSelectionChanged(selected);
            }
        });
        return rootView;
    }
}
