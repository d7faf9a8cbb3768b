package com.pelnotra.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.Phone;
import standin.StartRunner;

/** What the tests read off the app's screens, and the small libraries they load. */
public class Screens {

  public static SharedPreferences prefs() {
    Context app = RuntimeEnvironment.getApplication();
    return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
  }

  /** A library file with the header and the given lines. */
  public static File library(String... lines) throws IOException {
    File file = File.createTempFile("library", ".csv");
    List<String> all = new ArrayList<>();
    all.add("path,title,artist,album,genre,duration_ms,year");
    all.addAll(Arrays.asList(lines));
    Files.write(file.toPath(), all);
    return file;
  }

  /** Selects a tab as a user would and returns the fragment it shows. */
  public static Fragment tab(MusicPlayerActivity activity, int position) {
    TabLayout tabs = activity.findViewById(R.id.tab_layout);
    tabs.getTabAt(position).select();
    idle();
    ViewPager pager = activity.findViewById(R.id.pager);
    return activity.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
  }

  /** The song list of a player screen. */
  public static ListView songs(MusicPlayerActivity activity) {
    return tab(activity, 0).getView().findViewById(R.id.list_songs);
  }

  /** Opens the player screen that a tap in this activity asked for. */
  public static MusicPlayerActivity opened(Activity from) {
    return Phone.open(shadowOf(from).getNextStartedActivity());
  }

  /** What the player screen says it shows, such as "Album: NAME". */
  public static String heading(MusicPlayerActivity activity) {
    return ((TextView) activity.findViewById(R.id.txt_current_directory)).getText().toString();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The first text of each row. */
  public static List<String> names(ListView list) {
    List<String> names = new ArrayList<>();
    for (String row : StartRunner.rows(list)) {
      names.add(row.split(" \\| ")[0]);
    }
    return names;
  }

  /** Taps a button of the dialog shown last. */
  public static void answer(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }

  /** Taps the item of the shown popup menu that carries this title. */
  public static void pick(String title) {
    WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
    String[] roots = windows.getViewRootNames();
    for (int i = roots.length - 1; i >= 0; i--) {
      View item = find(windows.getRootView(roots[i]), title);
      if (item != null) {
        item.performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no item " + title);
  }

  private static View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Taps a row of a list as a user would. */
  public static void tap(ListView list, int position) {
    list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    idle();
  }

  /** Long-presses a row of a list as a user would. */
  public static void longPress(ListView list, int position) {
    list.getOnItemLongClickListener()
        .onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
    idle();
  }
}
