/*
 * Checks for external storage write permission and opens MusicPlayerActivity once it is held,
 * either straight away or after the user grants it in the system request dialog. onCreate installs
 * the default uncaught exception handler before that check, so the handler is already in place for
 * the screens opened afterwards.
 */
package com.pelnotra.mediaplayer.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnotra.mediaplayer.R;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1337;
    private boolean gotPermission = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            if (requestCode == REQUEST_PERMISSION) {
                // Only one permission is requested, so only the first result is checked; a denial
                // or an empty result array leaves this screen showing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivity(new Intent(PermissionActivity.this, MusicPlayerActivity.class));
                }
            }
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // A crash anywhere in the app opens the error report screen with its stack trace.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Context app = getApplicationContext();
                // The new-task flag is needed because the start comes from the application context
                // rather than an activity; the process is then killed so it does not carry on
                // after the crash.
                app.startActivity(new Intent(app, CustomErrorActivity.class)
                        .putExtra(CustomErrorActivity.ERROR_REPORT, Log.getStackTraceString(ex))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Process.killProcess(Process.myPid());
            }
        });

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);


        } else {

            // Started with no extras, so MusicPlayerActivity reads first_startup as true.
            startActivity(new Intent(PermissionActivity.this, MusicPlayerActivity.class));
        }
    }
}
