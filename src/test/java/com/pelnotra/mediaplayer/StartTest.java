/*
 * Robolectric tests of app launch. PermissionActivity asks for write access to storage and starts
 * MusicPlayerActivity only after the grant. The main screen shows seven named tabs and opens on
 * the page index saved in preferences.
 */
package com.pelnotra.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.activities.PermissionActivity;
import com.pelnotra.mediaplayer.activities.SettingsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void grantedStorageOpensThePlayerAndDenialStartsNothing() throws Exception {
    Phone.setUp(Phone.library());
    PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
    // Drains any activity started during setup, so the assertNull below sees only what the denial
    // starts.
    shadowOf(asking).getNextStartedActivity();
    asking.onRequestPermissionsResult(1337, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertNull(shadowOf(asking).getNextStartedActivity());
    // The same request code is then answered with a grant, which must start the player.
    asking.onRequestPermissionsResult(1337, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(MusicPlayerActivity.class.getName(),
        shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void mainScreenShowsSevenTabsAndOpensOnTheSavedPage() throws Exception {
    Phone.setUp(Phone.library());
    // Page index 4 is Genres; both the tab layout and the pager must open on it.
    Screens.prefs().edit().putInt(SettingsFragment.PAGE_INDEX, 4).commit();
    MusicPlayerActivity activity = Phone.start();
    TabLayout tabs = activity.findViewById(R.id.tab_layout);
    String[] names = {"Songs", "Playlists", "Artists", "Albums", "Genres", "Folders", "Settings"};
    assertEquals(names.length, tabs.getTabCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], tabs.getTabAt(i).getText());
    }
    assertEquals(4, tabs.getSelectedTabPosition());
    assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
  }
}
