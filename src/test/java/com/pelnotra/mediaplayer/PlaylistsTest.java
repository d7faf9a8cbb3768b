/*
 * Checks the playlists tab and the playlist menus against MediaStore under Robolectric. Playlists
 * are seeded straight into the resolver as another app would make them, then a screen is started.
 * Each test drives taps, long-press menus and dialogs, then reads back both the list rows and the
 * stored members. Each test loads the library itself before starting a screen.
 */
package com.pelnotra.mediaplayer;

import static com.pelnotra.mediaplayer.Screens.answer;
import static com.pelnotra.mediaplayer.Screens.heading;
import static com.pelnotra.mediaplayer.Screens.idle;
import static com.pelnotra.mediaplayer.Screens.names;
import static com.pelnotra.mediaplayer.Screens.opened;
import static com.pelnotra.mediaplayer.Screens.songs;
import static com.pelnotra.mediaplayer.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

  private static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  /** A playlist made by another app, holding the songs with these ids. */
  static long playlist(String name, long... audioIds) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Playlists.NAME, name);
    // The insert returns the new playlist's uri. Its last path segment is the id the members are
    // filed under.
    long id = Long.parseLong(resolver()
        .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    for (int i = 0; i < audioIds.length; i++) {
      ContentValues member = new ContentValues();
      member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioIds[i]);
      // Play order starts at 1 and follows the order of the arguments.
      member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + 1);
      resolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
    }
    return id;
  }

  private static List<Long> members(long playlistId) {
    List<Long> ids = new ArrayList<>();
    // Reads the member rows in the order the resolver returns them, since no sort order is given.
    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    try (android.database.Cursor c = resolver().query(uri,
        new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null)) {
      while (c.moveToNext()) {
        ids.add(c.getLong(0));
      }
    }
    return ids;
  }

  private static ListView playlists(MusicPlayerActivity activity) {
    // Tab 1 holds the playlists list. Selecting it through Screens.tab also idles the looper.
    return tab(activity, 1).getView().findViewById(R.id.list_playlist);
  }

  private static AlertDialog prompt(String title, String text) {
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // Checks the dialog's prompt text, then types the answer. The caller still has to press a
    // button.
    assertEquals(title, ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
    ((EditText) dialog.findViewById(R.id.userInput)).setText(text);
    return dialog;
  }

  @Test
  public void playlistsTabListsThePlaylistsByName() throws Exception {
    Phone.setUp(Phone.library());
    playlist("Road Trip");
    playlist("Evening");
    // Expected in insertion order, Road Trip before Evening, not sorted by name.
    assertEquals(Arrays.asList("Road Trip", "Evening"), names(playlists(Phone.start())));
  }

  @Test
  public void addButtonCreatesAPlaylist() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    // The list is taken before the dialog, so the check below proves it is refreshed in place.
    ListView list = playlists(activity);
    activity.findViewById(R.id.btnAddPlaylist).performClick();
    prompt("Create Playlist", "Workout");
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Arrays.asList("Workout"), names(list));
  }

  @Test
  public void longPressRenamesAndDeletesAfterYes() throws Exception {
    Phone.setUp(Phone.library());
    playlist("Road Trip");
    playlist("Evening");
    ListView list = playlists(Phone.start());
    Screens.longPress(list, 0);
    Screens.pick("Rename");
    AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // The rename box starts with the current name.
    assertEquals("Road Trip",
        ((EditText) rename.findViewById(R.id.userInput)).getText().toString());
    prompt("Rename Playlist", "Long Drive");
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Arrays.asList("Long Drive", "Evening"), names(list));

    Screens.longPress(list, 1);
    Screens.pick("Delete");
    assertEquals("Are you sure you want to delete Evening",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    answer(DialogInterface.BUTTON_NEGATIVE);
    // Answering no keeps both rows.
    assertEquals(2, list.getAdapter().getCount());
    Screens.longPress(list, 1);
    Screens.pick("Delete");
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Arrays.asList("Long Drive"), names(list));
    // A fresh screen reads the playlists again, so the rename and delete were stored, not only
    // shown.
    assertEquals(Arrays.asList("Long Drive"), names(playlists(Phone.start())));
  }

  @Test
  public void tapOpensThePlaylistsSongs() throws Exception {
    Phone.setUp(Phone.library());
    playlist("Evening", 7, 1);
    MusicPlayerActivity activity = Phone.start();
    Screens.tap(playlists(activity), 0);
    MusicPlayerActivity opened = opened(activity);
    assertEquals("Playlist: Evening", heading(opened));
    ListView songs = songs(opened);
    // Members were added as ids 7 then 1, and the remove test below shows Morning Tide is id 1. So
    // these rows are not in play order.
    assertEquals(Arrays.asList("Morning Tide", "Slow Rivers"), names(songs));
  }

  @Test
  public void songsLongPressAddsTheSongToTheChosenPlaylist() throws Exception {
    Phone.setUp(Phone.library());
    playlist("Road Trip");
    long evening = playlist("Evening", 1);
    ListView songs = songs(Phone.start());
    Screens.longPress(songs, 0);
    Screens.pick("Add To Playlist");
    AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
    // The chooser lists both playlists. Item 1 is the second, which the tab test shows as Evening.
    assertEquals(2, choose.getListView().getAdapter().getCount());
    shadowOf(choose).clickOnItem(1);
    idle();
    // The long-pressed song, audio id 8, is appended after the existing member 1.
    assertEquals(Arrays.asList(1L, 8L), members(evening));
  }

  @Test
  public void playlistLongPressRemovesTheSong() throws Exception {
    Phone.setUp(Phone.library());
    long evening = playlist("Evening", 7, 1);
    MusicPlayerActivity activity = Phone.start();
    Screens.tap(playlists(activity), 0);
    ListView songs = songs(opened(activity));
    Screens.longPress(songs, 1);
    Screens.pick("Remove From Playlist");
    // Removing row 1 leaves Morning Tide on screen and audio id 1 in the store, so the removed row
    // was id 7.
    assertEquals(Arrays.asList("Morning Tide"), names(songs));
    assertEquals(Arrays.asList(1L), members(evening));
  }
}
