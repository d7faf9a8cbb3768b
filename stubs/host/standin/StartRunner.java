// The start runner: plays the phone and its owner (Phone), launches the app, and prints what the
// screen shows: the selected tab and the rows of its list. Run as
// `mvn -B -q test -Dtest=StartRunner [-Dlibrary=FILE]`.
package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartRunner {

  @Test
  public void start() throws Exception {
    Phone.setUp(Phone.library());
    MusicPlayerActivity activity = Phone.start();
    TabLayout tabs = activity.findViewById(R.id.tab_layout);
    System.out.println("Tab: " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    ViewPager pager = activity.findViewById(R.id.pager);
    ListView list = findList(activity.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem())
        .getView());
    if (list != null) {
      for (String row : rows(list)) {
        System.out.println("  " + row);
      }
    }
  }

  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      ListView list = findList(((ViewGroup) view).getChildAt(i));
      if (list != null) {
        return list;
      }
    }
    return null;
  }

  /** The rows of a list as they are drawn, each row's texts joined by " | ". */
  public static List<String> rows(ListView list) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      rows.add(texts(list.getAdapter().getView(i, null, list)));
    }
    return rows;
  }

  private static String texts(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    List<String> texts = new ArrayList<>();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      String text = texts(((ViewGroup) view).getChildAt(i));
      if (!text.isEmpty()) {
        texts.add(text);
      }
    }
    return String.join(" | ", texts);
  }
}
