/*
 * Checks the settings tab under Robolectric. Each test clicks its radio buttons, dialogs and share
 * buttons, then reads the stored preferences and the screen at once. For several settings it also
 * checks a second screen started afterwards. Before each test the library is loaded, a screen is
 * started, and tab 6, the settings page, is taken as the view the clicks go to.
 */
package com.pelnotra.mediaplayer;

import static com.pelnotra.mediaplayer.Screens.idle;
import static com.pelnotra.mediaplayer.Screens.prefs;
import static com.pelnotra.mediaplayer.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import androidx.viewpager.widget.ViewPager;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.activities.SettingsFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  private MusicPlayerActivity activity;
  private View settings;

  @Before
  public void start() throws Exception {
    Phone.setUp(Phone.library());
    activity = Phone.start();
    settings = tab(activity, 6).getView();
  }

  private void click(int id) {
    settings.findViewById(id).performClick();
    idle();
  }

  private int background() {
    // Reads which drawable resource the main layout's background was built from, so themes are
    // compared by resource id.
    return shadowOf(activity.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId();
  }

  private static void inDialog(int id) {
    // Clicks inside the dialog shown last, such as the sorting or startup picker.
    ShadowDialog.getLatestDialog().findViewById(id).performClick();
    idle();
  }

  @Test
  public void themeAppliesAtOnceAndCustomIsOnlySaved() {
    // The tech theme is checked before anything is chosen.
    assertTrue(((RadioButton) settings.findViewById(R.id.theme_tech)).isChecked());
    click(R.id.theme_purple);
    assertEquals(R.drawable.purple, background());
    assertEquals("purple", prefs().getString(SettingsFragment.MY_THEME, null));
    click(R.id.theme_custom);
    assertEquals("custom", prefs().getString(SettingsFragment.MY_THEME, null));
    // Custom only stores its name: the background stays purple.
    assertEquals(R.drawable.purple, background());
  }

  @Test
  public void borderAlbumArtSearchAndDurationAreSavedAndFollowedNextTime() {
    click(R.id.border_no);
    assertEquals(View.GONE, activity.findViewById(R.id.line).getVisibility());
    // Default true, so a missing key fails as well as a true one.
    assertFalse(prefs().getBoolean(SettingsFragment.MENU_BORDER, true));
    click(R.id.show_album_art_no);
    click(R.id.search_no);
    EditText duration = settings.findViewById(R.id.txt_duration);
    assertEquals("15", duration.getText().toString());
    duration.setText("200");
    // Typing 200 stores 200 s as 200000 ms. Clearing the box afterwards leaves that value stored.
    duration.setText("");
    assertEquals(200000, prefs().getLong(SettingsFragment.DURATION_FILTER, 0));

    // A second screen must start with the saved choices applied.
    MusicPlayerActivity next = Phone.start();
    assertEquals(View.GONE, next.findViewById(R.id.line).getVisibility());
    View songs = tab(next, 0).getView();
    assertEquals(View.GONE, songs.findViewById(R.id.btnSearch).getVisibility());
    ListView list = songs.findViewById(R.id.list_songs);
    // Only the six songs longer than 200 s are left, drawn without album art.
    assertEquals(6, list.getAdapter().getCount());
    assertEquals(View.GONE, list.getAdapter().getView(0, null, list)
        .findViewById(R.id.image_album_art).getVisibility());
    View reopened = tab(next, 6).getView();
    assertTrue(((RadioButton) reopened.findViewById(R.id.border_no)).isChecked());
    assertTrue(((RadioButton) reopened.findViewById(R.id.show_album_art_no)).isChecked());
    assertTrue(((RadioButton) reopened.findViewById(R.id.search_no)).isChecked());
  }

  @Test
  public void sortingSavesOnOkAndCancelKeepsIt() {
    click(R.id.btnSorting);
    inDialog(R.id.sorting_year);
    inDialog(R.id.chkSortingOrder);
    inDialog(R.id.btnCancel);
    // Default title here, so a cancel that stores nothing passes as well as one that stores title.
    assertEquals("title", prefs().getString(SettingsFragment.SORTING_OPTION, "title"));
    click(R.id.btnSorting);
    inDialog(R.id.sorting_year);
    inDialog(R.id.chkSortingOrder);
    inDialog(R.id.btnOK);
    assertEquals("year", prefs().getString(SettingsFragment.SORTING_OPTION, null));
    // Ticking the order box stores DESC alongside year.
    assertEquals("DESC", prefs().getString(SettingsFragment.SORTING_ORDER, null));
    click(R.id.btnSorting);
    // Reopening the sorting dialog shows the saved choice.
    assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.sorting_year))
        .isChecked());
  }

  @Test
  public void startupPageIsWhereTheNextStartOpens() {
    click(R.id.btnStartup);
    inDialog(R.id.startup_albums);
    inDialog(R.id.btnOK);
    // The albums choice is stored as page index 3, and the next start opens the pager on that
    // page.
    assertEquals(3, prefs().getInt(SettingsFragment.PAGE_INDEX, 0));
    assertEquals(3, ((ViewPager) Phone.start().findViewById(R.id.pager)).getCurrentItem());
  }

  @Test
  public void shareOpensAChooserAndMissingAppsAreSaid() {
    click(R.id.btnShare);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The shared text ends with this app's package id.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.pelnotra.mediaplayer"));

    // The phone has one app that shares text: a mail app, neither Facebook nor Twitter.
    ResolveInfo mail = new ResolveInfo();
    mail.activityInfo = new android.content.pm.ActivityInfo();
    mail.activityInfo.packageName = "org.example.mail";
    mail.activityInfo.name = "org.example.mail.Compose";
    // Registers it for plain-text sends, so each of the two social share buttons finds no app of
    // its own and shows a not-installed toast.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    click(R.id.btnShareFacebook);
    assertEquals("Facebook app is not installed on your device", ShadowToast.getTextOfLatestToast());
    click(R.id.btnShareTwitter);
    assertEquals("Twitter app is not installed on your device", ShadowToast.getTextOfLatestToast());

    // The two follow buttons open web pages by their links.
    click(R.id.btnFbLike);
    assertEquals("https://www.facebook.com/exampleplayerpage",
        shadowOf(activity).getNextStartedActivity().getDataString());
    click(R.id.btnTwitter);
    assertEquals("https://twitter.com/exampleplayerpage",
        shadowOf(activity).getNextStartedActivity().getDataString());
    click(R.id.btnLatitudeLongitude);
    // This button opens another app's store page, checked by the package id at the end.
    assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
        .endsWith("id=com.mylocation.latitudelongitude"));
  }
}
