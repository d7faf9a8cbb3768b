/*
 * Hosts the app's main tabbed screen: it applies the saved theme and menu border, sets up seven
 * tabs backed by a PagerAdapter, and restores the saved tab. Preferences are read once in
 * onCreate, where a usage counter is incremented on every creation and only a stored value of 0
 * brings up the theme picker dialog. The tab strip and the pager are kept in step by a listener in
 * each direction. changeToFolder lets other screens send a folder to the fragment at position 0,
 * or start a new instance of this activity when that fragment is not available.
 */
package com.pelnotra.mediaplayer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.adapters.PagerAdapter;
import com.pelnotra.mediaplayer.helper.AppRater;

public class MusicPlayerActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Set after a back press; isBackButtonPressed clears it when this activity is the root of its
     * task.
     */
    private boolean isBackButtonPressed;
    private ShareActionProvider provider;
    private boolean isFirstStartup;
    /**
     * Intent extra key; a missing extra reads as true, as when the activity is started with no
     * extras.
     */
    public static final String IS_FIRST_STARTUP = "com.pelnotra.mediaplayer.first_startup";
    private RelativeLayout layout;
    private View border;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        layout = findViewById(R.id.main_layout);
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        border = findViewById(R.id.line);
        String theme = sp.getString("com.pelnotra.mediaplayer.my_theme", getResources().getString(R.string.default_theme));
        String themeColor = sp.getString("com.pelnotra.mediaplayer.theme_color", getResources().getString(R.string.default_color));
        Boolean menuBorder = sp.getBoolean("com.pelnotra.mediaplayer.menu_border", true);
        int pageIndex = sp.getInt("com.pelnotra.mediaplayer.page_index", 0);
        int countUsage = sp.getInt("com.pelnotra.mediaplayer.count_usage", 0);
        Boolean likeApp = sp.getBoolean("com.pelnotra.mediaplayer.like_app", true);

        // FoldersFragment and changeToFolder both pass false here explicitly.
        isFirstStartup = getIntent().getBooleanExtra(IS_FIRST_STARTUP, true);

        // The rating helper runs only while the like_app preference is true, which is its default.
        if (likeApp) {
            AppRater.app_launched(this);
        }

        // On the very first launch let the user pick a theme
        if (countUsage == 0) {
            // Both buttons only dismiss the dialog. A theme is applied and saved as soon as a
            // radio button changes, so skipping keeps whatever was picked, or the defaults if
            // nothing was.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_select_color);
            dialog.setTitle("Please select a theme");
            dialog.setCancelable(true);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
            Button btnSkip = (Button) dialog.findViewById(R.id.btnSkip);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            RadioGroup themeGroup = (RadioGroup) dialog.findViewById(R.id.rdo_themes);
            themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Falls back to red when the checked id matches none of the listed buttons.
                    String selectedTheme = "red";
                    if (i == R.id.theme_red) {
                        selectedTheme = "red";
                    } else if (i == R.id.theme_orange) {
                        selectedTheme = "orange";
                    } else if (i == R.id.theme_purple) {
                        selectedTheme = "purple";
                    } else if (i == R.id.theme_blue) {
                        selectedTheme = "blue";
                    } else if (i == R.id.theme_dark) {
                        selectedTheme = "dark";
                    } else if (i == R.id.theme_fall) {
                        selectedTheme = "fall";
                    } else if (i == R.id.theme_tech) {
                        selectedTheme = "tech";
                    } else if (i == R.id.theme_green) {
                        selectedTheme = "green";
                    }
                    if (!selectedTheme.equalsIgnoreCase("custom")) {
                        // Draws the choice at once with the default colour, and the lines below
                        // store it so later launches read it at startup.
                        setMyTheme(selectedTheme, getResources().getString(R.string.default_color));
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("com.pelnotra.mediaplayer.my_theme", selectedTheme);
                    editor.commit();
                }
            });

            dialog.show();
        }

        // Incremented on every creation, so after the first one the stored count is at least 1 and
        // the dialog condition above is false.
        countUsage++;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("com.pelnotra.mediaplayer.count_usage", countUsage);
        editor.commit();

        // Applies the stored theme; before any choice this is the default_theme resource with the
        // default_color resource.
        setMyTheme(theme, themeColor);
        setMenuBorder(menuBorder);
        isBackButtonPressed = false;

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Songs"));
        tabLayout.addTab(tabLayout.newTab().setText("Playlists"));
        tabLayout.addTab(tabLayout.newTab().setText("Artists"));
        tabLayout.addTab(tabLayout.newTab().setText("Albums"));
        tabLayout.addTab(tabLayout.newTab().setText("Genres"));
        tabLayout.addTab(tabLayout.newTab().setText("Folders"));
        tabLayout.addTab(tabLayout.newTab().setText("Settings"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager adapter is sized by the tab count, seven here, so tab positions and page
        // positions coincide.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Restores the saved page; with no saved value the first tab, Songs, is shown.
        tabLayout.setScrollPosition(pageIndex, 0f, true);
        viewPager.setCurrentItem(pageIndex);
    }

    public void setMyTheme(String theme, String themeColor) {

        Log.d("color", "no:" + themeColor.getClass().getName() + ":" + themeColor + ":");
        // Any theme other than "custom" names a drawable of the same name, so "blue" loads the
        // drawable blue; an out-of-memory error while loading it is swallowed and the background
        // stays as it was. A custom theme uses a colour string accepted by Color.parseColor, such
        // as "#RRGGBB".
        if (!theme.equalsIgnoreCase("custom")) {
            int identifier = getResources().getIdentifier(theme, "drawable", getPackageName());
            Drawable drawable;
            try {
                drawable = getResources().getDrawable(identifier);
                layout.setBackground(drawable);
            } catch (OutOfMemoryError oom) {
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(themeColor));
        }
    }

    public void setMenuBorder(boolean showBorder) {
        if (showBorder) {
            border.setVisibility(View.VISIBLE);
        } else {
            border.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The flag is set after the default back handling has run.
        isBackButtonPressed = true;
    }

    public boolean isBackButtonPressed() {
        // When this activity is the task root the flag is cleared before being returned, so the
        // result there is always false.
        if (this.isTaskRoot()) {
            isBackButtonPressed = false;
        }
        return isBackButtonPressed;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void changeToFolder(String currentFolder, String selectedSong, boolean includeSubfolder) {
        // Position 0 is the Songs tab; when the adapter supplies its fragment, the pager switches
        // there and that fragment loads the folder in place.
        MusicPlayerFragment fragment = (MusicPlayerFragment) adapter.getCurrentFragment(0);
        if (fragment != null) {
            tabLayout.setScrollPosition(0, 0f, true);
            viewPager.setCurrentItem(0);
            fragment.changeToFolder(currentFolder, selectedSong, includeSubfolder);
        } else {
            // Otherwise a new instance of this activity is started with the same extras
            // FoldersFragment sends, marked as not a first startup.
            Intent intent = new Intent(this, MusicPlayerActivity.class);
            intent.putExtra("com.pelnotra.mediaplayer.folder_path", currentFolder);
            intent.putExtra("com.pelnotra.mediaplayer.selected_song_path", selectedSong);
            intent.putExtra("com.pelnotra.mp3player.include_subfolder", includeSubfolder);
            intent.putExtra("com.pelnotra.mediaplayer.first_startup", false);
            startActivity(intent);
        }
    }
}
