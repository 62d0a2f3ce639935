/*
 * A fragment for one genre row, showing the genre's name, a value and a checkbox that starts in
 * the state passed to the constructor. onCreateView binds the views first and then sets the
 * checkbox and both texts.
 */
package com.selrilix.anime.fragments.item;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrilix.anime.R;

@SuppressLint("ValidFragment")
public class GenreItem extends Fragment {
	String genreName;
	String genreValue;
	/**
	 * The starting state of the checkbox. Later checks live only in the public genreCheckbox.
	 */
	boolean checked = false;
	TextView nameView;
	TextView valueView;
	/**
	 * Public so that the host can read or change the user's selection after inflation.
	 */
	public CheckBox genreCheckbox;

	/**
	 * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
	 */
	public GenreItem(String name, String value, Boolean checked) {
		genreName = name;
		genreValue = value;
		this.checked = checked;
	}

	private void bindText() {
		valueView.setText(genreValue);
		nameView.setText(genreName);

	}

	private void bindViews(View view) {
		nameView = (TextView) view.findViewById(R.id.genre_name);
		valueView = (TextView) view.findViewById(R.id.genre_value);
		genreCheckbox = (CheckBox) view.findViewById(R.id.genre_checkbox);
	}

	private void bindChecked() {
		genreCheckbox.setChecked(checked);
	}

	/**
	 * Lets a host inflate the row directly through onCreateView.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.genre_item, container, false);
		// bindChecked and bindText dereference the views found here, so this order is required.
		bindViews(rootView);
		bindChecked();
		bindText();

		return rootView;
	}
}
