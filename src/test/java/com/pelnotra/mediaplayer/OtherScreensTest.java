/*
 * Robolectric tests of the screens outside the folder browser: the equalizer with its saved bands,
 * bass boost and on switch, the open source libraries text, the rate and feedback flow, the rate
 * prompt on launch, the upgrade button, the first-launch theme dialog and the crash report. Most
 * tests start the app through Phone, open the settings page at index 6 and click a button. Each
 * then follows the started intent into the next activity by building it with Robolectric.
 * Preferences read through Screens.prefs carry the state from one screen and launch to the next.
 */
package com.pelnotra.mediaplayer;

import static com.pelnotra.mediaplayer.Screens.answer;
import static com.pelnotra.mediaplayer.Screens.prefs;
import static com.pelnotra.mediaplayer.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pelnotra.mediaplayer.activities.CustomErrorActivity;
import com.pelnotra.mediaplayer.activities.EqualizerActivity;
import com.pelnotra.mediaplayer.activities.FeedbackActivity;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.activities.OpenSourceLibrariesActivity;
import com.pelnotra.mediaplayer.activities.SettingsFragment;
import com.pelnotra.mediaplayer.activities.UpgradeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

  /**
   * The crash report is started from the application, so its shadow is where that intent is found.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** Starts the screen that a click in this activity asked for. */
  private static <T extends Activity> T follow(Activity from, Class<T> type) {
    // Takes the intent the click queued; it must name the expected class before that activity is
    // built from it.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    // setup runs create, start and resume, so the views are ready to find.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static Intent chooserTarget(Activity from) {
    Intent chooser = shadowOf(from).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // Unwraps the chooser to the intent it offers, so tests check the message itself.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void equalizerAppliesSavesAndRestoresEachBand() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    // Index 6 is the settings page, which holds the equalizer button.
    tab(activity, 6).getView().findViewById(R.id.btnEqualizer).performClick();
    EqualizerActivity screen = follow(activity, EqualizerActivity.class);
    int[] sliders = {R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4, R.id.slider_5,
        R.id.slider_6, R.id.slider_7, R.id.slider_8};
    // The phone's equalizer has five bands.
    for (int i = 0; i < sliders.length; i++) {
      assertEquals(i < 5 ? View.VISIBLE : View.GONE, screen.findViewById(sliders[i]).getVisibility());
    }
    SeekBar first = screen.findViewById(R.id.slider_1);
    SeekBar second = screen.findViewById(R.id.slider_2);
    // setProgress fires the sliders' change listeners, which is how the band level reaches the
    // preferences checked below.
    first.setProgress(25);
    second.setProgress(100);
    // Read back from the equalizer's levels, each slider keeps the position it set.
    screen.updateSliders();
    assertEquals(25, first.getProgress());
    assertEquals(100, second.getProgress());
    assertEquals(25, prefs().getInt(SettingsFragment.BAND1, 0));
    ((SeekBar) screen.findViewById(R.id.bass_boost)).setProgress(40);
    assertEquals(40, prefs().getInt(SettingsFragment.BASS_BOOST, 0));
    ((CheckBox) screen.findViewById(R.id.enabled)).setChecked(true);
    assertTrue(prefs().getBoolean(SettingsFragment.IS_EQUALIZER, false));

    // A second instance built without an intent reads the saved values, showing that they outlast
    // the first screen.
    EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
    assertEquals(25, ((SeekBar) again.findViewById(R.id.slider_1)).getProgress());
    assertEquals(40, ((SeekBar) again.findViewById(R.id.bass_boost)).getProgress());
    assertTrue(((CheckBox) again.findViewById(R.id.enabled)).isChecked());
  }

  /** A phone whose bass boost can't be made: each of its effects answers with an error. */
  @Implements(BassBoost.class)
  public static class NoBassBoost extends ShadowAudioEffect {
    public NoBassBoost() {
      // Set in the constructor, so the error holds from the moment each BassBoost shadow is
      // created.
      setErrorCode(AudioEffect.ERROR_INVALID_OPERATION);
    }
  }

  @Test
  @Config(shadows = NoBassBoost.class)
  public void equalizerHidesTheBassBoostThatThePhoneLacks() throws Exception {
    EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
    assertEquals(View.GONE, screen.findViewById(R.id.bass_boost).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.txtBass).getVisibility());
    // The bands stay, so only bass boost depends on the failing effect.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.slider_1).getVisibility());
  }

  @Test
  public void openSourceLibrariesScreenNamesTheLibraries() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    tab(activity, 6).getView().findViewById(R.id.btnOpenSourceLibraries).performClick();
    // The first child of the screen's content view is the text; only one library name is checked.
    View text = ((android.view.ViewGroup) follow(activity, OpenSourceLibrariesActivity.class)
        .findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(((TextView) text).getText().toString().contains("AndroidX AppCompat"));
  }

  @Test
  public void rateAfterThreeUsesOpensTheMarketOrFeedback() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    View settings = tab(activity, 6).getView();
    // Hidden after one launch and shown after the third start, so the button depends on how many
    // times the app has started.
    assertEquals(View.GONE, settings.findViewById(R.id.btnRate).getVisibility());
    Phone.start();
    activity = Phone.start();
    settings = tab(activity, 6).getView();
    assertEquals(View.VISIBLE, settings.findViewById(R.id.btnRate).getVisibility());
    settings.findViewById(R.id.btnRate).performClick();
    assertEquals("Do you like this music player app?",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // Two positive answers, to the like question and then to what follows it, lead to the store
    // intent checked below.
    answer(DialogInterface.BUTTON_POSITIVE);
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals("market://details?id=com.pelnotra.mediaplayer",
        shadowOf(activity).getNextStartedActivity().getDataString());

    settings.findViewById(R.id.btnRate).performClick();
    // A negative answer takes the feedback path instead of the store.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(prefs().getBoolean(SettingsFragment.LIKE_APP, true));
    assertEquals(View.GONE, settings.findViewById(R.id.btnRate).getVisibility());
    assertEquals(View.GONE, settings.findViewById(R.id.txtRate).getVisibility());
    FeedbackActivity feedback = follow(activity, FeedbackActivity.class);
    ((EditText) feedback.findViewById(R.id.txtFeedback)).setText("More themes please");
    feedback.findViewById(R.id.btnSend).performClick();
    // The chooser's inner intent carries the typed text unchanged as its body.
    Intent mail = chooserTarget(feedback);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("More themes please", mail.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void ratePromptComesOnTheThirdLaunchAndLaterWaitsAgain() throws Exception {
    Phone.setUp(Phone.library());
    Phone.start();
    Phone.start();
    // Two launches are too few for the prompt; the third shows it.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    Phone.start();
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(prompt.isShowing());
    // Later resets AppRater's count to zero, so the fourth and fifth launches stay quiet and the
    // sixth prompts again.
    answer(DialogInterface.BUTTON_NEUTRAL);
    // Clears the remembered dialog so the null check below sees only new dialogs.
    ShadowAlertDialog.reset();
    Phone.start();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    Phone.start();
    MusicPlayerActivity third = Phone.start();
    // Rate sets the never-again flag, so the three launches after it show no prompt.
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals("market://details?id=com.pelnotra.mediaplayer",
        shadowOf(third).getNextStartedActivity().getDataString());
    ShadowAlertDialog.reset();
    Phone.start();
    Phone.start();
    Phone.start();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void upgradeOpensTheStoreListingOrSaysItCannot() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    tab(activity, 6).getView().findViewById(R.id.btnUpgrade).performClick();
    UpgradeActivity upgrade = follow(activity, UpgradeActivity.class);
    upgrade.findViewById(R.id.btnUpgrade).performClick();
    assertTrue(shadowOf(upgrade).getNextStartedActivity().getDataString()
        .startsWith("https://play.google.com/store/apps/details?id="));
    // With activity checks on, the store intent resolves to nothing and fails to start, and the
    // screen falls back to a toast.
    shadowOf(app).checkActivities(true);
    upgrade.findViewById(R.id.btnUpgrade).performClick();
    assertEquals("An error has occurred, sorry for the inconveniences.",
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void firstLaunchAsksForATheme() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // A theme choice applies at once, saved and set as the main layout's background, before OK is
    // pressed.
    dialog.findViewById(R.id.theme_green).performClick();
    assertEquals("green", prefs().getString(SettingsFragment.MY_THEME, null));
    assertEquals(R.drawable.green,
        shadowOf(activity.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId());
    dialog.findViewById(R.id.btnOK).performClick();
    assertFalse(dialog.isShowing());

    // Zeroing the usage count makes the next start act as a first launch, so the theme dialog
    // shows again.
    prefs().edit().putInt(SettingsFragment.COUNT_USAGE, 0).commit();
    Phone.start();
    Dialog second = ShadowDialog.getLatestDialog();
    second.findViewById(R.id.btnSkip).performClick();
    assertFalse(second.isShowing());
    ShadowDialog.reset();
    // The third launch would bring the rate prompt, a dialog too: answered No before.
    prefs().edit().putBoolean(SettingsFragment.LIKE_APP, false).commit();
    Phone.start();
    // With the count past the first launch and the rate prompt refused, the third start opens no
    // dialog.
    assertNull(ShadowDialog.getLatestDialog());
  }

  /** Crashes the started app and opens the error report that its handler asked for. */
  private CustomErrorActivity crashReport() {
    try {
      // Calls the app's installed handler directly rather than throwing, so the test thread keeps
      // running.
      Thread.getDefaultUncaughtExceptionHandler()
          .uncaughtException(Thread.currentThread(), new IllegalStateException("broken row"));
    } finally {
      // Cleared in finally so the app's handler does not carry over into later tests.
      Thread.setDefaultUncaughtExceptionHandler(null);
    }
    Intent report = shadowOf(app).getNextStartedActivity();
    assertEquals(CustomErrorActivity.class.getName(), report.getComponent().getClassName());
    CustomErrorActivity screen =
        Robolectric.buildActivity(CustomErrorActivity.class, report).setup().get();
    String shown = ((TextView) screen.findViewById(R.id.txtErrorReport)).getText().toString();
    assertTrue(shown.startsWith("java.lang.IllegalStateException: broken row"));
    // The report holds the stack trace, whose frames include this test class.
    assertTrue(shown.contains("OtherScreensTest"));
    return screen;
  }

  @Test
  public void crashShowsTheErrorReportToEmail() throws Exception {
    Phone.setUp(Phone.library());
    Phone.start();
    CustomErrorActivity screen = crashReport();
    String shown = ((TextView) screen.findViewById(R.id.txtErrorReport)).getText().toString();
    screen.findViewById(R.id.btnEmailReport).performClick();
    // The mail body is exactly the text on screen.
    assertEquals(shown, chooserTarget(screen).getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void errorReportShowsWithTheCustomThemeSaved() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    // The custom theme is picked from settings before the crash, so the report screen has to apply
    // it.
    tab(activity, 6).getView().findViewById(R.id.theme_custom).performClick();
    assertEquals("custom", prefs().getString(SettingsFragment.MY_THEME, null));
    CustomErrorActivity screen = crashReport();
    // A custom theme gives the report a plain ColorDrawable of the default_color string parsed as
    // a color, not a drawable resource.
    assertEquals(Color.parseColor(app.getString(R.string.default_color)),
        ((ColorDrawable) screen.findViewById(R.id.main_layout).getBackground()).getColor());
  }
}
