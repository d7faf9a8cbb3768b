package com.pelnotra.mediaplayer;

import static com.pelnotra.mediaplayer.Screens.heading;
import static com.pelnotra.mediaplayer.Screens.idle;
import static com.pelnotra.mediaplayer.Screens.names;
import static com.pelnotra.mediaplayer.Screens.opened;
import static com.pelnotra.mediaplayer.Screens.songs;
import static com.pelnotra.mediaplayer.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StartRunner.rows;

import android.app.AlertDialog;
import android.database.Cursor;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.activities.SettingsFragment;
import com.pelnotra.mediaplayer.helper.Utilities;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.MediaStoreProvider;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

  /**
   * Absolute path of a drawable in the source tree, given as the optional eighth library field
   * (album art) so the provider's openFile can serve a real image file; it is resolved against the
   * working directory, so these tests must run from the project root.
   */
  private static final String ART = new File("src/main/res/drawable/blue.png").getAbsolutePath();

  @Test
  public void songsTabListsTheLibraryWithNameArtistAndDuration() throws Exception {
    Phone.setUp(Phone.library());
    ListView list = songs(Phone.start());
    // Row 0 is that row's text views joined by " | " (name, artist, duration), and 04:49 is the
    // minutes:seconds form of the song's length from the library file.
    assertEquals(8, list.getAdapter().getCount());
    assertEquals("Blue Hour | Ada Marsh | 04:49", rows(list).get(0));
  }

  @Test
  public void durationFilterHidesSongsUpToItsBound() throws Exception {
    // Fields are path,title,artist,album,genre,duration_ms,year, so "Exact" lasts exactly 20000 ms
    // and "Longer" lasts 20001 ms.
    Phone.setUp(Screens.library("/storage/emulated/0/Music/a.mp3,Exact,X,A,Pop,20000,2000",
        "/storage/emulated/0/Music/b.mp3,Longer,X,A,Pop,20001,2000"));
    Screens.prefs().edit().putLong(SettingsFragment.DURATION_FILTER, 20000).commit();
    // With the bound at 20000, the song equal to the bound is dropped and only the one above it
    // stays.
    assertEquals(Arrays.asList("Longer"), names(songs(Phone.start())));
  }

  @Test
  public void songsFollowTheSavedSortingOptionAndOrder() throws Exception {
    Phone.setUp(Screens.library("/storage/emulated/0/Music/a.mp3,Alpha,Zed,A,Pop,90000,2000",
        "/storage/emulated/0/Music/b.mp3,Beta,Amy,A,Pop,30000,2001",
        "/storage/emulated/0/Music/c.mp3,Gamma,Max,A,Pop,60000,1999"));
    Screens.prefs().edit().putString(SettingsFragment.SORTING_OPTION, "duration")
        .putString(SettingsFragment.SORTING_ORDER, "DESC").commit();
    // Durations 90000, 60000 and 30000 in descending order give Alpha, Gamma, Beta.
    assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), names(songs(Phone.start())));
    Screens.prefs().edit().putString(SettingsFragment.SORTING_OPTION, "artist")
        .putString(SettingsFragment.SORTING_ORDER, "ASC").commit();
    // Ascending by artist gives Amy, Max, Zed, that is Beta, Gamma, Alpha, which shows that a
    // fresh start picks up the changed preference.
    assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(songs(Phone.start())));
  }

  @Test
  public void albumArtShowsWhenOnAndNotWhenOff() throws Exception {
    Phone.setUp(Screens.library("/storage/emulated/0/Music/a.mp3,Alpha,Zed,A,Pop,90000,2000," + ART));
    ListView list = songs(Phone.start());
    ImageView art = list.getAdapter().getView(0, null, list).findViewById(R.id.image_album_art);
    // The art is not yet set right after getView, so the loop polls up to 100 times with 20 ms
    // sleeps (about 2 s) and idles the main looper between tries so that posted work can reach the
    // view.
    for (int i = 0; i < 100 && bitmap(art) == null; i++) {
      Thread.sleep(20);
      idle();
    }
    assertNotNull(bitmap(art));
    // Turning the setting off needs a new start; the row's image view is then GONE and holds no
    // drawable.
    Screens.prefs().edit().putBoolean(SettingsFragment.SHOW_ALBUM_ART, false).commit();
    list = songs(Phone.start());
    art = list.getAdapter().getView(0, null, list).findViewById(R.id.image_album_art);
    assertEquals(View.GONE, art.getVisibility());
    assertNull(art.getDrawable());
  }

  /**
   * Gives null when the view has no drawable or one that is not a BitmapDrawable, which keeps the
   * poll loop waiting.
   */
  private static Bitmap bitmap(ImageView art) {
    return art.getDrawable() instanceof BitmapDrawable
        ? ((BitmapDrawable) art.getDrawable()).getBitmap() : null;
  }

  @Test
  public void searchKeepsMatchingNamesAndCloseShowsAllAgain() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    ListView list = songs(activity);
    activity.findViewById(R.id.btnSearch).performClick();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.userInput)).setText("NIGHT");
    Screens.answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Arrays.asList("Night Circuit", "Night Circuit Dub"), names(list));
    // Closing the search restores all 8 rows in the same ListView and shows the search button
    // again.
    activity.findViewById(R.id.btnSearchClose).performClick();
    assertEquals(8, list.getAdapter().getCount());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSearch).getVisibility());
  }

  @Test
  public void albumsTabOpensTheAlbumsSongs() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    // Tab index 3 is Albums in the tab order that StartTest checks.
    ListView albums = tab(activity, 3).getView().findViewById(R.id.list_albums);
    assertEquals(Arrays.asList("Harbor Lights | total tracks: 3", "Neon Avenue | total tracks: 3",
        "Quiet Water | total tracks: 3"), rows(albums));
    Screens.tap(albums, 0);
    // Tapping a row starts a new MusicPlayerActivity, and opened returns that screen so its
    // heading and song list can be read.
    MusicPlayerActivity album = opened(activity);
    assertEquals("Album: Harbor Lights", heading(album));
    assertEquals(Arrays.asList("Morning Tide", "Salt and Rope", "Lantern Row"), names(songs(album)));
    // "List all songs" opens yet another screen, which holds the whole library of 8 songs.
    album.findViewById(R.id.txt_list_all_songs).performClick();
    assertEquals(8, songs(opened(album)).getAdapter().getCount());
  }

  @Test
  public void artistsTabOpensTheArtistsSongs() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    // Tab index 2 is Artists.
    ListView artists = tab(activity, 2).getView().findViewById(R.id.list_artists);
    assertEquals("Ada Marsh | total tracks: 3", rows(artists).get(0));
    Screens.tap(artists, 0);
    MusicPlayerActivity artist = opened(activity);
    assertEquals("Artist: Ada Marsh", heading(artist));
    assertEquals(Arrays.asList("Blue Hour", "Slow Rivers"), names(songs(artist)));
  }

  @Test
  public void genresTabOpensTheGenresSongs() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    // Tab index 4 is Genres; row 1 is Electronic, so tapping index 1 opens that genre.
    ListView genres = tab(activity, 4).getView().findViewById(R.id.list_genres);
    assertEquals(Arrays.asList("Folk", "Electronic", "Jazz"), names(genres));
    Screens.tap(genres, 1);
    MusicPlayerActivity genre = opened(activity);
    assertEquals("Genre: Electronic", heading(genre));
    assertEquals(Arrays.asList("Night Circuit", "Night Circuit Dub", "Static Bloom"),
        names(songs(genre)));
  }

  /** The phone's media library, keeping each cursor that it hands out. */
  public static class KeptCursors extends MediaStoreProvider {
    /**
     * Static, so it keeps cursors across tests; the test that reads it clears it first.
     */
    static final List<Cursor> GIVEN = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
      Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
      // The cursor is recorded before it is returned, so the test can later check it no matter who
      // was meant to close it.
      GIVEN.add(cursor);
      return cursor;
    }
  }

  @Test
  public void everyListClosesTheCursorsItReads() throws Exception {
    Phone.setUp(Phone.library());
    KeptCursors.GIVEN.clear();
    // Registering KeptCursors under "media" replaces the provider that Phone.setUp installed, so
    // the library has to be scanned again into the new empty one.
    Robolectric.buildContentProvider(KeptCursors.class).create("media");
    Phone.scan(Phone.library());
    PlaylistsTest.playlist("Evening", 1);
    MusicPlayerActivity activity = Phone.start();
    // Pairs of {tab index, list view id} for Albums, Artists, Genres and Playlists, each tapped at
    // row 0.
    int[][] tabs = {{3, R.id.list_albums}, {2, R.id.list_artists}, {4, R.id.list_genres},
        {1, R.id.list_playlist}};
    for (int[] list : tabs) {
      Screens.tap(tab(activity, list[0]).getView().<ListView>findViewById(list[1]), 0);
      // A non-empty song list shows that the provider was really queried before its cursors are
      // checked.
      assertTrue(songs(opened(activity)).getAdapter().getCount() > 0);
    }
    // Every cursor handed out while the lists and opened screens were built must already be
    // closed; the index in the message names the one that is still open.
    for (int i = 0; i < KeptCursors.GIVEN.size(); i++) {
      assertTrue("cursor " + i, KeptCursors.GIVEN.get(i).isClosed());
    }
  }

  @Test
  public void durationsFormatAsMinutesHoursOrZeroForNegative() {
    // 65000 ms is 1 min 5 s, giving "01:05"; 3725000 ms is 1 h 2 min 5 s, giving "01:02:05"; a
    // negative length gives "0".
    assertEquals("01:05", Utilities.getDuration(65000));
    assertEquals("01:02:05", Utilities.getDuration(3725000));
    assertEquals("0", Utilities.getDuration(-1));
  }
}
