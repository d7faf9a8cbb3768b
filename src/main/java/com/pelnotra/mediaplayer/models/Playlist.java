/*
 * Reads and changes MediaStore audio playlists through a content resolver. listAllPlaylists builds
 * Playlist objects straight from the cursor, and the by-name adapter is built on top of it.
 * getPlaylistIdByName turns a name into an id, and the member helpers take that id to append or
 * remove songs. Instances carry only a name and an id.
 */
package com.pelnotra.mediaplayer.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One MediaStore audio playlist, with the helpers that list playlists and change their members.
 */
public class Playlist {
    /**
     * Assigned directly by listAllPlaylists, so there are no setters.
     */
    private String name;
    private long playlistId;

    public String getName() {
        return name;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    /**
     * Every playlist in the provider's order; empty when the query gives no cursor.
     */
    public static ArrayList<Playlist> listAllPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        String[] cols = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
        Cursor cur = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                Playlist playlist = new Playlist();
                // Indexes follow the cols projection: 0 is _ID and 1 is NAME.
                playlist.playlistId = cur.getLong(0);
                playlist.name = cur.getString(1);
                playlists.add(playlist);
            }
            cur.close();
        }
        return playlists;
    }

    public static ArrayAdapter<String> listAllPlaylistsByName(Context context) {
        ArrayAdapter<String> names = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item);
        for (Playlist playlist : listAllPlaylists(context)) {
            names.add(playlist.getName());
        }
        return names;
    }

    /**
     * The id of the first playlist with that name, or -1 when there is none.
     */
    public static long getPlaylistIdByName(Context context, String name) {
        long id = -1;
        Cursor cur = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID },
                MediaStore.Audio.Playlists.NAME + "=?", new String[] { name }, null);
        if (cur != null) {
            // With several playlists of the same name, whichever row the provider returns first
            // wins.
            if (cur.moveToFirst()) {
                id = cur.getLong(0);
            }
            cur.close();
        }
        return id;
    }

    /**
     * Appends the song after the playlist's last member.
     */
    public static void addToPlaylist(ContentResolver resolver, int audioId, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Starting at 1 gives an empty playlist order 1; with members at orders 1, 2 and 5 the
        // loop ends at 6.
        int playOrder = 1;
        Cursor cur = resolver.query(uri,
                new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER }, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                // Takes the largest order plus one rather than the row count, so gaps left by
                // removals cause no clash.
                playOrder = Math.max(playOrder, cur.getInt(0) + 1);
            }
            cur.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
        resolver.insert(uri, values);
    }

    public static void removeFromPlaylist(ContentResolver resolver, int audioId, long playlistId) {
        // Deletes every row of that song in the playlist, so a song added twice leaves in one
        // call.
        resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                new String[] { String.valueOf(audioId) });
    }
}
