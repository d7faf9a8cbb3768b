/*
 * Binds a list of Artist objects to rows that show each artist's name and track count. The adapter
 * keeps the caller's list by reference, and setArtistList swaps in a new list that is not null and
 * redraws.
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
import com.pelnotra.mediaplayer.models.Artist;

import java.util.ArrayList;

public class ArtistListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Artist> artistList;
	Typeface tf;

	public ArtistListAdapter(Context mContext, ArrayList<Artist> artistList) {

		this.mContext = mContext;
		this.artistList = artistList;

	}

	@Override
	public int getCount() {
		return artistList.size();
	}

	@Override
	public Artist getItem(int position) {
		return artistList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		// A new row is inflated only when none is recycled; both text fields are set on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_artist, null);
		}

		TextView txtArtistName = (TextView) convertView
				.findViewById(R.id.txt_artist_name);

		TextView txtTotalSongs = (TextView) convertView
				.findViewById(R.id.txt_listitem_number_songs);

		// E.g. 7 songs gives "total tracks: 7".
		txtTotalSongs.setText("total tracks: "
				+ String.valueOf(artistList.get(position).getNumberOfSongs()));
		txtArtistName.setText(artistList.get(position).getName());
		return convertView;
	}

	public void setArtistList(ArrayList<Artist> artistList) {
		// A null list leaves the current one in place and skips the redraw.
		if (artistList == null)
			return;

		this.artistList = artistList;
		notifyDataSetChanged();
	}

}
