/*
 * Lists music folders and songs found in the device's media store, and lets the user move down
 * into subfolders, go back up to parents, save a default folder and toggle whether subfolders are
 * included. onCreate reads the stored default folder and subfolder flag into currentPath and
 * includeSubfolder, and onCreateView builds the first listing from currentPath. Every reload goes
 * through listAllFolders, which appends to the shared folderList field, so each caller clears that
 * list first and then attaches a fresh adapter. Taps on entries, the back button and the floating
 * button either reload for a new path or start MusicPlayerActivity with the current path and
 * subfolder flag.
 */
package com.pelnotra.mediaplayer.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.adapters.FolderListAdapter;
import com.pelnotra.mediaplayer.helper.Utilities;
import com.pelnotra.mediaplayer.models.Folder;
import com.pelnotra.mediaplayer.models.Song;

import java.io.File;
import java.util.ArrayList;

public class FoldersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView folderListView;
    private FolderListAdapter listAdapter;
    private ArrayList<Song> mSongList;
    /**
     * Entries shown in the list, folders first and then songs; listAllFolders fills and returns
     * this same list, and onItemClick looks up taps by position in it.
     */
    private ArrayList<Folder> folderList;
    /**
     * Songs must be longer than this many milliseconds to be listed; the value is read from
     * preferences when the view is created.
     */
    private long durationFilter;
    private boolean showAlbumArt;
    private FloatingActionButton fab;
    private CoordinatorLayout layout;
    private ImageButton btnShowAllFolders;
    private ImageButton btnBack;
    private ImageButton btnDefaultFolder;
    private ImageButton btnSubfolder;
    /**
     * Topmost path the user browses from; at this path the back, default-folder and subfolder
     * buttons are hidden.
     */
    private String root;
    private boolean includeSubfolder;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Folder currently listed. It gains one segment per folder tap and loses one per back tap, and
     * it is the path handed to the player screen.
     */
    private String currentPath;
    private String defaultFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = getRoot();
        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();
        // Falls back to root when no default folder was saved, so the first listing starts at the
        // top; the subfolder flag defaults to off.
        defaultFolder = sp.getString("com.pelnotra.mp3player.default_folder", root);
        includeSubfolder = sp.getBoolean("com.pelnotra.mp3player.include_subfolder", false);
        currentPath = defaultFolder;
    }

    public String getRoot() {
        String path = Environment.getExternalStorageDirectory().toString();
        // Keeps only the first path segment. For a directory such as /a/b/c, splitting on "/"
        // gives "", "a", "b", "c", so the result is /a; a path with no separator is returned
        // unchanged.
        String[] segments = path.split("/");
        if (segments.length >= 2) {
            path = "/" + segments[1];
        }
        return path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        this.layout = view.findViewById(R.id.main_layout);
        this.fab = view.findViewById(R.id.fab);

        folderListView = (ListView) view.findViewById(R.id.list_folders);
        folderListView.setOnItemClickListener(this);
        // With the default of 15 * 1000, a song must run longer than 15000 ms to be listed;
        // exactly 15 seconds is excluded because the check in listAllFolders is strictly greater.
        durationFilter = sp.getLong("com.pelnotra.mediaplayer.duration_filter", 15 * 1000);
        showAlbumArt = sp.getBoolean("com.pelnotra.mediaplayer.album_art", true);

        folderList = new ArrayList<>();
        // listAllFolders appends to the field rather than to a new list, so the field must hold an
        // empty list before this first call.
        folderList = listAllFolders(currentPath);

        // The adapter is built over the folderList instance itself; every later reload refills
        // folderList and then builds a new adapter over it.
        listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
        folderListView.setAdapter(listAdapter);

        btnShowAllFolders = view.findViewById(R.id.btnShowAllFolders);
        btnShowAllFolders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the entries of the current path without changing the path, then hides
                // this button and updates the root-only buttons.
                reset();
                btnShowAllFolders.setVisibility(View.GONE);
                checkIfIsRootDirectory();
            }
        });
        btnShowAllFolders.setVisibility(View.GONE);

        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one level up; for /a/b the parent is /a. The back button is visible only
                // away from root, as set by checkIfIsRootDirectory.
                File file = new File(currentPath);
                currentPath = file.getParent();
                reset();
                checkIfIsRootDirectory();
            }
        });

        btnDefaultFolder = view.findViewById(R.id.btnDefaultFolder);
        btnDefaultFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the folder being viewed under the same key onCreate reads, so the next
                // creation of this fragment opens there; commit writes synchronously.
                Toast.makeText(getActivity(), "Default folder set", Toast.LENGTH_LONG).show();
                editor.putString("com.pelnotra.mp3player.default_folder", currentPath);
                editor.commit();
            }
        });

        btnSubfolder = view.findViewById(R.id.btnSubFolder);
        btnSubfolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and stores it. listAllFolders does not read it; it is passed
                // along when the player is started from this screen.
                includeSubfolder = !includeSubfolder;
                if (includeSubfolder) {
                    Toast.makeText(getActivity(), "Music in subfolders will be included", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Music in subfolders will NOT be included", Toast.LENGTH_LONG).show();
                }
                editor.putBoolean("com.pelnotra.mp3player.include_subfolder", includeSubfolder);
                editor.commit();
            }
        });

        // Must run after all the buttons are looked up, since it sets their visibility.
        checkIfIsRootDirectory();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the whole current folder with no selected song, passing the subfolder flag
                // along.
                Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                intent.putExtra("com.pelnotra.mediaplayer.folder_path", currentPath);
                intent.putExtra("com.pelnotra.mediaplayer.first_startup", false);
                intent.putExtra("com.pelnotra.mp3player.include_subfolder", includeSubfolder);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Matches by exact, case-sensitive name against every entry in the list, folders and songs
     * alike; an empty list gives false.
     */
    private boolean contains(ArrayList<Folder> list, String folderName) {
        boolean contains = false;
        for (Folder folder : list) {
            if (folder.getName().equals(folderName)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    // Adds the songs and subfolders found directly below startPath to the current folder list
    public ArrayList<Folder> listAllFolders(String startPath) {
        // Queries every external audio row with all columns and no filter or sort order, then
        // keeps only rows whose path lies below startPath.
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        if (musicCursor != null && musicCursor.moveToFirst()) {
            int songAlbumId = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.ALBUM_ID);
            int songLocation = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.DATA);
            int songTitle = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.TITLE);
            int audioDuration = musicCursor.getColumnIndex
                    (android.provider.MediaStore.Audio.Media.DURATION);

            do {
                String title = musicCursor.getString(songTitle);
                // The title is cut at its first dot: "Song.mp3" becomes "Song", and a title such
                // as ".mp3" leaves an empty name.
                String[] titleParts = title.split("\\.");
                String songName = titleParts.length > 0 ? titleParts[0] : "";
                String fullPath = musicCursor.getString(songLocation);

                Long songDuration = musicCursor.getLong(audioDuration);

                String durationString = String.valueOf(Utilities.getDuration(songDuration));
                // When the stored duration formats as 00:00 or no name was derived, the file
                // itself is read for duration and title; any failure, such as an unreadable file
                // or a missing duration, is swallowed and the cursor's values stay.
                if (durationString.equals("00:00") || songName == null || songName.isEmpty()) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(fullPath);
                        songDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        durationString = String.valueOf(Utilities.getDuration(songDuration));
                        songName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    } catch (Exception ex) {

                    }
                }

                // Rows at or below durationFilter are dropped, and so are rows whose path lacks a
                // separator right after startPath, which keeps /a/bc out of a listing of /a/b.
                if (songDuration > durationFilter) {
                    if (fullPath != null && !fullPath.isEmpty()) {
                        if (fullPath.startsWith(startPath + "/")) {
                            // Example with startPath /m: /m/Rock/x.mp3 becomes /Rock/x.mp3 and
                            // splits into "", "Rock", "x.mp3", three parts, so it yields a folder
                            // named Rock; /m/x.mp3 splits into "", "x.mp3", two parts, so it
                            // yields a song entry named x.mp3.
                            fullPath = fullPath.substring(startPath.length());
                            String[] folders = fullPath.split("/");
                            if (folders.length >= 2) {
                                Folder folder = new Folder();
                                folder.setName(folders[1]);
                                // The untrimmed path is read again from the cursor because
                                // fullPath now holds only the part below startPath; for a folder
                                // entry this is the path of the first qualifying song found in it.
                                folder.setFullPath(musicCursor.getString(songLocation));
                                String songAlbumIdString = musicCursor.getString(songAlbumId);
                                // Album art is looked up from the album id only when enabled; a
                                // non-numeric id gives an empty image string, as does having the
                                // option off.
                                if (showAlbumArt) {
                                    try {
                                        folder.setAlbumImage(Utilities.getAlbumArt(Long.parseLong(songAlbumIdString), getActivity()));
                                    } catch (NumberFormatException e) {
                                        folder.setAlbumImage("");
                                    }
                                } else {
                                    folder.setAlbumImage("");
                                }
                                // Songs are appended in cursor order, while each folder is
                                // inserted at the front once, so all folders come before the songs
                                // and appear in reverse order of their first qualifying song.
                                if (folders.length == 2) {
                                    folder.setIsFolder(false);
                                    folderList.add(folder);
                                } else {
                                    folder.setIsFolder(true);
                                    if (!contains(folderList, folders[1])) {
                                        folderList.add(0, folder);
                                    }
                                }
                            }
                        }
                    }
                }

            } while (musicCursor.moveToNext());

        }
        // The cursor is closed whether or not it returned rows.
        if (musicCursor != null) {
            musicCursor.close();
            musicCursor = null;
        }
        return folderList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes folderList directly, which lines up with the rows because the adapter
        // was built over this same list.
        if (!folderList.get(position).isFolder()) {
            // A song opens the player with the folder, that song's full path and the subfolder
            // flag.
            Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
            intent.putExtra("com.pelnotra.mediaplayer.folder_path", currentPath);
            intent.putExtra("com.pelnotra.mediaplayer.selected_song_path", folderList.get(position).getFullPath());
            intent.putExtra("com.pelnotra.mp3player.include_subfolder", includeSubfolder);
            intent.putExtra("com.pelnotra.mediaplayer.first_startup", false);
            startActivity(intent);
        } else {
            // For currentPath /a and folder Rock the new path is /a/Rock; the list is cleared
            // before reloading because listAllFolders appends to it.
            currentPath += ("/" + folderList.get(position).getName());
            btnShowAllFolders.setVisibility(View.GONE);
            folderList.clear();
            folderList = listAllFolders(currentPath);

            listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
            folderListView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            checkIfIsRootDirectory();
        }
    }

    private void checkIfIsRootDirectory() {
        // The comparison ignores case. A path equal to root hides the back, default-folder and
        // subfolder buttons, and any other path shows them.
        if (!currentPath.equalsIgnoreCase(root)) {
            btnBack.setVisibility(View.VISIBLE);
            btnDefaultFolder.setVisibility(View.VISIBLE);
            btnSubfolder.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
            btnDefaultFolder.setVisibility(View.GONE);
            btnSubfolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset() {
        // Shared by the show-all and back buttons: folderList is emptied, refilled for
        // currentPath, and a new adapter is attached over it.
        folderList.clear();
        folderList = listAllFolders(currentPath);

        listAdapter = new FolderListAdapter(getActivity(), showAlbumArt, folderList);
        folderListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }


}
