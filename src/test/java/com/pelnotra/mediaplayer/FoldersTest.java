/*
 * Robolectric tests of the Folders tab. They cover browsing down from the storage root, the back
 * and show-all buttons, saving a default folder, the floating button that plays a folder with or
 * without its subfolders, and a song tap that opens the player on that folder. Each test scans the
 * library through Phone.setUp and opens the activity fresh, then drives the list by tapping rows
 * by name. Results are read from the lists, toasts, saved preferences and the media player's data
 * source.
 */
package com.pelnotra.mediaplayer;

import static com.pelnotra.mediaplayer.Screens.heading;
import static com.pelnotra.mediaplayer.Screens.names;
import static com.pelnotra.mediaplayer.Screens.opened;
import static com.pelnotra.mediaplayer.Screens.songs;
import static com.pelnotra.mediaplayer.Screens.tab;
import static com.pelnotra.mediaplayer.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.activities.SettingsFragment;
import com.pelnotra.mediaplayer.services.MusicService;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

  /**
   * The library's music folder, used to build paths and to check the saved default.
   */
  private static final String MUSIC = "/storage/emulated/0/Music";
  private MusicService service;
  private MusicPlayerActivity activity;
  private View folders;
  private ListView list;

  @Before
  public void start() throws Exception {
    service = Phone.setUp(Phone.library());
    // Kept apart from setup so a test can restart the activity and see what a fresh start shows.
    open();
  }

  private void open() {
    activity = Phone.start();
    // Index 5 of the pager is the folder browser page.
    folders = tab(activity, 5).getView();
    list = folders.findViewById(R.id.list_folders);
  }

  private void into(String... names) {
    for (String name : names) {
      // Looks up each row by its shown name just before tapping, since the list changes after
      // every tap.
      tap(list, names(list).indexOf(name));
    }
  }

  private int visibility(int id) {
    return folders.findViewById(id).getVisibility();
  }

  private void click(int id) {
    folders.findViewById(id).performClick();
    Screens.idle();
  }

  private String playing() {
    // The data source that Robolectric's shadow recorded for the player names what is playing.
    return shadowOf(service.getMediaPlayer()).getDataSource().toString();
  }

  @Test
  public void browsesFoldersFirstThenSongsAndBackUpToTheRoot() {
    assertEquals(Arrays.asList("emulated"), names(list));
    assertEquals(View.GONE, visibility(R.id.btnBack));
    assertEquals(View.GONE, visibility(R.id.btnDefaultFolder));
    assertEquals(View.GONE, visibility(R.id.btnSubFolder));
    into("emulated", "0");
    // The nine-second clip in Download is under the duration filter, so its folder is absent.
    assertEquals(Arrays.asList("Music"), names(list));
    into("Music");
    // Subfolders come first, then this folder's songs by file name with extension.
    assertEquals(Arrays.asList("Neon Avenue", "Harbor Lights", "Slow Rivers.mp3", "Blue Hour.mp3"),
        names(list));
    assertEquals(View.VISIBLE, visibility(R.id.btnBack));
    click(R.id.btnBack);
    assertEquals(Arrays.asList("Music"), names(list));
    click(R.id.btnShowAllFolders);
    assertEquals(Arrays.asList("Music"), names(list));
    // Back from Music returns to 0 and one more reaches the root, where Back hides again.
    click(R.id.btnBack);
    click(R.id.btnBack);
    assertEquals(Arrays.asList("emulated"), names(list));
    assertEquals(View.GONE, visibility(R.id.btnBack));
  }

  @Test
  public void defaultFolderIsWhereTheTabOpensNextTime() {
    into("emulated", "0", "Music");
    click(R.id.btnDefaultFolder);
    assertEquals("Default folder set", ShadowToast.getTextOfLatestToast());
    // The default is saved as the full folder path, and a restarted tab opens straight into it.
    assertEquals(MUSIC, Screens.prefs().getString(SettingsFragment.DEFAULT_FOLDER, null));
    open();
    assertEquals("Neon Avenue", names(list).get(0));
  }

  @Test
  public void floatingButtonPlaysTheFolderWithSubfoldersWhenIncluded() {
    into("emulated", "0", "Music", "Neon Avenue");
    folders.findViewById(R.id.fab).performClick();
    MusicPlayerActivity player = opened(activity);
    assertEquals("Folder", heading(player));
    // Without the subfolder setting, the song under Neon Avenue's subfolder is left out of what
    // plays.
    assertEquals(Arrays.asList("Night Circuit", "Static Bloom"), names(songs(player)));

    click(R.id.btnSubFolder);
    assertEquals("Music in subfolders will be included", ShadowToast.getTextOfLatestToast());
    assertTrue(Screens.prefs().getBoolean(SettingsFragment.INCLUDE_SUBFOLDER, false));
    folders.findViewById(R.id.fab).performClick();
    assertEquals(Arrays.asList("Night Circuit", "Night Circuit Dub", "Static Bloom"),
        names(songs(opened(activity))));
    click(R.id.btnSubFolder);
    assertEquals("Music in subfolders will NOT be included", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aSiblingFolderWhoseNameStartsTheSameStaysOut() throws Exception {
    // Adds a folder whose path starts with the Neon Avenue path, so a match on the bare prefix
    // would wrongly pull in Encore.
    Phone.scan(Screens.library(
        MUSIC + "/Neon Avenue Live/Encore.mp3,Encore,Vera Lumen,Neon Avenue Live,Electronic,240000,2021"));
    into("emulated", "0", "Music", "Neon Avenue");
    // The browser lists this folder's songs in a different order from the player page.
    assertEquals(Arrays.asList("Remixes", "Static Bloom.mp3", "Night Circuit.mp3"), names(list));
    folders.findViewById(R.id.fab).performClick();
    assertEquals(Arrays.asList("Night Circuit", "Static Bloom"), names(songs(opened(activity))));
  }

  @Test
  public void tapOnASongOpensTheFolderAndPlaysIt() {
    into("emulated", "0", "Music", "Slow Rivers.mp3");
    MusicPlayerActivity player = opened(activity);
    assertEquals(Arrays.asList("Blue Hour", "Slow Rivers"), names(songs(player)));
    assertEquals(1, songs(player).getCheckedItemPosition());
    // The expected source is built from the checked song's uri the same way Robolectric records
    // it, so both strings share one format.
    assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
        ((com.pelnotra.mediaplayer.models.Song) songs(player).getAdapter().getItem(1))
            .getSongUri()).toString(), playing());
  }

  @Test
  public void changeToFolderSwitchesToTheSongsPageAndPlaysTheSong() {
    activity.changeToFolder(MUSIC, MUSIC + "/Slow Rivers.mp3", false);
    Screens.idle();
    // Page 0 is the songs page; in the full list Slow Rivers sits at position 6, the checked
    // position.
    assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    ListView songs = songs(activity);
    assertEquals(6, songs.getCheckedItemPosition());
    assertEquals("Slow Rivers", names(songs).get(6));
  }
}
