/*
 * Binds a list of Genres objects to rows that show only each genre's name. The caller's list is
 * kept by reference, and setGenresList swaps in a replacement that is not null and redraws.
 */
package com.pelnotra.mediaplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.models.Genres;

import java.util.ArrayList;

public class GenresListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Genres> genresList;
	Typeface tf;

	public GenresListAdapter(Context mContext, ArrayList<Genres> genresList) {

		this.mContext = mContext;
		this.genresList = genresList;

	}

	@Override
	public int getCount() {
		return genresList.size();
	}

	@Override
	public Genres getItem(int position) {
		return genresList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		// A row is inflated only when none is recycled, and its single text field is set on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_genres, null);
		}

		TextView txtGenresName = (TextView) convertView
				.findViewById(R.id.txt_genres_name);

		txtGenresName.setText(genresList.get(position).getGenreName());

		return convertView;
	}

	public void setGenresList(ArrayList<Genres> genresList) {
		// A null list is ignored, leaving the current rows unchanged.
		if (genresList == null)
			return;

		this.genresList = genresList;
		notifyDataSetChanged();
	}

}
