/*
 * Shows the device's audio playlists from the media store in a list and lets the user open,
 * create, rename or delete them. onCreateView loads the playlists into playlistList, which the
 * list adapter displays. A long press stores the row in mSelectedRow and shows a pop-up with
 * rename and delete actions, and the dialogs for those actions read that same index. Create and
 * rename write to the media store and then reload the whole list into a new adapter, while delete
 * removes the row from the shared list in place. A plain tap hands the chosen playlist to
 * MusicPlayerActivity.
 */
package com.pelnotra.mediaplayer.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.adapters.PlaylistListAdapter;
import com.pelnotra.mediaplayer.models.Playlist;
import com.pelnotra.mediaplayer.utilities.ActionItem;
import com.pelnotra.mediaplayer.utilities.QuickAction;

import java.util.ArrayList;

public class PlaylistsFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Replaced by a new instance after each create and rename, so code that needs the adapter must
	 * read this field again rather than keep an old copy.
	 */
	private PlaylistListAdapter listAdapter;
	/**
	 * Backs the adapter, which holds this same list. List-view positions and mSelectedRow index
	 * into it, so its order must match the rows on screen.
	 */
	private ArrayList<Playlist> playlistList;
	private ImageButton btnAddPlaylist;
	private ListView playlistListView;
	/**
	 * Action ids passed to the pop-up items and compared in its click handler; an id that matches
	 * neither constant does nothing.
	 */
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
	/**
	 * Set only by the long-press handler and read by the pop-up's dismiss listener.
	 */
	private ImageView mMoreIv = null;
	/**
	 * Row index from the last long press, starting at 0; the rename and delete handlers use it to
	 * pick the playlist they act on.
	 */
	private int mSelectedRow = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_playlist, container,
				false);

		playlistListView = (ListView) rootView.findViewById(R.id.list_playlist);
		playlistListView.setOnItemClickListener(this);

		playlistList = new ArrayList<Playlist>();
		// Replaces the empty list from the line above with the playlists loaded from the media
		// store.
		playlistList = Playlist.listAllPlaylists(getActivity());

		listAdapter = new PlaylistListAdapter(getActivity(), playlistList);
		playlistListView.setAdapter(listAdapter);

		// Each item's id is what the click handler below uses to choose between the rename and
		// delete branches.
		ActionItem mRename = new ActionItem(ID_RENAME, "Rename", getResources()
				.getDrawable(R.drawable.rename));
		ActionItem mDelete = new ActionItem(ID_DELETE, "Delete", getResources()
				.getDrawable(R.drawable.delete));

		// One pop-up is built each time the view is created and reused for every long press; it is
		// final so the long-press listener can capture it.
		final QuickAction mQuickAction = new QuickAction(getActivity());
		mQuickAction.addActionItem(mRename);
		mQuickAction.addActionItem(mDelete);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						if (actionId == ID_RENAME) {

							LayoutInflater li = LayoutInflater
									.from(getActivity());
							View promptsView = li.inflate(R.layout.prompts,
									null);

							TextView dialogTitle = (TextView) promptsView
									.findViewById(R.id.textView);
							final EditText userInput = (EditText) promptsView
									.findViewById(R.id.userInput);

							dialogTitle.setText("Rename Playlist");
							// Fills the field in advance with the current name of the long-pressed
							// row.
							userInput.setText(playlistList.get(mSelectedRow)
									.getName());

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									getActivity());

							// set prompts.xml to alertdialog builder
							alertDialogBuilder.setView(promptsView);

							// set dialog message
							alertDialogBuilder
									.setCancelable(false)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Initial capacity 1, because only the name column
													// is written.
													ContentValues values = new ContentValues(
															1);
													values.put(
															MediaStore.Audio.Playlists.NAME,
															String.valueOf(userInput
																	.getText()));
													// The selection is built by string concatenation
													// with no arguments, e.g. playlist id 42 gives
													// "_id=42".
													getActivity()
															.getContentResolver()
															.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
																	values,
																	MediaStore.Audio.Playlists._ID
																			+ "="
																			+ playlistList
																					.get(mSelectedRow)
																					.getPlaylistId(),
																	null);

													// Clearing before the reassignment also empties the
													// list the old adapter holds; the reload then binds
													// a new adapter to the fresh list.
													playlistList.clear();
													playlistList = Playlist
															.listAllPlaylists(getActivity());

													listAdapter = new PlaylistListAdapter(
															getActivity(),
															playlistList);
													playlistListView
															.setAdapter(listAdapter);
													listAdapter
															.notifyDataSetChanged();
												}
											})
									.setNegativeButton(
											"Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder
									.create();

							// show it
							alertDialog.show();

						} else if (actionId == ID_DELETE) {

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());
							// The message names the long-pressed playlist, so the user confirms
							// the row that will be removed.
							alertDialog
									.setMessage("Are you sure you want to delete "
											+ playlistList.get(mSelectedRow)
													.getName());
							alertDialog.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											ContentResolver resolver = getActivity()
													.getContentResolver();
											// The id is bound to the ? in "_id=?" as a string
											// argument, e.g. id 42 becomes {"42"}.
											String[] args = new String[] { String
													.valueOf(playlistList.get(
															mSelectedRow)
															.getPlaylistId()) };
											Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
											resolver.delete(playlistUri,
													"_id=?", args);

											// Runs after the id has been read above, because
											// removal shifts every later row up by one. The
											// adapter holds this same list, so notifying it is
											// enough to redraw.
											playlistList.remove(mSelectedRow);
											listAdapter
													.notifyDataSetChanged();
											dialog.dismiss();

										}
									});
							alertDialog.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

										}
									});

							alertDialog.show();

						}
					}
				});

		mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the default icon on the view stored by the most recent long press.
				mMoreIv.setImageResource(R.drawable.ic_list_more);
			}

		});

		playlistListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int pos, long id) {
						// Stored so the pop-up's action handlers know which row to act on.
						mSelectedRow = pos;
						mQuickAction.show(view);
						mMoreIv = new ImageView(getActivity());
						mMoreIv.setImageResource(R.drawable.ic_list_more_selected);

						// Returning true consumes the long press, so no ordinary item click
						// follows it.
						return true;
					}

				});

		btnAddPlaylist = (ImageButton) rootView
				.findViewById(R.id.btnAddPlaylist);

		btnAddPlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater li = LayoutInflater.from(getActivity());
				View promptsView = li.inflate(R.layout.prompts, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());

				// set prompts.xml to alertdialog builder
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.userInput);

				TextView dialogTitle = (TextView) promptsView
						.findViewById(R.id.textView);
				dialogTitle.setText("Create Playlist");
				// set dialog message
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Columns requested when the new row is queried below.
										String[] cols = new String[] {
												MediaStore.Audio.Playlists._ID,
												MediaStore.Audio.Playlists.NAME,
												MediaStore.Audio.Playlists.DATA };

										ContentResolver resolver = getActivity()
												.getContentResolver();
										ContentValues values = new ContentValues();
										values.put(
												MediaStore.Audio.Playlists.NAME,
												String.valueOf(userInput
														.getText()));
										// Media-store dates are in seconds, so the millisecond
										// clock is divided by 1000 with integer division, e.g.
										// 5,999 ms gives 5.
										values.put(
												MediaStore.Audio.Playlists.DATE_ADDED,
												System.currentTimeMillis() / 1000);
										values.put(
												MediaStore.Audio.Playlists.DATE_MODIFIED,
												System.currentTimeMillis() / 1000);

										// An IllegalArgumentException from insert or query is
										// caught and leaves the list as it was; other exceptions
										// are not caught here.
										try {
											Uri newPlaylistUri = resolver
													.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
															values);
											// A null uri from insert means no row was created, so
											// the list is not reloaded.
											if (newPlaylistUri != null) {
												Cursor cursor = resolver.query(newPlaylistUri,
														cols, null,
														null, null);
												if (cursor != null) {
													cursor.close();
												}

												// The same reload as after a rename: a fresh list
												// from the media store bound to a new adapter.
												playlistList.clear();
												playlistList = Playlist
														.listAllPlaylists(getActivity());

												listAdapter = new PlaylistListAdapter(
														getActivity(),
														playlistList);
												playlistListView
														.setAdapter(listAdapter);
												listAdapter
														.notifyDataSetChanged();

											}
										} catch (IllegalArgumentException ex) {

										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}
		});

		return rootView;
	}

	/**
	 * Required by View.OnClickListener but empty; the add button has its own listener.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes playlistList. The id and name travel under these extra keys,
		// which the receiving activity must read with the same strings.
		Intent playlistIntent = new Intent(getActivity(),
				MusicPlayerActivity.class);
		playlistIntent.putExtra("com.pelnotra.mediaplayer.playlist_id",
				playlistList.get(position).getPlaylistId());
		playlistIntent.putExtra("com.pelnotra.mediaplayer.playlist_name",
				playlistList.get(position).getName());

		startActivity(playlistIntent);

	}

}
