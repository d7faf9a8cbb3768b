/*
 * Shows audio files from the device MediaStore and drives playback through a bound MusicService.
 * The list can be narrowed to one album, genre, artist, playlist or folder, or left as all audio.
 * onCreate reads the filter from the host activity's intent and settings from shared preferences.
 * onCreateView picks one loader, fills mSongList, and wires the playback controls and a long-press
 * action menu. onStart binds and starts the service, whose connection callback hands it mSongList,
 * so later list edits must be pushed to the service again with setSongList. Receivers registered
 * in onResume and removed in onPause feed seek progress and play state back into the views.
 */
package com.pelnotra.mediaplayer.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.adapters.SongListAdapter;
import com.pelnotra.mediaplayer.helper.Utilities;
import com.pelnotra.mediaplayer.models.Playlist;
import com.pelnotra.mediaplayer.models.Song;
import com.pelnotra.mediaplayer.services.MusicService;
import com.pelnotra.mediaplayer.utilities.ActionItem;
import com.pelnotra.mediaplayer.utilities.NewQAAdapter;
import com.pelnotra.mediaplayer.utilities.QuickAction;

import java.io.File;
import java.util.ArrayList;

import static com.pelnotra.mediaplayer.helper.Utilities.getAlbumArt;
import static com.pelnotra.mediaplayer.helper.Utilities.getDuration;

/**
 * mSongList is shared by the list adapter, the action menu, search and the service, so its row
 * indices double as the service's song indices.
 */
public class MusicPlayerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Action ids for the long-press menu; the menu's click listener branches on these, so each
	 * must stay distinct.
	 */
	private static final int ID_ADD_PLAYLIST = 1;
	private static final int ID_SET_RINGTONE = 2;
	private static final int ID_REMOVE_FROM_PLAYLIST = 3;
	private static final int ID_DELETE_SONG = 4;

	/**
	 * Songs on screen. Loading and closing search replace it with a new list. Delete, remove and
	 * search edit it in place, and each in-place edit is followed by a setSongList call to the
	 * service.
	 */
	private ArrayList<Song> mSongList;
	/**
	 * Set only in onStart; being non-null marks that bind and start were done, which onDestroy
	 * checks before unbinding.
	 */
	private Intent playIntent;

	private static int songEnded;
	private boolean showSearch, showAlbumArt;
	private ImageButton btnPlay, btnPause, btnSearch, btnSearchClose, btnPrevious, btnNext, btnShuffle, btnRepeat;
	// media player
	private MusicService serviceMusic;
	private SeekBar seekBar;
	private Button btnGetDuration;
	private TextView txtStart, txtEnd, txtCurrentDirectory, txtListAllSongs, txtDivider, toastText;
	private View layout;
	/**
	 * Kind of listing chosen in onCreateView: 0 for all songs, 1 playlist, 2 artist, 3 album, 4
	 * genre, 5 folder.
	 */
	private int currentTab;
	private String albumName, genreName, artist, playlistName;
	/**
	 * genreId and playlistId use -1 for an id that was not given. durationFilter is compared with
	 * MediaStore durations in milliseconds, and rows at or below it are dropped.
	 */
	private long genreId, playlistId, durationFilter;
	private SongListAdapter mAdapterListFile;
	private LinearLayout mLinearListImportedFiles;
	private RelativeLayout mRelativeBtnImport;
	private Button mBtnImport;
	private ListView mListSongs;
	private LayoutInflater inflater;
	private String STAR[] = { "*" };
	private String sortingOption, sortingOrder, folderPath, selectedSongPath;
	/**
	 * Each flag is true while its receiver is registered, so onPause and onDestroy unregister each
	 * receiver at most once.
	 */
	private boolean mBroadcastIsRegistered, mBroadcastIsRegisteredState,
			includeSubfolder;
	/**
	 * Row index chosen by the last long-press. Every menu action reads it, so it must be set
	 * before the menu is shown.
	 */
	private int mSelectedRow = 0;
	NewQAAdapter adapter;
	private ImageView mMoreIv = null;
	/**
	 * Intent extra keys read in onCreate from the host activity's intent; onCreateView uses only
	 * the first filter it finds among them.
	 */
	public static final String ALBUM_NAME = "com.pelnotra.mediaplayer.album_name";
	public static final String GENRES_NAME = "com.pelnotra.mediaplayer.genre_name";
	public static final String GENRE_ID = "com.pelnotra.mediaplayer.genre_id";
	public static final String ARTIST = "com.pelnotra.mediaplayer.artist";
	public static final String PLAYLIST_NAME = "com.pelnotra.mediaplayer.playlist_name";
	public static final String PLAYLIST_ID = "com.pelnotra.mediaplayer.playlist_id";
	public static final String FOLDER_PATH = "com.pelnotra.mediaplayer.folder_path";
	public static final String SELECTED_SONG_PATH = "com.pelnotra.mediaplayer.selected_song_path";

	/**
	 * Missing long extras fall back to -1 and missing string extras to null. Preferences supply
	 * the duration filter (15000 when unset), the search and album art switches, the sort column
	 * and direction, and whether folder listings include subfolders.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumName = getActivity().getIntent().getStringExtra(ALBUM_NAME);
		genreName = getActivity().getIntent().getStringExtra(GENRES_NAME);
		genreId = getActivity().getIntent().getLongExtra(GENRE_ID, -1);
		artist = getActivity().getIntent().getStringExtra(ARTIST);
		playlistId = getActivity().getIntent().getLongExtra(PLAYLIST_ID, -1);
		playlistName = getActivity().getIntent().getStringExtra(PLAYLIST_NAME);
		folderPath = getActivity().getIntent().getStringExtra(FOLDER_PATH);
		selectedSongPath = getActivity().getIntent().getStringExtra(SELECTED_SONG_PATH);
		adapter = new NewQAAdapter(getActivity());
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		durationFilter = sharedPref.getLong(
				"com.pelnotra.mediaplayer.duration_filter", 15000);
		showSearch = sharedPref.getBoolean(
				"com.pelnotra.audioplayer.search_button", true);
		showAlbumArt = sharedPref.getBoolean(
				"com.pelnotra.mediaplayer.album_art", true);
		// sortingOption and sortingOrder are joined with a space into the ORDER BY text of most
		// queries below, so together they must form a valid column and direction.
		sortingOption = sharedPref.getString(
				"com.pelnotra.mediaplayer.sorting_option", "title");
		sortingOrder = sharedPref.getString(
				"com.pelnotra.mediaplayer.sorting_order", getResources()
						.getString(R.string.default_sorting_order));
		includeSubfolder = sharedPref.getBoolean(
				"com.pelnotra.mp3player.include_subfolder", false);
		// Starts at 0, the all-songs value, until onCreateView sets the kind it actually loads.
		currentTab = 0;
	}

    /**
     * Builds the views, the long-press action menu and the control listeners, then loads the one
     * listing selected by the intent extras.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_music_player, container, false);
     // Load an ad into the AdMob banner view.
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // Each view creation sends a new banner ad request for the adView in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        txtCurrentDirectory = (TextView) rootView
                .findViewById(R.id.txt_current_directory);
		txtListAllSongs = (TextView) rootView.findViewById(R.id.txt_list_all_songs);
		// Takes the paint flags of txtCurrentDirectory and adds underline, so the all-songs text
		// is drawn underlined.
		txtListAllSongs.setPaintFlags(txtCurrentDirectory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		txtDivider = (TextView) rootView.findViewById(R.id.txt_divider);
		mListSongs = (ListView) rootView.findViewById(R.id.list_songs);
		mListSongs.setOnItemClickListener(this);

		ActionItem actionItem1;

		// Inside a playlist listing the first menu item removes the song from that playlist; in
		// any other listing it adds the song to a chosen playlist.
		if (playlistId != -1L) {
			actionItem1 = new ActionItem(ID_REMOVE_FROM_PLAYLIST,
					"Remove From Playlist", getResources().getDrawable(
							R.drawable.remove));
		} else {
			actionItem1 = new ActionItem(ID_ADD_PLAYLIST, "Add To Playlist",
					getResources().getDrawable(R.drawable.add));
		}

		ActionItem actionItem2 = new ActionItem(ID_SET_RINGTONE,
				"Set As Ringtone", getResources().getDrawable(
						R.drawable.ringtone));

		ActionItem actionItem3 = new ActionItem(ID_DELETE_SONG, "Delete",
				getResources().getDrawable(R.drawable.delete));

		// The menu is built once per view with three items in this order, and the listener
		// receives the actionId given to each item here.
		final QuickAction mQuickAction = new QuickAction(getActivity());
		mQuickAction.addActionItem(actionItem1);
		mQuickAction.addActionItem(actionItem2);
		mQuickAction.addActionItem(actionItem3);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, final int pos, int actionId) {
						// here we can filter which action item was clicked with
						// pos or actionId parameter
						if (actionId == ID_ADD_PLAYLIST) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("Select Playlist");

							// The dialog rows come from this adapter. The tapped name is turned
							// back into a playlist id before the song's id is added to that
							// playlist.
							final ArrayAdapter<String> arrayAdapter = Playlist.listAllPlaylistsByName(getActivity());
							builder.setNegativeButton(
									"cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							builder.setAdapter(
									arrayAdapter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											String strName = arrayAdapter.getItem(which);
											Long id = Playlist.getPlaylistIdByName(getActivity(), strName);
											Playlist.addToPlaylist(getActivity().getContentResolver(), mSongList.get(mSelectedRow).getSongId(), id);

										}
									});
							builder.show();
						} else if (actionId == ID_DELETE_SONG) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setMessage("Are you sure you want to delete "
									+ mSongList.get(mSelectedRow).getSongName());

							builder.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Deletes the MediaStore row through the song's
											// content URI. It then removes the same index from the
											// list, refreshes the adapter, and hands the shorter
											// list to the service so its indices match the screen
											// again.
											getActivity().getContentResolver().delete(mSongList.get(mSelectedRow).getSongUri(), null, null);
											mSongList.remove(mSelectedRow);
											mAdapterListFile.notifyDataSetChanged();
											if (serviceMusic != null) {
					                            serviceMusic.setSongList(mSongList);
					                        }
											dialog.dismiss();
										}
									});

							builder.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.show();

						} else if (actionId == ID_SET_RINGTONE) {
							// On Android M and later, writing the default ringtone needs the
							// modify-system-settings grant. Without it, the user is sent to that
							// settings page for this package and nothing is written.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (Settings.System.canWrite(getActivity())) {
									File theRingtone = new File(
											mSongList.get(mSelectedRow)
													.getSongFullPath());
									// The values carry the file's path, title and duration, and
									// mark it as ringtone, notification, alarm and music.
									ContentValues values = new ContentValues();
									values.put(MediaStore.MediaColumns.DATA,
											theRingtone.getAbsolutePath());
									values.put(
											MediaStore.MediaColumns.TITLE,
											mSongList.get(mSelectedRow)
													.getSongName());
									values.put(MediaStore.MediaColumns.MIME_TYPE,
											"audio/*");
									// The length in milliseconds, from the song's shown mm:ss or
									// hh:mm:ss.
									long length = 0;
									// Each colon part multiplies the running total by 60 and adds
									// itself. "03:25" gives 3, then 3*60+25 = 205 seconds, stored
									// as 205000 ms. A part that is not a number throws
									// NumberFormatException here.
									for (String part : mSongList.get(mSelectedRow).getSongDuration().split(":")) {
										length = length * 60 + Long.parseLong(part);
									}
									values.put(
											MediaStore.Audio.Media.DURATION,
											length * 1000);
									values.put(MediaStore.Audio.Media.IS_RINGTONE,
											true);
									values.put(
											MediaStore.Audio.Media.IS_NOTIFICATION,
											true);
									values.put(MediaStore.Audio.Media.IS_ALARM,
											true);
									values.put(MediaStore.Audio.Media.IS_MUSIC, true);

									// Write it to the database
									Uri uri = MediaStore.Audio.Media
											.getContentUriForPath(theRingtone
													.getAbsolutePath());
									// The song's own row for the file path is updated in place,
									// as deleting it would delete the file too; only a file without
									// a row gets a new one. Repeating "Set As Ringtone" on one file
									// therefore leaves a single row.
									Uri newUri = mSongList.get(mSelectedRow).getSongUri();
									// update matches rows on the file path and returns how many it
									// changed; zero means the path has no row yet, so one is
									// inserted.
									if (getActivity()
											.getContentResolver()
											.update(uri, values,
													MediaStore.MediaColumns.DATA
															+ "=?",
													new String[] { theRingtone.getAbsolutePath() }) == 0) {
										newUri = getActivity()
												.getContentResolver()
												.insert(uri, values);
									}
									// Makes the system default ringtone point at the song's own
									// URI, or at the newly inserted row when insert ran.
									RingtoneManager.setActualDefaultRingtoneUri(
											getActivity().getApplicationContext(),
											RingtoneManager.TYPE_RINGTONE, newUri);
								} else {
									Intent intent = new Intent(
											Settings.ACTION_MANAGE_WRITE_SETTINGS);
									intent.setData(Uri.parse("package:"
											+ getActivity().getPackageName()));
									getActivity().startActivity(intent);
								}
							}
						} else if (actionId == ID_REMOVE_FROM_PLAYLIST) {
							// Removes the member by audio id from the current playlist, then drops
							// the row locally and passes the list to the service, as delete does.
							Playlist.removeFromPlaylist(getActivity()
									.getContentResolver(), mSongList
									.get(mSelectedRow).getSongId(), playlistId);
							mSongList.remove(mSelectedRow);
							mAdapterListFile.notifyDataSetChanged();
	                        serviceMusic.setSongList(mSongList);    
						}
					}
				});
		// Restores the normal more icon when the menu closes; mMoreIv is created by the long-press
		// listener, which is where the menu is shown.
		mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				mMoreIv.setImageResource(R.drawable.ic_list_more);
			}
		});
		// Records the row and shows the action menu anchored on the pressed row. Returning true
		// consumes the long press, so onItemClick does not also fire and start playback.
		mListSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				mSelectedRow = position;
				mQuickAction.show(view);
				mMoreIv = new ImageView(getActivity());
				mMoreIv.setImageResource(R.drawable.ic_list_more_selected);
				return true;
			}
		});

        // Both search buttons start hidden; only the all-songs listing shows btnSearch, and only
        // when the search preference is on.
        btnSearch = (ImageButton) rootView.findViewById(R.id.btnSearch);
        btnSearch.setVisibility(View.GONE);
        btnSearchClose = (ImageButton) rootView.findViewById(R.id.btnSearchClose);
        btnSearchClose.setVisibility(View.GONE);

		// list local file
		mSongList = new ArrayList<Song>();
		// The adapter starts on an empty list because each loader below returns a new list object;
		// setSongsList further down points the adapter at that list.
		mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt);
		mListSongs.setAdapter(mAdapterListFile);

		// Filters are tested in the order album, genre, artist, playlist, folder, and the first
		// one present wins: with album "A" and artist "B" both given, only album "A" is listed.
		// With none given, every audio file is listed and the header views are hidden.
		if (albumName != null && !albumName.isEmpty()) {
			mSongList = listAllSongsByAlbum(albumName);
			txtCurrentDirectory.setText("Album: " + albumName);
			currentTab = 3;
		} else if (genreId != -1L) {
			mSongList = listAllSongsByGenreId(genreId);
			txtCurrentDirectory.setText("Genre: " + genreName);
			currentTab = 4;
		} else if (artist != null && !artist.isEmpty()) {
			mSongList = listAllSongsByArtist(artist);
			txtCurrentDirectory.setText("Artist: " + artist);
			currentTab = 2;
		} else if (playlistId != -1L) {
			mSongList = listAllSongsByPlaylistId(playlistId);
			txtCurrentDirectory.setText("Playlist: " + playlistName);
			currentTab = 1;
		} else if (folderPath != null && !folderPath.isEmpty()) {
			mSongList = listAllSongsByFolderPath(folderPath);
			txtCurrentDirectory.setText("Folder");
			currentTab = 5;
		} else {
			txtCurrentDirectory.setText("");
			txtCurrentDirectory.setVisibility(View.GONE);
			txtListAllSongs.setVisibility(View.GONE);
			txtDivider.setVisibility(View.GONE);
			mSongList = listAllSongs();
			if (showSearch) {
				btnSearch.setVisibility(View.VISIBLE);
			}
		}
		// Starts MusicPlayerActivity with an intent that carries none of the filter extras.
		txtListAllSongs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
				startActivity(intent);
			}
		});
		// Needed because mSongList was reassigned above and the adapter still holds the empty list
		// it was built with.
		mAdapterListFile.setSongsList(mSongList);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
				View mView = layoutInflaterAndroid.inflate(R.layout.prompts, null);
				TextView txtTitle = (TextView) mView.findViewById(R.id.textView);
				txtTitle.setText("Search");
				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
				alertDialogBuilderUserInput.setView(mView);

				final EditText input = (EditText) mView.findViewById(R.id.userInput);
				alertDialogBuilderUserInput
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// keep only songs whose name contains the search text
										for (int i = mSongList.size() - 1; i >= 0; i--) {
											// Walking from the end means remove(i) only shifts
											// rows already checked. Matching ignores case, so
											// "Rain" is kept for search text "ai". A row with a
											// null name is kept.
											if(mSongList.get(i)!=null &&mSongList.get(i).getSongName()!=null && input.getText()!=null && !mSongList.get(i).getSongName().toLowerCase().contains(String.valueOf(input.getText()).toLowerCase())){
												mSongList.remove(i);
											}
										}
										// The filtered songs stay in the same list object, so
										// notifying the adapter is enough. The service is given
										// the list again so a tapped position still names the same
										// song.
										mAdapterListFile.notifyDataSetChanged();
										serviceMusic.setSongList(mSongList);
										if (showSearch) {
											btnSearchClose.setVisibility(View.VISIBLE);
											btnSearch.setVisibility(View.GONE);
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

				AlertDialog alertDialog = alertDialogBuilderUserInput.create();
				alertDialog.show();
			}
		});
		btnSearchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search removed rows from mSongList in place, so the full listing is reloaded
				// from MediaStore and a new adapter is built on the new list. The service gets
				// that list so its positions match the rows.
				mSongList.clear();
				mSongList = listAllSongs();
				mAdapterListFile = new SongListAdapter(getActivity(), mSongList, showAlbumArt);
				mListSongs.setAdapter(mAdapterListFile);
				serviceMusic.setSongList(mSongList);
				if (showSearch) {
					btnSearchClose.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
				}
			}
		});

		btnNext = (ImageButton) rootView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next and previous only forward to the service and do nothing until the
				// connection callback has set serviceMusic.
				if (serviceMusic != null) {
					serviceMusic.nextSong();
				}
			}
		});

		btnPrevious = (ImageButton) rootView.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serviceMusic != null) {
					serviceMusic.previousSong();
				}
			}
		});

		// Play and Pause share one slot with one of them visible. Each click swaps them before
		// calling the service, so the buttons change even while no service is connected.
		btnPause = (ImageButton) rootView.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
				if (serviceMusic != null) {
					serviceMusic.pauseSong();
				}
			}
		});
		// Pause starts hidden, so a fresh screen shows Play.
		btnPause.setVisibility(View.GONE);

		btnPlay = (ImageButton) rootView.findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
				if (serviceMusic != null) {
					serviceMusic.playSong();
				}
			}
		});

		txtStart = (TextView) rootView.findViewById(R.id.txtStart);
		txtEnd = (TextView) rootView.findViewById(R.id.txtEnd);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek. updateUI sets the progress from service
						// broadcasts, and those changes report fromUser false, so they never seek
						// the player back to where it already is.
						if (serviceMusic != null && fromUser ) {
							serviceMusic.seekTo(progress);
						}
					}
				});

		// Inflate the Layout
		layout = getActivity().getLayoutInflater().inflate(R.layout.toast,(ViewGroup) rootView.findViewById(R.id.toast_layout_root));
		// get the toast text view
		toastText = (TextView) layout.findViewById(R.id.toastText);

		// Both the shuffle and repeat toasts reuse the toast view inflated above; each click sets
		// its text just before showing it.
		btnShuffle = (ImageButton) rootView.findViewById(R.id.btnShuffle);
		btnShuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean state = false;
				String shuffleState = "Shuffle Off";
				if (serviceMusic != null) {
					// turnShuffleOnOff toggles and returns the new state; with no service the
					// toast still appears and reads "Shuffle Off".
					state = serviceMusic.turnShuffleOnOff();
				}

				if (state) {
					shuffleState = "Shuffle On";
				}

				toastText.setText(shuffleState);
				// Create Custom Toast
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		});

		btnRepeat = (ImageButton) rootView.findViewById(R.id.btnRepeat);
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean state = false;
				String repeatState = "Repeat Off";
				if (serviceMusic != null) {
					// Same pattern as shuffle: the returned state picks the toast text, and
					// "Repeat Off" shows when no service is connected.
					state = serviceMusic.turnRepeatOnOff();
				}

				if (state) {
					repeatState = "Repeat On";
				}

				toastText.setText(repeatState);
				// Create Custom Toast
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		});
		// Hides every playback and search control when no song list was produced.
		if (mSongList == null) {
			btnPause.setVisibility(View.GONE);
			btnPlay.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
			btnPrevious.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
			btnShuffle.setVisibility(View.GONE);
			btnRepeat.setVisibility(View.GONE);
			txtStart.setVisibility(View.GONE);
			txtEnd.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
		}
        return rootView;
    }

	/**
	 * Lists the members of one genre on the external volume, ordered by the sort preferences. Each
	 * row becomes a Song with path, id, album, artist and a media URI built from _ID. Fields are
	 * set before the duration test, so a Song for a dropped row is discarded.
	 */
	private ArrayList<Song> listAllSongsByGenreId(long genreId) {
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Song mSong = null;
		ContentResolver cr = getActivity().getContentResolver();

		Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external",
				genreId);
		Cursor cur = cr.query(uri, null, null, null, sortingOption + " " + sortingOrder);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					mSong = new Song();
					String fullFilenameName = cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					// The title is cut at its first dot, so "Intro.v2" becomes "Intro". An empty
					// title splits to one empty part and stays empty, which triggers the metadata
					// fallback below.
					String justFilename[] = fullFilenameName.split("\\.");
					String title = "";
					if (justFilename.length > 0) {
						title = justFilename[0];
					}

					mSong.setSongFullPath(cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Media.DATA)));
					mSong.setSongId(cur.getInt(cur
							.getColumnIndex(MediaStore.Audio.Media._ID)));
					mSong.setSongAlbumName(cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					mSong.setArtist(cur
							.getString(cur
									.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					mSong.setSongUri(ContentUris.withAppendedId(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur.getInt(cur
									.getColumnIndex(MediaStore.Audio.Media._ID))));

					String songDuration = String.valueOf(getDuration(cur.getLong(cur
							.getColumnIndex(MediaStore.Audio.Media.DURATION))));

					String filePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
					Long duration = cur.getLong(cur
							.getColumnIndex(MediaStore.Audio.Media.DURATION));

					// When the formatted MediaStore duration is "00:00" or the title is empty,
					// duration and title are read from the file itself. A failure, including a
					// missing duration tag that makes parseLong throw, keeps the cursor values. A
					// file with no title tag yields a null title.
					if (songDuration.equals("00:00") || title == null || title.isEmpty()) {
						try {
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							mmr.setDataSource(filePath);
							duration = Long.parseLong(mmr
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
							songDuration = String.valueOf(getDuration(duration));
							title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception ex) {
						}
					}
					mSong.setSongDuration(songDuration);
					mSong.setSongName(title);
					// The test uses the possibly corrected duration: with the default 15000, a
					// 14000 ms clip is dropped and a 15001 ms one is kept.
					if (duration > durationFilter) {
						if (showAlbumArt) {
							// ALBUM_ID is read as text and parsed, and a null or empty value
							// leaves album id 0. The catch below covers only the getAlbumArt call
							// and sets an empty image string when it throws NumberFormatException.
							String albumIdAsString = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
							Long albumId = 0L;
							if (albumIdAsString != null && !albumIdAsString.isEmpty()) {
								albumId = Long.parseLong(albumIdAsString);
							}
							try {
								mSong.setAlbumImage(getAlbumArt(albumId, getActivity()));
							} catch (NumberFormatException nfe) {
								mSong.setAlbumImage("");
							}
						} else {
							mSong.setAlbumImage("");
						}
						listSongs.add(mSong);
					}
				} while (cur.moveToNext());

				// The cursor is closed on both the filled path and the empty path before the list
				// is returned.
				cur.close();
				return listSongs;
			} else {
				cur.close();
			}
		}
		return listSongs;
	}

	/**
	 * Reads every external audio row ordered by album and keeps rows whose ALBUM equals the
	 * argument exactly, so matching is case-sensitive and the sort preferences are not applied.
	 * Rows with a null album are skipped.
	 */
	private ArrayList<Song> listAllSongsByAlbum(String album) {
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Song mSong = null;
		ContentResolver cr = getActivity().getContentResolver();

		Uri allSongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = null;
		String selectionArgs[] = null;
		String sortOrder = MediaStore.Audio.Media.ALBUM;

		Cursor cur = cr.query(allSongsuri, null, selection, selectionArgs,
				sortOrder);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					String albumName = cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					if (albumName != null && albumName.equals(album)) {
						mSong = new Song();
						String fullFilenameName = cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String justFilename[] = fullFilenameName.split("\\.");
						String title = "";
						if (justFilename.length > 0) {
							title = justFilename[0];
						}

						mSong.setSongFullPath(cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.DATA)));
						mSong.setSongId(cur.getInt(cur
								.getColumnIndex(MediaStore.Audio.Media._ID)));
						mSong.setSongAlbumName(cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						mSong.setArtist(cur
								.getString(cur
										.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						mSong.setSongUri(ContentUris.withAppendedId(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur.getInt(cur
										.getColumnIndex(MediaStore.Audio.Media._ID))));
						String songDuration = String.valueOf(getDuration(cur.getLong(cur
								.getColumnIndex(MediaStore.Audio.Media.DURATION))));

						String filePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
						Long duration = cur.getLong(cur
								.getColumnIndex(MediaStore.Audio.Media.DURATION));

						if (songDuration.equals("00:00") || title == null || title.isEmpty()) {
							try {
								MediaMetadataRetriever mmr = new MediaMetadataRetriever();
								mmr.setDataSource(filePath);
								duration = Long.parseLong(mmr
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
								songDuration = String.valueOf(getDuration(duration));
								title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
							} catch (Exception ex) {
							}
						}
						mSong.setSongDuration(songDuration);
						mSong.setSongName(title);

						if (duration > durationFilter) {

							if (showAlbumArt) {
								String albumIdAsString = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
								Long albumId = 0L;
								if (albumIdAsString != null && !albumIdAsString.isEmpty()) {
									albumId = Long.parseLong(albumIdAsString);
								}
								try {
									mSong.setAlbumImage(getAlbumArt(albumId, getActivity()));
								} catch (NumberFormatException nfe) {
									mSong.setAlbumImage("");
								}
							} else {
								mSong.setAlbumImage("");
							}
							listSongs.add(mSong);
						}
					}
				} while (cur.moveToNext());

				cur.close();
				return listSongs;
			} else {
				cur.close();
			}
		}
		return listSongs;
	}

	/**
	 * Reads every external audio row in preference order and keeps rows whose ARTIST equals the
	 * argument exactly. Unlike the genre and playlist loaders, a Song is built only once a row
	 * passes the duration filter.
	 */
	private ArrayList<Song> listAllSongsByArtist(String artist) {
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Song mSong = null;
		ContentResolver cr = getActivity().getContentResolver();

		Uri allSongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = null;
		String selectionArgs[] = null;
		String sortOrder = sortingOption + " " + sortingOrder;

		Cursor cur = cr.query(allSongsuri, null, selection, selectionArgs,
				sortOrder);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					String ar = cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					if (ar != null && ar.equals(artist)) {

						String fullFilenameName = cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.TITLE));
						String justFilename[] = fullFilenameName.split("\\.");
						String filePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
						Long duration = cur.getLong(cur
								.getColumnIndex(MediaStore.Audio.Media.DURATION));
						String songDuration = String.valueOf(getDuration(duration));

						String title = "";
						if (justFilename.length > 0) {
							title = justFilename[0];
						}

						if (songDuration.equals("00:00") || title == null || title.isEmpty()) {
							try {
								MediaMetadataRetriever mmr = new MediaMetadataRetriever();
								mmr.setDataSource(filePath);
								duration = Long.parseLong(mmr
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
								songDuration = String.valueOf(getDuration(duration));
								title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
							} catch (Exception ex) {
							}
						}

						if (duration > durationFilter) {
							mSong = new Song();
							mSong.setSongName(title);
							mSong.setSongFullPath(cur.getString(cur
									.getColumnIndex(MediaStore.Audio.Media.DATA)));
							mSong.setSongId(cur.getInt(cur
									.getColumnIndex(MediaStore.Audio.Media._ID)));
							mSong.setSongAlbumName(cur.getString(cur
									.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
							mSong.setArtist(cur
									.getString(cur
											.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
							mSong.setSongUri(ContentUris.withAppendedId(
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur.getInt(cur
											.getColumnIndex(MediaStore.Audio.Media._ID))));
							mSong.setSongDuration(songDuration);
							if (showAlbumArt) {
								String albumIdAsString = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
								Long albumId = 0L;
								if (albumIdAsString != null && !albumIdAsString.isEmpty()) {
									albumId = Long.parseLong(albumIdAsString);
								}
								try {
									mSong.setAlbumImage(getAlbumArt(albumId, getActivity()));
								} catch (NumberFormatException nfe) {
									mSong.setAlbumImage("");
								}
							} else {
								mSong.setAlbumImage("");
							}
							listSongs.add(mSong);
						}
					}
				} while (cur.moveToNext());

				cur.close();
				return listSongs;
			} else {
				cur.close();
			}
		}
		return listSongs;
	}

	/**
	 * Lists one playlist's members in preference order. Member rows have their own _ID, so the
	 * song id and media URI use AUDIO_ID, which names the audio file's row; delete, ringtone and
	 * remove-from-playlist all work from those values.
	 */
	private ArrayList<Song> listAllSongsByPlaylistId(long playlistId) {
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Song mSong = null;
		ContentResolver cr = getActivity().getContentResolver();

		String sortOrder = sortingOption + " " + sortingOrder;

		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				playlistId);
		Cursor cur = cr.query(uri, null, null, null, sortOrder);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					mSong = new Song();
					String fullFilenameName = cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));
					String justFilename[] = fullFilenameName.split("\\.");
					String title = "";
					if (justFilename.length > 0) {
						title = justFilename[0];
					}

					mSong.setSongFullPath(cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA)));
					mSong.setSongId(cur.getInt(cur
							.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
					mSong.setSongAlbumName(cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM)));
					mSong.setArtist(cur
							.getString(cur
									.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST)));
					mSong.setSongUri(ContentUris.withAppendedId(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur.getInt(cur
									.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID))));

					String songDuration = String.valueOf(getDuration(cur.getLong(cur
							.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION))));
					String filePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
					Long duration = cur.getLong(cur
							.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION));

					if (songDuration.equals("00:00") || title == null || title.isEmpty()) {
						try {
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							mmr.setDataSource(filePath);
							duration = Long.parseLong(mmr
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
							songDuration = String.valueOf(getDuration(duration));
							title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception ex) {
						}
					}
					mSong.setSongDuration(songDuration);
					mSong.setSongName(title);
					if (duration > durationFilter) {
						if (showAlbumArt) {
							// The member cursor exposes the audio columns under the same names, so
							// the Media constant finds the album id here.
							String albumIdAsString = cur.getString(cur
									.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
							Long albumId = 0L;
							if (albumIdAsString != null && !albumIdAsString.isEmpty()) {
								albumId = Long.parseLong(albumIdAsString);
							}
							try {
								mSong.setAlbumImage(getAlbumArt(albumId, getActivity()));
							} catch (NumberFormatException nfe) {
								mSong.setAlbumImage("");
							}
						} else {
							mSong.setAlbumImage("");
						}
						listSongs.add(mSong);
					}
				} while (cur.moveToNext());

				cur.close();
				return listSongs;
			} else {
				cur.close();
			}
		}
		return listSongs;
	}

	/**
	 * Lists every audio file on the external volume in preference order, with the same title,
	 * duration fallback, filter and album art steps as the other loaders. Closing a search
	 * rebuilds the full list through this method.
	 */
	private ArrayList<Song> listAllSongs() {
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Song mSong = null;
		ContentResolver cr = getActivity().getContentResolver();

		Uri allSongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = null;
		String selectionArgs[] = null;
		String sortOrder = sortingOption + " " + sortingOrder;

		Log.d("sort", sortingOption + " " + sortingOrder);
		Cursor cur = cr.query(allSongsuri, null, selection, selectionArgs,
				sortOrder);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					String fullFilenameName = cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String justFilename[] = fullFilenameName.split("\\.");
					String title = "";
					String filePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
					Long duration = cur.getLong(cur
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					String songDuration = String.valueOf(getDuration(duration));

					if (justFilename.length > 0) {
						title = justFilename[0];
					}

					if (songDuration.equals("00:00") || title == null || title.isEmpty()) {
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(filePath);
							duration = Long.parseLong(mmr
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
							songDuration = String.valueOf(getDuration(duration));
							title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
						} catch (Exception ex) {
						}
					}

					if (duration > durationFilter) {
						mSong = new Song();

						mSong.setSongName(title);
						mSong.setSongFullPath(cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.DATA)));
						mSong.setSongId(cur.getInt(cur
								.getColumnIndex(MediaStore.Audio.Media._ID)));
						mSong.setSongAlbumName(cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
						mSong.setArtist(cur
								.getString(cur
										.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						mSong.setSongUri(ContentUris.withAppendedId(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur.getInt(cur
										.getColumnIndex(MediaStore.Audio.Media._ID))));
						mSong.setSongDuration(songDuration);
						if (showAlbumArt) {
							String albumIdAsString = cur.getString(cur
									.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
							Long albumId = 0L;
							if (albumIdAsString != null && !albumIdAsString.isEmpty()) {
								albumId = Long.parseLong(albumIdAsString);
							}
							try {
								mSong.setAlbumImage(getAlbumArt(albumId, getActivity()));
							} catch (NumberFormatException nfe) {
								mSong.setAlbumImage("");
							}
						} else {
							mSong.setAlbumImage("");
						}
						listSongs.add(mSong);
					}
				} while (cur.moveToNext());

				cur.close();
				return listSongs;
			} else {
				cur.close();
			}
		}
		return listSongs;
	}

	/**
	 * Lists files under folderPath, read from all external audio with only the seven columns the
	 * loop uses. A RuntimeException at the query, at any row or at close returns the songs
	 * gathered so far instead of propagating. Path matching is case-sensitive.
	 */
	public ArrayList<Song> listAllSongsByFolderPath(String folderPath) {
		ArrayList<Song> listSongs = new ArrayList<Song>();
		Song mSong = null;
		ContentResolver cr = getActivity().getContentResolver();

		Uri allSongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String [] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
		String selection = null;
		String selectionArgs[] = null;
		String sortOrder;
		Cursor cur;
		try {
			sortOrder = sortingOption + " " + sortingOrder;
		} catch (RuntimeException ex) {
			return listSongs;
		}

		try {
			cur = cr.query(allSongsuri, projection, selection, selectionArgs, sortOrder);
		} catch (RuntimeException ex) {
			return listSongs;
		}
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					do {
						try {
							String fullFilenameName = cur.getString(cur
									.getColumnIndex(MediaStore.Audio.Media.TITLE));
							String justFilename[] = fullFilenameName.split("\\.");

							String filePath = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
							// Only paths inside the folder match, so a sibling folder whose name
							// starts the same stays out. A continue inside this do-while still
							// runs cur.moveToNext(), so skipped rows advance the cursor.
							if (filePath == null || filePath.isEmpty() || !filePath.startsWith(folderPath + "/")) {
								continue;
							}
							// With folderPath "/music", "/music/a.mp3" leaves "/a.mp3", which
							// splits into an empty part and "a.mp3" for a length of 2, so it is
							// kept. "/music/live/b.mp3" splits into three parts and is kept only
							// when includeSubfolder is true.
							String filePathLastSubString = filePath.substring(folderPath.length());
							String listLastSubString[] = filePathLastSubString.split("/");
							// files directly in the folder, or in subfolders when enabled
							if (listLastSubString != null && (listLastSubString.length == 2 || (includeSubfolder && listLastSubString.length >= 2))) {
								Long duration = cur.getLong(cur
										.getColumnIndex(MediaStore.Audio.Media.DURATION));
								String songDuration = String.valueOf(Utilities.getDuration(duration));
								String title = "";

								if (justFilename.length > 0) {
									title = justFilename[0];
								}

								if (songDuration.equals("00:00") || title == null || title.isEmpty()) {
									MediaMetadataRetriever mmr = new MediaMetadataRetriever();
									try {
										mmr.setDataSource(filePath);
										duration = Long.parseLong(mmr
												.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
										songDuration = String.valueOf(Utilities.getDuration(duration));
										title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
									} catch (Exception ex) {
									}
								}

								if (duration > durationFilter) {
									mSong = new Song();

									mSong.setSongName(title);
									mSong.setSongFullPath(cur.getString(cur
											.getColumnIndex(MediaStore.Audio.Media.DATA)));
									mSong.setSongId(cur.getInt(cur
											.getColumnIndex(MediaStore.Audio.Media._ID)));
									mSong.setSongAlbumName(cur.getString(cur
											.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
									mSong.setArtist(cur
											.getString(cur
													.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
									mSong.setSongUri(ContentUris.withAppendedId(
											MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cur.getInt(cur
													.getColumnIndex(MediaStore.Audio.Media._ID))));
									mSong.setSongDuration(songDuration);
									if (showAlbumArt) {
										String albumIdAsString = cur.getString(cur
												.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
										Long albumId = 0L;
										if (albumIdAsString != null && !albumIdAsString.isEmpty()) {
											albumId = Long.parseLong(albumIdAsString);
										}
										try {
											mSong.setAlbumImage(getAlbumArt(albumId,
													getActivity()));
										} catch (NumberFormatException nfe) {
											mSong.setAlbumImage("");
										}
									} else {
										mSong.setAlbumImage("");
									}
									listSongs.add(mSong);
								}
							}
						} catch (RuntimeException ex) {
							return listSongs;
						}
					} while (cur.moveToNext());
				}

				try {
					cur.close();
				} catch (RuntimeException ex) {
					return listSongs;
				}
			} catch (RuntimeException ex) {
				return listSongs;
			}
		}
		return listSongs;
	}


	/**
	 * A tap plays that position in the service's list, which is mSongList, so positions line up.
	 * With no connected service the tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (serviceMusic != null) {
			serviceMusic.setSelectedSong(position, MusicService.NOTIFICATION_ID);
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binding and starting happen once per fragment instance, guarded by playIntent.
	 * BIND_AUTO_CREATE creates the service when needed, and serviceMusic stays null until the
	 * connection callback fills it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (playIntent == null) {
			playIntent = new Intent(getActivity(), MusicService.class);
			getActivity().bindService(playIntent, musicConnection,
					Context.BIND_AUTO_CREATE);
			try {
				// startService can throw IllegalStateException when the app may not start services
				// from the background on newer Android versions. It is ignored here, and the
				// binding alone keeps the service alive while bound.
				getActivity().startService(playIntent);
			} catch (IllegalStateException ex) {
			}
		}
	}

	/**
	 * Unregisters any receiver still registered, then stops playback and the service unless the
	 * host activity reports a back press, in which case the service is left running.
	 */
	@Override
	public void onDestroy() {
		if (mBroadcastIsRegistered) {
			try {
				getActivity().unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (mBroadcastIsRegisteredState) {
			try {
				getActivity().unregisterReceiver(broadcastReceiverState);
				mBroadcastIsRegisteredState = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Casts the host to MusicPlayerActivity, so this fragment must be hosted by that activity.
		if (!((MusicPlayerActivity)getActivity()).isBackButtonPressed()) {
			if (serviceMusic != null) {
				getActivity().stopService(playIntent);
				serviceMusic.stopSong();
				serviceMusic.stopSelf();
				serviceMusic = null;
			}
		}
		// Ends the binding that onStart made, so the service no longer holds this screen.
		if (playIntent != null) {
			getActivity().unbindService(musicConnection);
		}
		super.onDestroy();
	}

	// Connect to the service
	private ServiceConnection musicConnection = new ServiceConnection() {

		// Binding starts in onStart, after onCreateView has built mSongList, so the service
		// receives the loaded list here. A song path passed in the intent is then played at its
		// index.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// get service
			MusicService.PlayerBinder binder = (MusicService.PlayerBinder) service;
			serviceMusic = binder.getService();
			serviceMusic.setSongList(mSongList);
			if (selectedSongPath != null && !selectedSongPath.isEmpty()) {
				playSelectedSong(selectedSongPath);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	// Defined Broadcast Receiver - Receives seekbar position
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			updateUI(intent);
		}
	};

	/**
	 * Handles state broadcasts: it checks the song_pos row, shows Play or Pause from show_playing,
	 * and keeps that row on screen. Missing extras default to position 0 and show_playing true.
	 */
	private BroadcastReceiver broadcastReceiverState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			boolean isPlaying = intent.getBooleanExtra("show_playing", true);
			int selectedSong = intent.getIntExtra("song_pos", 0);
			mListSongs.setItemChecked(selectedSong, true);
			if (isPlaying) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			} else {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}
			int lastVisiblePosition = mListSongs.getLastVisiblePosition();
			int firstVisiblePosition = mListSongs.getFirstVisiblePosition();
			// If the playing row is the last visible one and a next row exists, the list scrolls
			// one row further. Example: rows 0 to 7 visible, song 7 of 20, scroll to 8.
			if (lastVisiblePosition == selectedSong && mSongList.size() > lastVisiblePosition && lastVisiblePosition + 1 < mSongList.size()) {
				mListSongs.smoothScrollToPosition(lastVisiblePosition + 1);
			}

			// A row below the window, above it, or at the first visible slot is jumped to directly
			// instead of scrolled to.
			if (selectedSong > lastVisiblePosition || selectedSong <= firstVisiblePosition) {
				mListSongs.setSelection(selectedSong);
			}
		}
	};

	/**
	 * Registers both receivers for the service's broadcast actions each time the screen resumes.
	 * onPause removes them, so updates arrive only while the fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.example.seekprogress"));
		mBroadcastIsRegistered = true;
		getActivity().registerReceiver(broadcastReceiverState, new IntentFilter("com.example.state"));
		mBroadcastIsRegisteredState = true;
	}

	/**
	 * counter is the position and media_max the length. Both go through getDuration for the labels
	 * and are used raw for the seek bar, so seekTo receives the same units the service sends.
	 * Buttons are swapped only when they disagree with is_playing, which defaults to true.
	 */
	private void updateUI(Intent serviceIntent) {
		int counter = serviceIntent.getIntExtra("counter", 0);
		int mediaMax = serviceIntent.getIntExtra("media_max", 0);
		boolean isPlaying = serviceIntent.getBooleanExtra("is_playing", true);
		txtStart.setText(getDuration(counter));
		txtEnd.setText(getDuration(mediaMax));
		seekBar.setMax(mediaMax);
		seekBar.setProgress(counter);
		if (isPlaying) {
			if (btnPlay.getVisibility() == View.VISIBLE) {
				btnPause.setVisibility(View.VISIBLE);
				btnPlay.setVisibility(View.GONE);
			}
		} else {
			if (btnPlay.getVisibility() == View.GONE) {
				btnPause.setVisibility(View.GONE);
				btnPlay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Switches the stored filter to a folder listing and clears the others to their empty values.
	 * It does not reload mSongList. When a folder path, a song path and a connected service are
	 * all present, the song is looked up in the list already loaded.
	 */
	public void changeToFolder(String folderPath, String selectedSongPath, boolean includeSubfolder) {
		this.albumName = "";
		this.genreId = -1;
		this.artist = "";
		this.playlistId = -1;
		this.folderPath = folderPath;
		this.selectedSongPath = selectedSongPath;
		this.includeSubfolder = includeSubfolder;
		currentTab = 5;
		if (folderPath != null && !folderPath.isEmpty() && selectedSongPath != null && !selectedSongPath.isEmpty() && serviceMusic != null) {
			playSelectedSong(selectedSongPath);
		}
	}

	/**
	 * Finds the first song whose path equals the given path ignoring case. It hands the list to
	 * the service before selecting so the index refers to that list, then shows Pause. No match
	 * leaves playback unchanged.
	 */
	private void playSelectedSong(String selectedSongPath) {
		for (int i = 0; i < mSongList.size(); i++) {
			if (mSongList.get(i).getSongFullPath().equalsIgnoreCase(selectedSongPath)) {
				serviceMusic.setSongList(mSongList);
				serviceMusic.setSelectedSong(i, MusicService.NOTIFICATION_ID);
				btnPlay.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Mirrors onResume: each receiver is unregistered only if its flag is set, and a failure is
	 * printed rather than thrown.
	 */
	@Override
	public void onPause() {
		if (mBroadcastIsRegistered) {
			try {
				getActivity().unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mBroadcastIsRegisteredState) {
			try {
				getActivity().unregisterReceiver(broadcastReceiverState);
				mBroadcastIsRegisteredState = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {

	}
}
