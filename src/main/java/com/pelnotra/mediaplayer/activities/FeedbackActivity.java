/*
 * Shows a feedback text box and, when Send is tapped, hands the typed text to a mail app through a
 * system chooser.
 */
package com.pelnotra.mediaplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.mediaplayer.R;

/**
 * Lets a user who does not like the app email what could be better.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Final so the click listener can read the box's text at the moment of the tap, not when
        // the screen opens.
        final EditText txtFeedback = (EditText) findViewById(R.id.txtFeedback);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto uri offers only apps that handle mail; the subject
                // and the typed body travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "bugs@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Music Player Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(txtFeedback.getText()));
                startActivity(Intent.createChooser(intent, "Music Player Feedback"));
            }
        });
    }
}
