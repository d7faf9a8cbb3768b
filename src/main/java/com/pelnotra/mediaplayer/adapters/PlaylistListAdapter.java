/*
 * Binds a list of Playlist objects to rows that show each playlist name. It keeps the caller's
 * list by reference, so PlaylistsFragment can remove rows from its own list and then call
 * notifyDataSetChanged. setPlaylistList swaps in a list that is not null.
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
import com.pelnotra.mediaplayer.models.Playlist;

import java.util.ArrayList;

public class PlaylistListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Playlist> playlistList;
	Typeface tf;

	public PlaylistListAdapter(Context mContext, ArrayList<Playlist> playlistList) {

		this.mContext = mContext;
		this.playlistList = playlistList;

	}

	@Override
	public int getCount() {
		return playlistList.size();
	}

	@Override
	public Playlist getItem(int position) {
		return playlistList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		// A row is inflated only when none is recycled; the name is set again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_playlist, null);
		}

		TextView txtPlayListName = (TextView) convertView
				.findViewById(R.id.txt_playlist_name);

		txtPlayListName.setText(playlistList.get(position).getName());
		return convertView;
	}

	public void setPlaylistList(ArrayList<Playlist> playlistList) {
		// A null list is ignored and the current list is kept.
		if (playlistList == null)
			return;

		this.playlistList = playlistList;
		notifyDataSetChanged();
	}

}
