/*
 * Drives the player screen and its MusicService under Robolectric and checks playback against the
 * shadow media player. Each test taps rows and buttons or fires notification, completion and
 * call-state events, then reads the player's state and the row it holds. Before each test the
 * library is loaded and the service obtained, then the screen is started and its song list is
 * taken from the first tab. The playing row is found by matching the player's data source against
 * each row's song uri, so every check on which song plays goes through that lookup. Most steps
 * idle the main looper so posted work finishes before asserting.
 */
package com.pelnotra.mediaplayer;

import static com.pelnotra.mediaplayer.Screens.idle;
import static com.pelnotra.mediaplayer.Screens.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.activities.MusicPlayerFragment;
import com.pelnotra.mediaplayer.activities.SettingsFragment;
import com.pelnotra.mediaplayer.services.MusicService;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private MusicService service;
  private MusicPlayerActivity activity;
  /**
   * Song list of the first tab. playing() and songUri() read its adapter, so after a delete they
   * see the shortened list.
   */
  private ListView songs;

  @Before
  public void start() throws Exception {
    // The service is kept so tests can read its player and call its lifecycle methods directly.
    service = Phone.setUp(Phone.library());
    activity = Phone.start();
    songs = Screens.songs(activity);
  }

  private ShadowMediaPlayer player() {
    // Looked up on every call, so the state read is that of whatever player the service holds at
    // that moment.
    return shadowOf(service.getMediaPlayer());
  }

  /** The uri of the song in this row. */
  private Uri songUri(int row) {
    return ((com.pelnotra.mediaplayer.models.Song) songs.getAdapter().getItem(row)).getSongUri();
  }

  /** The row of the song that the player holds. */
  private int playing() {
    // Each row uri is turned into the same DataSource form the shadow player records, so equal
    // songs compare equal. Returns -1 when no row matches, for example before any tap.
    for (int i = 0; i < songs.getAdapter().getCount(); i++) {
      if (DataSource.toDataSource(app, songUri(i)).equals(player().getDataSource())) {
        return i;
      }
    }
    return -1;
  }

  private void click(int id) {
    // Idling after the click lets posted work run before the caller asserts.
    activity.findViewById(id).performClick();
    idle();
  }

  @Test
  public void tapPlaysTheSongChecksItsRowAndShowsItInTheNotification() {
    Screens.tap(songs, 2);
    assertEquals(2, playing());
    assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    assertEquals(2, songs.getCheckedItemPosition());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPause).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.btnPlay).getVisibility());
    // Inflating the notification's content view against the app shows the title text a user would
    // see.
    Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
        .getNotification(MusicService.NOTIFICATION_ID);
    View shown = notification.contentView.apply(app, null);
    assertEquals("Morning Tide",
        ((TextView) shown.findViewById(R.id.notify_song_name)).getText().toString());
  }

  @Test
  public void pausePlayAndNextPreviousWrapAtBothEnds() {
    Screens.tap(songs, 0);
    click(R.id.btnPause);
    assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
    click(R.id.btnPlay);
    assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    // From row 0, previous wraps to the last row, 7, since the library has eight songs. Next from
    // 7 wraps back to 0.
    click(R.id.btnPrevious);
    assertEquals(7, playing());
    click(R.id.btnNext);
    assertEquals(0, playing());
    click(R.id.btnNext);
    assertEquals(1, playing());
  }

  @Test
  public void shuffleTogglesPersistsAndNeverRepeatsTheCurrentSong() {
    click(R.id.btnShuffle);
    assertEquals("Shuffle On", ((TextView) ShadowToast.getLatestToast().getView()
        .findViewById(R.id.toastText)).getText().toString());
    // Default false, so a missing key fails as well as a false one.
    assertTrue(Screens.prefs().getBoolean(SettingsFragment.IS_SHUFFLE, false));
    Screens.tap(songs, 0);
    // Thirty steps alternate next and previous. With shuffle on, each step must land on a row
    // other than the one before it.
    for (int i = 0; i < 30; i++) {
      int before = playing();
      click(i % 2 == 0 ? R.id.btnNext : R.id.btnPrevious);
      assertNotEquals(before, playing());
    }
    click(R.id.btnShuffle);
    assertEquals("Shuffle Off", ((TextView) ShadowToast.getLatestToast().getView()
        .findViewById(R.id.toastText)).getText().toString());
    // Default true here, so only an explicitly stored false passes.
    assertTrue(!Screens.prefs().getBoolean(SettingsFragment.IS_SHUFFLE, true));
  }

  @Test
  public void completionPlaysTheNextSongOrTheSameWithRepeat() {
    Screens.tap(songs, 3);
    // Completion is fired by hand through the shadow, and idling lets the service move on: row 3
    // advances to 4.
    player().invokeCompletionListener();
    idle();
    assertEquals(4, playing());
    click(R.id.btnRepeat);
    assertEquals("Repeat On", ((TextView) ShadowToast.getLatestToast().getView()
        .findViewById(R.id.toastText)).getText().toString());
    assertTrue(Screens.prefs().getBoolean(SettingsFragment.IS_REPEAT, false));
    // With repeat on, the same row 4 must restart rather than advance.
    player().invokeCompletionListener();
    idle();
    assertEquals(4, playing());
    assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
  }

  @Test
  public void seekBarSeeksAndProgressBroadcastShowsTheTimes() {
    Screens.tap(songs, 0);
    SeekBar seekBar = activity.findViewById(R.id.seekBar);
    // Calls the listener as if the user dragged to 60000 ms. The service must then report that
    // position.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
    idle();
    assertEquals(60000, service.getCurrentPos());
    // Advancing the clock by 1 s lets the progress updates run, so the bar moves past the seek
    // point.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertTrue(seekBar.getProgress() > 60000);
    // 289000 ms is 4 min 49 s, shown as 04:49. The 60000 ms seek point shows as 01:00.
    assertEquals(289000, seekBar.getMax());
    assertEquals("04:49", ((TextView) activity.findViewById(R.id.txtEnd)).getText().toString());
    assertEquals("01:00", ((TextView) activity.findViewById(R.id.txtStart)).getText().toString());
  }

  /** Taps a notification button: its pending intent is delivered to the service. */
  private void notificationButton(int requestCode, String action) throws Exception {
    // FLAG_NO_CREATE returns only a pending intent that already exists for this request code and
    // action. If the notification did not register exactly this pair, it returns null and the send
    // fails.
    PendingIntent pending = PendingIntent.getService(app, requestCode,
        new Intent(action, null, app, MusicService.class), PendingIntent.FLAG_NO_CREATE);
    pending.send();
    // The shadow only records the started service intent, so the test hands it to onStartCommand
    // itself.
    Intent delivered = shadowOf(app).getNextStartedService();
    assertEquals(action, delivered.getAction());
    service.onStartCommand(delivered, 0, 1);
    idle();
  }

  @Test
  public void notificationControlsReachTheService() throws Exception {
    Screens.tap(songs, 0);
    // Drops intents started earlier, so getNextStartedService returns the one the button sent.
    shadowOf(app).clearStartedServices();
    notificationButton(101, "com.pelnotra.mediaplayer.PAUSE");
    assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
    notificationButton(105, "com.pelnotra.mediaplayer.PLAY");
    assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    notificationButton(103, "com.pelnotra.mediaplayer.NEXT");
    assertEquals(1, playing());
    notificationButton(102, "com.pelnotra.mediaplayer.PREVIOUS");
    assertEquals(0, playing());
    // The screen unbinds while the service goes on: the notification still plays the next song.
    service.onUnbind(null);
    assertEquals(ShadowMediaPlayer.State.STOPPED, player().getState());
    notificationButton(103, "com.pelnotra.mediaplayer.NEXT");
    assertEquals(1, playing());
    assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
  }

  @Test
  public void songsThatCannotBeOpenedAreSkippedUntilNoneIsLeft() {
    for (int i = 0; i < songs.getAdapter().getCount(); i++) {
      // Every row's uri is made to throw on open, so no song can start.
      ShadowMediaPlayer.addException(DataSource.toDataSource(app, songUri(i)),
          new java.io.IOException("unreadable"));
    }
    Screens.tap(songs, 0);
    // The tap must come back without the player reaching STARTED.
    assertNotEquals(ShadowMediaPlayer.State.STARTED, player().getState());
  }

  @Test
  public void backFromASecondPlayerScreenUnbindsItAndTheMusicGoesOn() {
    Screens.tap(songs, 0);
    ActivityController<MusicPlayerActivity> album = Robolectric.buildActivity(
        MusicPlayerActivity.class, new Intent(app, MusicPlayerActivity.class)
            .putExtra(MusicPlayerFragment.ALBUM_NAME, "Harbor Lights")).setup();
    idle();
    // Marks the second screen as not the task root, as a screen opened over the first one is.
    shadowOf(album.get()).setIsTaskRoot(false);
    album.get().onBackPressed();
    album.pause().stop().destroy();
    // Only one connection is unbound after the second screen is destroyed, while the player stays
    // STARTED.
    assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
  }

  @Test
  public void ringingCallPausesAndIdleResumesOnlyWhatWasPlaying() {
    TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
    Screens.tap(songs, 0);
    // The shadow telephony manager passes the state to registered listeners. Ringing must pause
    // the playing song.
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
    idle();
    assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    idle();
    assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    // After a user pause, a ring followed by idle must leave the player paused: only a song paused
    // by the call is resumed.
    click(R.id.btnPause);
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
    shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    idle();
    assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
    // Once the service is gone, it listens to calls no more and its player is released.
    service.onDestroy();
    assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    assertEquals(ShadowMediaPlayer.State.END, player().getState());
  }

  @Test
  public void deleteRemovesTheSongFromMediaStoreListAndService() {
    Screens.longPress(songs, 0);
    Screens.pick("Delete");
    Screens.answer(DialogInterface.BUTTON_POSITIVE);
    // Row 0 was the song titled Blue Hour. After the delete the next title moves up and eight rows
    // become seven.
    assertEquals("Lantern Row", names(songs).get(0));
    assertEquals(7, songs.getAdapter().getCount());
    try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        null, MediaStore.Audio.Media.TITLE + "=?", new String[] {"Blue Hour"}, null)) {
      assertEquals(0, c.getCount());
    }
    // Tapping the new row 0 must play that row, so the service's song list shifted along with the
    // screen's.
    Screens.tap(songs, 0);
    assertEquals(0, playing());
  }

  @Test
  public void setAsRingtoneNeedsTheWriteSettingsGrant() {
    AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
    // MODE_ERRORED makes the write-settings check fail, so the app must ask the user for the grant
    // instead of setting the ringtone.
    shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
        app.getPackageName(), AppOpsManager.MODE_ERRORED);
    Screens.longPress(songs, 0);
    Screens.pick("Set As Ringtone");
    Intent asked = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
    // The request names this app's package, so the settings screen opens on its entry.
    assertEquals("package:com.pelnotra.mediaplayer", asked.getDataString());

    shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
        app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    Screens.longPress(songs, 0);
    Screens.pick("Set As Ringtone");
    // With the grant, the default ringtone uri must point at a MediaStore audio row whose DATA
    // path is the song's file.
    Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
    try (Cursor c = app.getContentResolver().query(ringtone,
        new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("/storage/emulated/0/Music/Blue Hour.mp3", c.getString(0));
    }
    // The ringtone is the song's own row, which stays in the library.
    assertEquals(songUri(0), ringtone);
  }
}
