/*
 * Plain holder for one artist's name and song count; they stay null and zero until set.
 */
package com.pelnotra.mediaplayer.models;

/**
 * One MediaStore artist row of the Artists tab.
 */
public class Artist {
    private String name;
    private int numberOfSongs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumberOfSongs() {
        return numberOfSongs;
    }

    public void setNumberOfSongs(int numberOfSongs) {
        this.numberOfSongs = numberOfSongs;
    }
}
