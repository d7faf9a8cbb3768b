/*
 * Plain holder for one song's name, path, id, album, artist, content uri, duration text and album
 * art string; nothing here checks the fields or links them to each other.
 */
package com.pelnotra.mediaplayer.models;

import android.net.Uri;

/**
 * One audio file of the MediaStore library as the song lists show it.
 */
public class Song {
    private String songName;
    private String songFullPath;
    /**
     * An int, matching the int audio ids that Playlist's add and remove helpers take.
     */
    private int songId;
    private String songAlbumName;
    private String artist;
    /**
     * Kept apart from songFullPath; neither is derived from the other here, so the two must be set
     * together.
     */
    private Uri songUri;
    /**
     * Stored as text, so it can't be summed or compared as a number without parsing.
     */
    private String songDuration;
    private String albumImage;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongFullPath() {
        return songFullPath;
    }

    public void setSongFullPath(String songFullPath) {
        this.songFullPath = songFullPath;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongAlbumName() {
        return songAlbumName;
    }

    public void setSongAlbumName(String songAlbumName) {
        this.songAlbumName = songAlbumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Uri getSongUri() {
        return songUri;
    }

    public void setSongUri(Uri songUri) {
        this.songUri = songUri;
    }

    public String getSongDuration() {
        return songDuration;
    }

    public void setSongDuration(String songDuration) {
        this.songDuration = songDuration;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }
}
