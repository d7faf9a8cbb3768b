/*
 * Counts launches in the app's shared preferences and, once the stored count reaches three, shows
 * a dialog asking for a store rating on each launch until it is answered. Rate and No set a flag
 * that stops both the counting and the prompt for good. Later resets the count to zero, so the
 * prompt comes back three launches on. The preference file and both keys are the state that
 * app_launched and the dialog's button handlers share.
 */
package com.pelnotra.mediaplayer.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.pelnotra.mediaplayer.R;

/**
 * Counts the app's launches and, from the third on, asks whether to rate the app. Later starts
 * the count again; Rate and No stop the asking.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String LAUNCH_COUNT = "com.pelnotra.mediaplayer.rater_launch_count";
    private static final String DONT_SHOW_AGAIN = "com.pelnotra.mediaplayer.rater_dont_show_again";

    public static void app_launched(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Once the flag is set, the count is neither read nor raised again.
        if (sp.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launchCount = sp.getInt(LAUNCH_COUNT, 0) + 1;
        // Stored before the check, so the third launch saves 3 and then prompts; with >= every
        // later launch prompts too until the user answers.
        sp.edit().putInt(LAUNCH_COUNT, launchCount).commit();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, sp);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences sp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("If you enjoy this music player, please take a moment to rate it.");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Set before opening the store, so a store launch that fails still ends the
                // prompting.
                sp.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(),
                            "An error has occurred, sorry for the inconveniences.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Zero, not one: the next two launches store 1 and 2 and stay quiet, and the third
                // shows the prompt again.
                sp.edit().putInt(LAUNCH_COUNT, 0).commit();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sp.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
            }
        });
        builder.show();
    }
}
