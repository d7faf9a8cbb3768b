/*
 * Plain holder for one genre's name and MediaStore id; they stay null and zero until set.
 */
package com.pelnotra.mediaplayer.models;

/**
 * One MediaStore genre row of the Genres tab.
 */
public class Genres {
    private String genreName;
    private long genreId;

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public long getGenreId() {
        return genreId;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }
}
