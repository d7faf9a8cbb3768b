/*
 * Binds a list of Album objects to rows that show the album name, its track count and, when
 * enabled, its art loaded through ImageLoader. The list is held by reference and can be replaced
 * with setAlbumsList, which triggers a redraw.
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
import com.pelnotra.mediaplayer.models.Album;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Album> albumList;
	/**
	 * Fixed at construction; on every row it decides whether the art view is shown.
	 */
	private boolean showAlbumArt;
	public ImageLoader imageLoader;

	public AlbumListAdapter(Context mContext, ArrayList<Album> albumList,
			boolean showAlbumArt) {

		this.mContext = mContext;
		this.albumList = albumList;
		this.imageLoader = new ImageLoader(mContext.getApplicationContext());
		this.showAlbumArt = showAlbumArt;
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Album getItem(int position) {
		return albumList.get(position);
	}

	/**
	 * Every row reports id 0, so row ids do not tell albums apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		// A row is inflated only when no recycled row is passed in. All fields are set again
		// below, so a reused row shows the new album.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_album, null);
		}

		TextView albumName = (TextView) convertView
				.findViewById(R.id.txt_album_name);
		ImageView albumImageArt = (ImageView) convertView
				.findViewById(R.id.image_album_art);

		TextView txtTotalSongs = (TextView) convertView
				.findViewById(R.id.txt_listitem_number_songs);

		albumName.setText(albumList.get(position).getAlbumName());
		// E.g. an album with 12 songs shows "total tracks: 12".
		txtTotalSongs.setText("total tracks: "
				+ String.valueOf(albumList.get(position).getNumberOfSongs()));
		// Both branches set the visibility, so a recycled row never keeps the state of the album
		// it showed before.
		if (showAlbumArt) {
			imageLoader.DisplayImage(albumList.get(position).getAlbumImage(),
					albumImageArt);
			albumImageArt.setVisibility(View.VISIBLE);
		} else {
			albumImageArt.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setAlbumsList(ArrayList<Album> allAlbumsList) {
		// A null list is ignored, and the current list and rows stay as they are.
		if (allAlbumsList == null)
			return;

		albumList = allAlbumsList;
		notifyDataSetChanged();
	}

}
