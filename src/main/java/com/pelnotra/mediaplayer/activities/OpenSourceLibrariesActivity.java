/*
 * Shows the open source libraries screen by inflating its layout; it holds no state and handles no
 * input.
 */
package com.pelnotra.mediaplayer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.mediaplayer.R;

public class OpenSourceLibrariesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_libraries);
    }
}
