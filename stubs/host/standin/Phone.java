// Stand-in for the phone and its owner around the app under Robolectric: external storage at
// /storage/emulated/0, the media scanner filling the MediaStore stand-in from a library file,
// the device player knowing each song's length, MusicService's binder for bindService, and the
// user tapping Allow on the storage request.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.activities.PermissionActivity;
import com.pelnotra.mediaplayer.services.MusicService;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Phone {

  /** The sample library, or the file named by -Dlibrary. */
  public static File library() {
    String name = System.getProperty("library");
    return new File(name == null || name.isEmpty() ? "stubs/library.csv" : name);
  }

  /** Storage, media library and player of a phone that holds the songs of the library file. */
  public static MusicService setUp(File library) throws IOException {
    ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
    Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    scan(library);
    MusicService service = Robolectric.setupService(MusicService.class);
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MusicService.class), service.onBind(null));
    return service;
  }

  /** Each line path,title,artist,album,genre,duration_ms,year[,album_art] becomes a song. */
  public static void scan(File library) throws IOException {
    Application app = RuntimeEnvironment.getApplication();
    try (BufferedReader in = new BufferedReader(new FileReader(library))) {
      String line;
      while ((line = in.readLine()) != null) {
        String[] f = line.split(",", -1);
        if (line.trim().isEmpty() || f[0].equals("path")) {
          continue;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, f[0]);
        values.put(MediaStore.Audio.Media.TITLE, f[1]);
        values.put(MediaStore.Audio.Media.ARTIST, f[2]);
        values.put(MediaStore.Audio.Media.ALBUM, f[3]);
        values.put("genre", f[4]);
        values.put(MediaStore.Audio.Media.DURATION, Long.parseLong(f[5]));
        values.put(MediaStore.Audio.Media.YEAR, f[6]);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        if (f.length > 7 && !f[7].isEmpty()) {
          values.put(MediaStore.Audio.Albums.ALBUM_ART, f[7]);
        }
        Uri uri = app.getContentResolver()
            .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
            new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[5]), 0));
      }
    }
  }

  /** Opens the launcher with storage access granted and returns the main screen it starts. */
  public static MusicPlayerActivity start() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Activity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    return open(shadowOf(launcher).getNextStartedActivity());
  }

  /** Opens the MusicPlayerActivity that an intent asks for. */
  public static MusicPlayerActivity open(Intent intent) {
    MusicPlayerActivity activity =
        Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }
}
