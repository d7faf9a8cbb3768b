/*
 * Shows an error report passed in the launching Intent and lets the user send it by email.
 * onCreate reads the report from the ERROR_REPORT extra, applies the saved theme to the root
 * layout through setMyTheme, and wires the button to open an email chooser with the same report as
 * the message body. setMyTheme uses layout, so the findViewById calls have to run before it.
 */
package com.pelnotra.mediaplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.mediaplayer.R;

public class CustomErrorActivity extends AppCompatActivity {
    /**
     * Key of the Intent extra that must carry the report text; onCreate reads it.
     */
    public static final String ERROR_REPORT = "com.pelnotra.mediaplayer.error_report";
    /**
     * Kept as a field so the button's click handler can reuse it as the email body.
     */
    private String errorMessage;
    private TextView txtErrorReport;
    private Button btnEmailReport;
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);
        Intent i = getIntent();
        errorMessage = i.getStringExtra(ERROR_REPORT);
        txtErrorReport = (TextView) findViewById(R.id.txtErrorReport);
        btnEmailReport = (Button) findViewById(R.id.btnEmailReport);
        layout = (RelativeLayout) findViewById(R.id.main_layout);
        SharedPreferences sp=getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The saved value, or "red" when none is saved: "custom" or a drawable resource name.
        String myTheme=sp.getString("com.pelnotra.mediaplayer.my_theme","red");
        // Falls back to the default_color resource when nothing is saved; setMyTheme uses it only
        // when myTheme is "custom".
        String themeColor = sp.getString("com.pelnotra.mediaplayer.theme_color", getResources().getString(R.string.default_color));
        setMyTheme(myTheme, themeColor);
        txtErrorReport.setText(errorMessage);
        btnEmailReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI targets apps that handle mailto links, and the
                // chooser lets the user pick one of them.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+"bugs@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Music Player Bugs");
                // The body is the same report text that is shown on screen.
                intent.putExtra(Intent.EXTRA_TEXT, errorMessage);
                startActivity(Intent.createChooser(intent, "Music Player Bugs"));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_error, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; every other item goes to
            // the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * "custom" paints the layout with themeColor, which Color.parseColor must accept. Any other
     * myTheme must name a drawable in this package. getIdentifier returns 0 for an unknown name,
     * and getDrawable(0) throws Resources.NotFoundException.
     */
    public void setMyTheme(String myTheme, String themeColor){
        if(myTheme.equalsIgnoreCase("custom")){
            layout.setBackgroundColor(Color.parseColor(themeColor));
            // Returns early so that the drawable lookup below is skipped for a custom color.
            return;
        }
        int id_my_theme= getResources().getIdentifier(myTheme, "drawable", getPackageName());
        Drawable theme = getResources().getDrawable(id_my_theme);
        layout.setBackground(theme);
    }
}
