/*
 * Lists the media store's audio genres and opens MusicPlayerActivity for the tapped genre, passing
 * its id and name. onCreateView creates an empty genresList, fills it through listAllGenres and
 * hands that same list to the adapter, so tap positions and adapter rows line up.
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
import com.pelnotra.mediaplayer.adapters.GenresListAdapter;
import com.pelnotra.mediaplayer.models.Genres;

import java.util.ArrayList;

public class GenresFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView genresListView;
    private GenresListAdapter listAdapter;
    private ArrayList<Genres> genresList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genres, container, false);

        genresListView = (ListView) view.findViewById(R.id.list_genres);
        genresListView.setOnItemClickListener(this);
        genresList = new ArrayList<>();
        // listAllGenres appends to the field, so the empty list must be assigned first.
        genresList = listAllGenres();

        listAdapter = new GenresListAdapter(getActivity(), genresList);
        genresListView.setAdapter(listAdapter);

        return view;
    }

    @Override
    public void onClick(View view) {

    }

    private ArrayList<Genres> listAllGenres() {
        ContentResolver musicResolver = getActivity().getContentResolver();
        String[] columnNames = new String[] {
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres._ID
        };
        // Only the name and id columns are requested, with an empty sort order string.
        Cursor genresCursor = musicResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, columnNames,
                null, null, "");
        // A null cursor, or one with no rows, leaves the list empty; the cursor is closed whenever
        // one was returned.
        if (genresCursor != null) {
            if (genresCursor.moveToFirst()) {
                do {
                    Genres genres = new Genres();
                    genres.setGenreName(genresCursor.getString(genresCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
                    // The id is read as text and parsed to a long, so the id column must hold
                    // digits.
                    genres.setGenreId(Long.parseLong(genresCursor.getString(genresCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID))));
                    genresList.add(genres);
                } while (genresCursor.moveToNext());
            }
            genresCursor.close();
        }

        return genresList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
        // Both extras come from the entry at the tapped position.
        intent.putExtra("com.pelnotra.mediaplayer.genre_id", genresList.get(position).getGenreId());
        intent.putExtra("com.pelnotra.mediaplayer.genre_name", genresList.get(position).getGenreName());
        startActivity(intent);
    }


}
