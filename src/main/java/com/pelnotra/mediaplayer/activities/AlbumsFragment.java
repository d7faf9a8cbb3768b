/*
 * Lists every album in the external audio MediaStore in a ListView, sorted by album name, and
 * opens MusicPlayerActivity with the tapped album's name as an extra. The album-art preference is
 * read in onCreate, which the fragment lifecycle runs before onCreateView, so listAllAlbums
 * already knows whether to build art URIs. listAllAlbums fills the albumList field, and
 * onItemClick reads the same field, so row positions map one to one onto its entries.
 */
package com.pelnotra.mediaplayer.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.adapters.AlbumListAdapter;
import com.pelnotra.mediaplayer.models.Album;

import java.util.ArrayList;

public class AlbumsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView albumListView;
    private ArrayList<Album> albumList;
    private AlbumListAdapter listAdapter;
    /**
     * Read only in onCreate, so changing the preference takes effect when the fragment is next
     * created.
     */
    private boolean showAlbumArt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Defaults to true when no value is saved, so album art is shown unless it has been turned
        // off.
        showAlbumArt = sharedPref.getBoolean("com.pelnotra.mediaplayer.album_art", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_albums, container, false);
        albumListView = (ListView) rootView.findViewById(R.id.list_albums);
        albumListView.setOnItemClickListener(this);
        // listAllAlbums appends to this field and returns it, so the list must exist before the
        // call; the next line assigns that same object back.
        albumList = new ArrayList<Album>();
        albumList = listAllAlbums();
        listAdapter = new AlbumListAdapter(getActivity(), albumList, showAlbumArt);
        albumListView.setAdapter(listAdapter);
        return rootView;
    }

    /**
     * Walks the cursor row by row, builds one Album per row and appends it to albumList. A null
     * cursor or an empty result returns the list unchanged, and a non-null cursor is closed before
     * returning.
     */
    private ArrayList<Album> listAllAlbums() {
        // query external audio
        ContentResolver musicResolver = getActivity().getContentResolver();
        String[] cursor_cols = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                cursor_cols, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
        if(musicCursor!=null){
            //iterate over results if valid
            if(musicCursor.moveToFirst()){
                //get columns
                do {
                    Album album_info = new Album();
                    long album_id = musicCursor.getLong
                            (musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
                    album_info.setAlbumID(album_id);
                    album_info.setAlbumName
                            (musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
                    // With art turned off, an empty string is stored in place of a URI, so no art
                    // URI is built.
                    if(showAlbumArt)
                        album_info.setAlbumImage(getAlbumArt(album_id, getActivity()));
                    else
                        album_info.setAlbumImage("");
                    album_info.setNumberOfSongs(musicCursor.getInt(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
                    albumList.add(album_info);
                }
                while (musicCursor.moveToNext());
            }
            musicCursor.close();
            return albumList;
        } else
            return albumList;
    }

    public String getAlbumArt(Long album_id, Context mContext) {
        String s = "";
        try {
            Uri sArtworkUri = Uri .parse("content://media/external/audio/albumart");
            Uri  uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            s = uri.toString();
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), MusicPlayerActivity.class);
        // position indexes albumList, which is the same list the adapter displays, so the extra
        // carries the tapped row's album name.
        i.putExtra("com.pelnotra.mediaplayer.album_name", albumList.get(position).getAlbumName());
        startActivity(i);
    }
}
