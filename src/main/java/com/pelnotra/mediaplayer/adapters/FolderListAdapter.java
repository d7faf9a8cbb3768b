/*
 * Binds a list of Folder entries to rows that show a name and an image. Entries flagged as folders
 * get a fixed folder icon, and all others get album art fetched through ImageLoader. The list is
 * held by reference and replaced through setFolderList, which redraws.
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
import com.pelnotra.mediaplayer.models.Folder;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Folder> folderList;
	private boolean showAlbumArt;
	public ImageLoader imageLoader;

	/**
	 * The flag comes before the list here, unlike the album and song adapters, so callers must
	 * pass the arguments in this order.
	 */
	public FolderListAdapter(Context mContext, boolean showAlbumArt,
			ArrayList<Folder> folderList) {

		this.mContext = mContext;
		this.folderList = folderList;
		this.imageLoader = new ImageLoader(mContext.getApplicationContext());
		this.showAlbumArt = showAlbumArt;
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Folder getItem(int position) {
		return folderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		// A row is inflated only when none is recycled; the name and image are set again on each
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_folder, null);
		}

		TextView txtFolderName = (TextView) convertView
				.findViewById(R.id.txt_folder_name);
		ImageView folderImage = (ImageView) convertView
				.findViewById(R.id.image_album_art);

		txtFolderName.setText(folderList.get(position).getName());

		// The entry's isFolder flag chooses where this row's image comes from.
		if (folderList.get(position).isFolder() == true) {
			folderImage.setImageResource(R.drawable.folder);
		} else {
			imageLoader
					.DisplayImage(folderList.get(position).getAlbumImage(),
							folderImage);
		}
		return convertView;
	}

	public void setFolderList(ArrayList<Folder> folderList) {
		// A null list is ignored and the current one is kept.
		if (folderList == null)
			return;

		this.folderList = folderList;
		notifyDataSetChanged();
	}

}
