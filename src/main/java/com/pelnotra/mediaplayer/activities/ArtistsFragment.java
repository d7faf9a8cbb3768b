/*
 * Queries the external audio MediaStore for artist names and track counts and shows them in a
 * ListView through ArtistListAdapter. Tapping a row opens MusicPlayerActivity with that artist's
 * name as an extra. listAllArtists fills the artistList field, and onItemClick indexes the same
 * field by row position.
 */
package com.pelnotra.mediaplayer.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.adapters.ArtistListAdapter;
import com.pelnotra.mediaplayer.models.Artist;

import java.util.ArrayList;

public class ArtistsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView artistListView;
    private ArrayList<Artist> artistList;
    private ArtistListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_artists, container, false);
        artistListView = (ListView) rootView.findViewById(R.id.list_artists);
        artistListView.setOnItemClickListener(this);
        // Must exist before the next line runs, because listAllArtists appends to this field and
        // returns the same list.
        artistList = new ArrayList<Artist>();
        artistList = listAllArtists();
        listAdapter = new ArtistListAdapter(getActivity(), artistList);
        artistListView.setAdapter(listAdapter);
        return rootView;
    }

    /**
     * @return
     * returns the list of artists on the device
     */
    private ArrayList<Artist> listAllArtists() {
        // query external audio
        ContentResolver musicResolver = getActivity().getContentResolver();
        // Only the name and the track count are fetched. No id column is requested, so a row is
        // known only by its position and name.
        String[] cursor_cols = {
                MediaStore.Audio.ArtistColumns.ARTIST,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS};
        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                cursor_cols, null, null, "");
        // A null cursor means the query could not run; the list is then returned empty and the
        // view shows no rows.
        if(musicCursor!=null){
            //iterate over results if valid
            if(musicCursor.moveToFirst()){
                //get columns
                do {
                    Artist artist_info = new Artist();
                    artist_info.setName
                            (musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST)));
                    artist_info.setNumberOfSongs
                            (musicCursor.getInt
                                    (musicCursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS)));
                    // Rows are appended in cursor order, which is the order the adapter displays
                    // them.
                    artistList.add(artist_info);
                }
                while (musicCursor.moveToNext());
            }
            // Closing releases the cursor; an empty cursor, where moveToFirst returns false, is
            // still closed here.
            musicCursor.close();
            return artistList;
        } else
            return artistList;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), MusicPlayerActivity.class);
        // The artist name is the only value passed to MusicPlayerActivity.
        i.putExtra("com.pelnotra.mediaplayer.artist", artistList.get(position).getName());
        startActivity(i);
    }
}
