/*
 * Binds a list of Song objects to rows that show the song name, artist, duration and, when
 * enabled, album art loaded through ImageLoader. The caller's list is kept by reference and can be
 * replaced with setSongsList, which redraws.
 */
package com.pelnotra.mediaplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.lazylist.ImageLoader;
import com.pelnotra.mediaplayer.models.Song;

import java.util.ArrayList;

public class SongListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Song> songList;
	/**
	 * Fixed at construction and applied to every row.
	 */
	private boolean showAlbumArt;
	public ImageLoader imageLoader;

	public SongListAdapter(Context mContext, ArrayList<Song> songList,
			boolean showAlbumArt) {

		this.mContext = mContext;
		this.songList = songList;
		this.imageLoader = new ImageLoader(mContext.getApplicationContext());
		this.showAlbumArt = showAlbumArt;

	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Song getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		// A row is inflated only when none is recycled; all four views are set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_song, null);
		}

		ImageView songsImage = (ImageView) convertView
				.findViewById(R.id.image_album_art);
		TextView txtFilename = (TextView) convertView
				.findViewById(R.id.txt_listitem_filename);
		TextView txtDuration = (TextView) convertView
				.findViewById(R.id.txt_listitem_duration);
		TextView txtArtist = (TextView) convertView
				.findViewById(R.id.txt_listitem_artist);

		// Both branches set the visibility, so a recycled row does not keep the state of the song
		// it showed before.
		if (showAlbumArt) {
			imageLoader
					.DisplayImage(songList.get(position).getAlbumImage(),
							songsImage);
			songsImage.setVisibility(View.VISIBLE);
		} else {
			songsImage.setVisibility(View.GONE);
		}

		txtFilename.setText(songList.get(position).getSongName());
		txtArtist.setText(songList.get(position).getArtist());
		// Shows the duration string exactly as Song returns it, with no formatting here.
		txtDuration.setText(songList.get(position).getSongDuration());
		return convertView;
	}

	public void setSongsList(ArrayList<Song> mSongsList) {
		// A null list is ignored, and the current list stays bound.
		if (mSongsList == null)
			return;

		songList = mSongsList;
		notifyDataSetChanged();
	}

}
