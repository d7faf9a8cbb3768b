/*
 * Plain holder for one album's id, name, art string and song count; nothing here checks or derives
 * them, so names stay null and the count zero until set.
 */
package com.pelnotra.mediaplayer.models;

/**
 * One MediaStore album row of the Albums tab.
 */
public class Album {
    private long albumID;
    private String albumName;
    private String albumImage;
    private int numberOfSongs;

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    public int getNumberOfSongs() {
        return numberOfSongs;
    }

    public void setNumberOfSongs(int numberOfSongs) {
        this.numberOfSongs = numberOfSongs;
    }
}
