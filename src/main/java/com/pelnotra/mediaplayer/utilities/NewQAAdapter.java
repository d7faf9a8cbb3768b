package com.pelnotra.mediaplayer.utilities;

import android.content.Context;

/**
 * Adapter for the song list's quick actions; the list only constructs it.
 */
public class NewQAAdapter {

    public NewQAAdapter(Context context) {
    }
}
