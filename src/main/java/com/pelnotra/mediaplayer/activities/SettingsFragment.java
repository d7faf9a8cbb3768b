/*
 * Builds the media player's settings screen. It inflates the settings layout and sets each control
 * from the shared preferences file named by preference_file_key. It then attaches listeners that
 * write each change straight back to that file with commit(). Most listeners use the captured
 * handle sp, and a few reopen the same file through getActivity(), so they all see the same stored
 * values. Each control is set to its stored state before its listener is attached, so setup itself
 * writes nothing. Sorting and the startup page are edited in dialogs that save only on OK, and the
 * other buttons launch activities, share intents or web and store pages.
 */
package com.pelnotra.mediaplayer.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a view reference or a constant key; all settings live in shared preferences, so
 * each new view rereads them.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * Shows the duration filter in whole seconds, while the stored preference is in milliseconds;
     * onCreateView converts in both directions.
     */
    private EditText txtDuration;
    private Button btnEqualizer;
    private Button btnOpenSourceLibraries;
    private Button btnSorting;
    private Button btnStartup;
    private ImageButton btnFbLike;
    private ImageButton btnTwitter;
    /**
     * Label that is shown and hidden together with btnRate. It is assigned after btnRate's
     * listener is set, but before the view is returned, so a click always finds it non-null.
     */
    private TextView txtRate;
    private ImageButton btnRate;
    private ImageButton btnShare;
    private ImageButton btnShareFacebook;
    private ImageButton btnShareTwitter;
    private ImageButton btnUpgrade;
    /**
     * Image version of the btnLatitude link; both open the same store listing with identical error
     * handling.
     */
    private ImageButton btnLatitudeLongitude;
    private Button btnLatitude;

    /**
     * Theme choice group. After setup exactly one of the nine buttons below is checked, with tech
     * as the fallback.
     */
    private RadioGroup rdpThemes;
    private RadioButton rdoRed;
    private RadioButton rdoPurple;
    private RadioButton rdoOrange;
    private RadioButton rdoBlue;
    private RadioButton rdoGreen;
    private RadioButton rdoDark;
    private RadioButton rdoFall;
    private RadioButton rdoTech;
    private RadioButton rdoCustom;
    /**
     * Yes/no pairs for menu border, album art and search button, each backed by one boolean
     * preference that defaults to true.
     */
    private RadioGroup rdpMenuBorder;
    private RadioButton rdoBorderYes;
    private RadioButton rdoBorderNo;
    private RadioGroup rdpShowAlbumArt;
    private RadioButton rdoAlbumArtYes;
    private RadioButton rdoAlbumArtNo;
    private RadioGroup rdpSearchButton;
    private RadioButton rdoSearchNo;
    private RadioButton rdoSearchYes;

    /**
     * Keys into the preference file opened with preference_file_key. The string itself is the
     * stored key, so changing one makes any value saved under the old string unreachable through
     * the new constant.
     */
    public static final String THEME_COLOR = "com.pelnotra.mediaplayer.theme_color";
    /**
     * Usage counter that is only read here; a count of three or more, together with LIKE_APP,
     * reveals the rate prompt.
     */
    public static final String COUNT_USAGE = "com.pelnotra.mediaplayer.count_usage";
    /**
     * Value is stored in milliseconds, but this screen edits it in whole seconds.
     */
    public static final String DURATION_FILTER = "com.pelnotra.mediaplayer.duration_filter";
    public static final String IS_REPEAT = "com.pelnotra.mp3player.is_repeat";
    public static final String INCLUDE_SUBFOLDER = "com.pelnotra.mp3player.include_subfolder";
    public static final String DEFAULT_FOLDER = "com.pelnotra.mp3player.default_folder";
    public static final String IS_SHUFFLE = "com.pelnotra.mediaplayer.is_shuffle";
    public static final String BAND1 = "com.pelnotra.mediaplayer.band1";
    public static final String BAND2 = "com.pelnotra.mediaplayer.band2";
    public static final String BAND3 = "com.pelnotra.mediaplayer.band3";
    public static final String BAND4 = "com.pelnotra.mediaplayer.band4";
    public static final String BAND5 = "com.pelnotra.mediaplayer.band5";
    public static final String IS_EQUALIZER = "com.pelnotra.mediaplayer.is_equalizer";
    public static final String BASS_BOOST = "com.pelnotra.mediaplayer.bass_boost";
    public static final String MENU_BORDER = "com.pelnotra.mediaplayer.menu_border";
    public static final String SHOW_ALBUM_ART = "com.pelnotra.mediaplayer.album_art";
    /**
     * Startup page stored as an index from 0 to 6, in the order songs, playlists, artists, albums,
     * genres, folders, settings.
     */
    public static final String PAGE_INDEX = "com.pelnotra.mediaplayer.page_index";
    /**
     * Set to false when the user answers NO to the like question; while it is false, the rate
     * prompt stays hidden.
     */
    public static final String LIKE_APP = "com.pelnotra.mediaplayer.like_app";
    /**
     * Holds ASC or DESC, as written by the sorting dialog.
     */
    public static final String SORTING_ORDER = "com.pelnotra.mediaplayer.sorting_order";
    /**
     * Holds a MediaStore audio column name, such as title or artist.
     */
    public static final String SORTING_OPTION = "com.pelnotra.mediaplayer.sorting_option";
    public static final String BAND6 = "com.pelnotra.mediaplayer.band6";
    public static final String BAND7 = "com.pelnotra.mediaplayer.band7";
    public static final String BAND8 = "com.pelnotra.mediaplayer.band8";
    public static final String SEARCH_BUTTON = "com.pelnotra.audioplayer.search_button";
    /**
     * Theme name string such as red or tech. The value custom is stored but never applied from
     * this screen.
     */
    public static final String MY_THEME = "com.pelnotra.mediaplayer.my_theme";

    /**
     * Inflates the layout and looks up the views, reads the preferences once into locals, sets the
     * controls, and then wires every listener. The order matters: listeners are attached after
     * seeding, and txtRate is looked up before the final visibility block.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        txtDuration = (EditText)rootView.findViewById(R.id.txt_duration);
        btnEqualizer = (Button)rootView.findViewById(R.id.btnEqualizer);
        btnUpgrade = (ImageButton)rootView.findViewById(R.id.btnUpgrade);

        rdpThemes = (RadioGroup)rootView.findViewById(R.id.rdo_themes);
        rdoRed = (RadioButton)rootView.findViewById(R.id.theme_red);
        rdoPurple = (RadioButton)rootView.findViewById(R.id.theme_purple);
        rdoOrange = (RadioButton)rootView.findViewById(R.id.theme_orange);
        rdoBlue = (RadioButton)rootView.findViewById(R.id.theme_blue);
        rdoGreen = (RadioButton)rootView.findViewById(R.id.theme_green);
        rdoDark = (RadioButton)rootView.findViewById(R.id.theme_dark);
        rdoFall = (RadioButton)rootView.findViewById(R.id.theme_fall);
        rdoTech = (RadioButton)rootView.findViewById(R.id.theme_tech);
        rdoCustom = (RadioButton)rootView.findViewById(R.id.theme_custom);

        rdpMenuBorder = (RadioGroup)rootView.findViewById(R.id.rdo_border);
        rdoBorderNo = (RadioButton)rootView.findViewById(R.id.border_no);
        rdoBorderYes = (RadioButton)rootView.findViewById(R.id.border_yes);

        rdpShowAlbumArt = (RadioGroup)rootView.findViewById(R.id.rdo_show_album_art);
        rdoAlbumArtYes = (RadioButton)rootView.findViewById(R.id.show_album_art_yes);
        rdoAlbumArtNo = (RadioButton)rootView.findViewById(R.id.show_album_art_no);

        rdpSearchButton = (RadioGroup)rootView.findViewById(R.id.rdo_search);
        rdoSearchNo = (RadioButton)rootView.findViewById(R.id.search_no);
        rdoSearchYes = (RadioButton)rootView.findViewById(R.id.search_yes);

        btnSorting = (Button)rootView.findViewById(R.id.btnSorting);
        btnStartup = (Button)rootView.findViewById(R.id.btnStartup);

        // Final so the anonymous listeners below can capture it. It is opened in private mode
        // under the resource key, and every read and write on this screen goes to this same file.
        final SharedPreferences sp = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        // Defaults when nothing is stored yet: 15000 ms for the duration, the default_theme
        // resource for the theme, and true for the border, search, album art and like flags.
        long durationValue = sp.getLong(DURATION_FILTER, 15000);
        String theme = sp.getString(MY_THEME,getResources().getString(R.string.default_theme));
        Boolean borderValue = sp.getBoolean(MENU_BORDER,true);
        Boolean searchValue = sp.getBoolean(SEARCH_BUTTON,true);
        Boolean albumValue = sp.getBoolean(SHOW_ALBUM_ART,true);
        Boolean likeValue = sp.getBoolean(LIKE_APP,true);

        // Maps the stored theme name to its radio button, comparing case-sensitively. Any name not
        // listed here checks tech.
        if(theme.equals("red")){
            rdoRed.setChecked(true);
        }else if(theme.equals("blue")){
            rdoBlue.setChecked(true);
        }else if(theme.equals("orange")){
            rdoOrange.setChecked(true);
        }else if(theme.equals("dark")){
            rdoDark.setChecked(true);
        }else if(theme.equals("green")){
            rdoGreen.setChecked(true);
        }else if(theme.equals("fall")){
            rdoFall.setChecked(true);
        }else if(theme.equals("tech")){
            rdoTech.setChecked(true);
        }else if(theme.equals("purple")){
            rdoPurple.setChecked(true);
        }else if(theme.equals("custom")){
            rdoCustom.setChecked(true);
        }else{
            rdoTech.setChecked(true);
        }

        // Attached only after the initial check above, so seeding the group neither applies a
        // theme nor writes one back.
        rdpThemes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int id){
                // Starts as red, so an id that matches none of the branches saves red.
                String theme = "red";

                if(id == R.id.theme_red){
                    theme = "red";
                }else if(id == R.id.theme_orange){
                    theme = "orange";
                }else if(id == R.id.theme_purple){
                    theme = "purple";
                }else if(id == R.id.theme_blue){
                    theme = "blue";
                }else if(id == R.id.theme_dark){
                    theme = "dark";
                }else if(id == R.id.theme_fall){
                    theme = "fall";
                }else if(id == R.id.theme_tech){
                    theme = "tech";
                }else if(id == R.id.theme_green){
                    theme = "green";
                }else if(id == R.id.theme_custom){
                    theme = "custom";
                }

                // Built-in themes are applied right away with the default_color resource, while
                // custom is only saved. The host activity must be MusicPlayerActivity, or the cast
                // throws ClassCastException.
                if(!theme.equalsIgnoreCase("custom")) {
                    ((MusicPlayerActivity) getActivity()).setMyTheme(theme,
                            getResources().getString(R.string.default_color));
                }
                // commit() writes synchronously on the UI thread and its boolean result is
                // ignored.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(MY_THEME, theme);
                editor.commit();
            }
        });

        // Set before the listener is attached, for the same reason as the theme group, so the
        // activity's setMenuBorder is not called during setup.
        if(borderValue){
            rdoBorderYes.setChecked(true);
        }else{
            rdoBorderNo.setChecked(true);
        }

        rdpMenuBorder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Stays false if the id matches neither button. The host must be
                // MusicPlayerActivity for the setMenuBorder call that follows.
                Boolean enabled = false;

                if (id == R.id.border_no) {
                    enabled = false;
                } else if (id == R.id.border_yes) {
                    enabled = true;
                }

                ((MusicPlayerActivity) getActivity()).setMenuBorder(enabled);
                // Reopens the same preference file instead of using sp; the stored values are the
                // same either way.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(MENU_BORDER, enabled);
                editor.commit();
            }
        });

        if(albumValue){
            rdoAlbumArtYes.setChecked(true);
        }else{
            rdoAlbumArtNo.setChecked(true);
        }

        rdpShowAlbumArt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Defaults to true for an unmatched id, unlike the border and search listeners,
                // which default to false.
                Boolean enabled = true;

                if (id == R.id.show_album_art_no) {
                    enabled = false;
                } else if (id == R.id.show_album_art_yes) {
                    enabled = true;
                }

                // Only saves the value; nothing in this fragment applies the album art choice
                // immediately.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(SHOW_ALBUM_ART,enabled);
                editor.commit();
            }
        });

        // Seeded before its listener for the same reason as the other groups.
        if(searchValue){
            rdoSearchYes.setChecked(true);
        }else{
            rdoSearchNo.setChecked(true);
        }

        rdpSearchButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                Boolean enabled = false;

                if (id == R.id.search_no) {
                    enabled = false;
                } else if (id == R.id.search_yes) {
                    enabled = true;
                }

                // As with album art, the search button choice is only saved and not applied from
                // here.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(SEARCH_BUTTON,enabled);
                editor.commit();
            }
        });

        // Stored milliseconds are shown as whole seconds using integer division. For example,
        // 15000 shows as 15, and 15999 also shows as 15.
        txtDuration.setText(String.valueOf(durationValue/1000));

        // Added after setText so that filling in the stored value does not trigger a write.
        txtDuration.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, as happens while the field is cleared before retyping, writes
                // nothing and keeps the last stored value. Otherwise the digits are read as
                // seconds, so typing 30 stores 30000. Each keystroke commits, so typing 45 stores
                // 4000 and then 45000.
                if(!s.toString().isEmpty()) {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putLong(DURATION_FILTER, Long.parseLong(s.toString()) * 1000);
                    editor.commit();
                }
            }
        });

        btnSorting.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // A new dialog is built on every click, so it always opens with the currently
                // stored values.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_select_sorting_options);
                dialog.setTitle("Select sorting option");
                dialog.setCancelable(true);

                // set up radiobutton
                final RadioButton rdoTitle = (RadioButton) dialog.findViewById(R.id.sorting_title);
                final RadioButton rdoArtist = (RadioButton) dialog.findViewById(R.id.sorting_artist);
                final RadioButton rdoAlbum = (RadioButton) dialog.findViewById(R.id.sorting_album);
                final RadioButton rdoDuration = (RadioButton) dialog.findViewById(R.id.sorting_duration);
                final RadioButton rdoDateAdded = (RadioButton) dialog.findViewById(R.id.sorting_added_date);
                final RadioButton rdoYear = (RadioButton) dialog.findViewById(R.id.sorting_year);

                final CheckBox chkSortingOrder = (CheckBox)dialog.findViewById(R.id.chkSortingOrder);

                // The default option, the literal title, matches MediaStore.Audio.Media.TITLE
                // case-insensitively. The default order comes from the default_sorting_order
                // resource.
                String sortType = sp.getString(SORTING_OPTION,"title");
                String sortOrder = sp.getString(SORTING_ORDER,getResources().
                        getString(R.string.default_sorting_order));

                // A checked box means descending order; any other stored order leaves the box
                // unchecked.
                if(sortOrder.equalsIgnoreCase("DESC")){
                    chkSortingOrder.setChecked(true);
                }

                // The comparison ignores case, and an unknown stored column falls back to the
                // title button.
                if(sortType.equalsIgnoreCase(MediaStore.Audio.Media.TITLE)){
                    rdoTitle.setChecked(true);
                }else if(sortType.equalsIgnoreCase(MediaStore.Audio.Media.ARTIST)) {
                    rdoArtist.setChecked(true);
                }else if(sortType.equalsIgnoreCase(MediaStore.Audio.Media.ALBUM)) {
                    rdoAlbum.setChecked(true);
                }else if(sortType.equalsIgnoreCase(MediaStore.Audio.Media.DURATION)) {
                    rdoDuration.setChecked(true);
                }else if(sortType.equalsIgnoreCase(MediaStore.Audio.Media.YEAR)) {
                    rdoYear.setChecked(true);
                }else if(sortType.equalsIgnoreCase(MediaStore.Audio.Media.DATE_ADDED)) {
                    rdoDateAdded.setChecked(true);
                }else{
                    rdoTitle.setChecked(true);
                }

                Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                btnOK.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Title remains the saved option if no radio button is checked.
                        String sortingOption = MediaStore.Audio.Media.TITLE;

                        if(rdoTitle.isChecked()){
                            sortingOption = MediaStore.Audio.Media.TITLE;
                        }else if(rdoArtist.isChecked()){
                            sortingOption = MediaStore.Audio.Media.ARTIST;
                        }else if(rdoAlbum.isChecked()){
                            sortingOption = MediaStore.Audio.Media.ALBUM;
                        }else if(rdoDuration.isChecked()){
                            sortingOption = MediaStore.Audio.Media.DURATION;
                        }else if(rdoDateAdded.isChecked()){
                            sortingOption =MediaStore.Audio.Media.DATE_ADDED;
                        }else if(rdoYear.isChecked()){
                            sortingOption = MediaStore.Audio.Media.YEAR;
                        }

                        // This dialog only ever writes ASC or DESC.
                        String selectedOrder = "ASC";
                        if(chkSortingOrder.isChecked()){
                            selectedOrder = "DESC";
                        }

                        // Option and order are written in one commit, so they always change
                        // together.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(SORTING_OPTION,sortingOption);
                        editor.putString(SORTING_ORDER, selectedOrder);
                        editor.commit();

                        dialog.dismiss();
                    };
                });

                // Cancel, like back or touching outside the dialog (it is cancelable), closes it
                // without writing anything.
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialog.dismiss();
                    };
                });

                dialog.show();
            }
        });//end btnSorting

        btnStartup.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_select_startup_page);
                dialog.setTitle("Select startup page");
                dialog.setCancelable(true);

                // set up radiobutton
                final RadioButton rdoSongs = (RadioButton) dialog.findViewById(R.id.startup_songs);
                final RadioButton rdoPlaylists = (RadioButton) dialog.findViewById(R.id.startup_playlists);
                final RadioButton rdoArtists = (RadioButton) dialog.findViewById(R.id.startup_artists);
                final RadioButton rdoAlbums = (RadioButton) dialog.findViewById(R.id.startup_albums);
                final RadioButton rdoGenres = (RadioButton) dialog.findViewById(R.id.startup_genres);
                final RadioButton rdoFolders = (RadioButton) dialog.findViewById(R.id.startup_folders);
                final RadioButton rdoSettings = (RadioButton) dialog.findViewById(R.id.startup_settings);

                // Defaults to 0, the songs page, when nothing is stored.
                int pageIndex = sp.getInt(PAGE_INDEX, 0);

                // Indexes outside 0 to 6 fall back to the songs button.
                if(pageIndex == 0){
                    rdoSongs.setChecked(true);
                }else if(pageIndex == 1){
                    rdoPlaylists.setChecked(true);
                }else if(pageIndex == 2){
                    rdoArtists.setChecked(true);
                }else if(pageIndex == 3){
                    rdoAlbums.setChecked(true);
                }else if(pageIndex == 4){
                    rdoGenres.setChecked(true);
                }else if(pageIndex == 5){
                    rdoFolders.setChecked(true);
                }else if(pageIndex == 6){
                    rdoSettings.setChecked(true);
                }else{
                    rdoSongs.setChecked(true);
                }

                Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                btnOK.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Stays 0 if no button is checked, which matches the songs fallback used
                        // when loading.
                        int selectedIndex = 0;

                        if(rdoSongs.isChecked()){
                            selectedIndex = 0;
                        }else if(rdoPlaylists.isChecked()){
                            selectedIndex = 1;
                        }else if(rdoArtists.isChecked()){
                            selectedIndex = 2;
                        }else if(rdoAlbums.isChecked()){
                            selectedIndex = 3;
                        }else if(rdoGenres.isChecked()){
                            selectedIndex = 4;
                        }else if(rdoFolders.isChecked()){
                            selectedIndex = 5;
                        }else if(rdoSettings.isChecked()){
                            selectedIndex =  6;
                        }

                        // Only stores the index; the dialog does not switch pages.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(PAGE_INDEX, selectedIndex);
                        editor.commit();

                        dialog.dismiss();
                    };
                });

                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new Button.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialog.dismiss();
                    };
                });

                dialog.show();
            }
        });//end btnStartup

        btnEqualizer.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opens the equalizer screen as a separate activity on top of this one.
                Intent intent = new Intent(getActivity(), EqualizerActivity.class);
                startActivity(intent);
            }
        });

        btnOpenSourceLibraries = (Button)rootView.findViewById(R.id.btnOpenSourceLibraries);
        btnOpenSourceLibraries.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), OpenSourceLibrariesActivity.class);
                startActivity(intent);
            }
        });

        btnShare = (ImageButton)rootView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Generic plain-text share through the system chooser, so any app that accepts
                // ACTION_SEND text can be picked. The link is built from this app's package name
                // at runtime.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "Hey, check out this beautiful Music Player app for android. " +
                        "https://play.google.com/store/apps/details?id=" +getActivity().getPackageName();

                intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "Best Music Player App on Android");

                intent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(intent, "Share via"));
            }});//end button on click

        btnShareFacebook = (ImageButton)rootView.findViewById(R.id.btnShareFacebook);
        btnShareFacebook.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Limits sharing to one social app. It queries every activity that accepts
                // plain-text sends and keeps only those whose package name contains the matched
                // string.
                List<Intent> targetShareIntents=new ArrayList<Intent>();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                List<ResolveInfo> resInfos=getActivity().getPackageManager().
                        queryIntentActivities(shareIntent, 0);
                // When no activity handles plain-text sends at all, the click does nothing, and no
                // toast is shown.
                if (!resInfos.isEmpty()){
                    for (ResolveInfo resInfo : resInfos) {
                        String packageName = resInfo.activityInfo.packageName;
                        Log.i("Package Name", packageName);
                        if (packageName.contains("com.facebook.katana")) {
                            Intent intent = new Intent();
                            // The explicit component plus setPackage pin the intent to the
                            // activity that was found.
                            intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "Hey, check out this beautiful music player app for android " +
                                    "https://play.google.com/store/apps/details?id=com.pelnotra.mediaplayer");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Beautiful music player for android");
                            intent.setPackage(packageName);

                            // Collects one intent per matching activity, so one package can add
                            // several targets.
                            targetShareIntents.add(intent);
                        }
                    }

                    if (!targetShareIntents.isEmpty()) {
                        // Chooser pattern: the first target becomes the main intent and the rest
                        // go into EXTRA_INITIAL_INTENTS. For example, two matches give one main
                        // intent plus one extra, and a single match leaves the extras array empty.
                        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                        chooserIntent.putExtra(Intent .EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    }else{
                        // Reached when some activities accept plain-text sends but none of them
                        // belongs to the matched package.
                        Toast.makeText(getActivity(), "Facebook app is not installed on your device",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }});//end button on click

        btnShareTwitter = (ImageButton)rootView.findViewById(R.id.btnShareTwitter);
        btnShareTwitter.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Same filtering and chooser flow as the button above, with a stricter match.
                List<Intent> targetShareIntents=new ArrayList<Intent>();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                List<ResolveInfo> resInfos=getActivity().getPackageManager().
                        queryIntentActivities(shareIntent, 0);
                if (!resInfos.isEmpty()){
                    for (ResolveInfo resInfo : resInfos) {
                        String packageName = resInfo.activityInfo.packageName;
                        Log.i("Package Name", packageName);
                        // Requires both the package and this exact composer activity class name,
                        // so other share activities from that package are skipped.
                        if (packageName.contains("com.twitter.android") &&
                                "com.twitter.android.composer.ComposerActivity".equals(resInfo.activityInfo.name)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "Hey, check out this beautiful music player app for android " +
                                    "https://play.google.com/store/apps/details?id=com.pelnotra.mediaplayer");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Beautiful music player for android");
                            intent.setPackage(packageName);
                            targetShareIntents.add(intent);
                        }
                    }

                    if (!targetShareIntents.isEmpty()) {
                        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                        chooserIntent.putExtra(Intent .EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    }else{
                        // Shown when no activity passes both the package and class-name checks.
                        Toast.makeText(getActivity(), "Twitter app is not installed on your device",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }});//end button on click

        btnFbLike = (ImageButton)rootView.findViewById(R.id.btnFbLike);
        btnFbLike.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opens the page with an ACTION_VIEW intent on an https URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleplayerpage"));
                startActivity(intent);
            }});

        btnTwitter = (ImageButton)rootView.findViewById(R.id.btnTwitter);
        btnTwitter.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleplayerpage"));
                startActivity(intent);
            }});

        btnRate = (ImageButton)rootView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Two-step prompt: YES leads to a rating question, while NO records the dislike
                // and opens feedback.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Add the buttons
                builder.setMessage("Do you like this music player app?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked YES button
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Add the buttons
                        builder.setMessage("Would you like to rate this app? \n (5 star is the best rating)");

                        // A second YES opens the market details URI for this package. The
                        // exception is caught, so a device with no handler for that scheme shows a
                        // toast instead.
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked YES button
                                try {
                                    String appName = getActivity().getPackageName();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=" + appName)));
                                } catch (Exception e) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "An error has occurred, sorry for the inconveniences.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        // NO on the second question only closes it and leaves LIKE_APP true, so
                        // the prompt is offered again next time.
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });

                        builder.create().show();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User does not like the app: open feedback and hide the rate option
                        SharedPreferences.Editor editor = sp.edit();
                        // Saving false keeps the rate prompt hidden on later visits, because the
                        // check at the end of onCreateView requires LIKE_APP to be true.
                        editor.putBoolean(LIKE_APP,false);
                        editor.commit();

                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(intent);

                        // Hides the prompt at once in the current view, without waiting for the
                        // view to be rebuilt.
                        btnRate.setVisibility(View.GONE);
                        txtRate.setVisibility(View.GONE);
                    }
                });

                // Create the AlertDialog
                builder.create().show();
            }});

        // Must be looked up before the visibility block below, which would otherwise dereference
        // null.
        txtRate = (TextView)rootView.findViewById(R.id.txtRate);

        btnUpgrade.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opens the upgrade screen as its own activity.
                Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                startActivity(intent);
            }
        });

        // This text button and the image button below open the same store listing with the same
        // error handling.
        btnLatitude = (Button)rootView.findViewById(R.id.btnLatitude);
        btnLatitude.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The catch turns any failure to launch, such as a missing handler, into a toast.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + "com.mylocation.latitudelongitude")));
                } catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "An error has occurred, sorry for the inconveniences.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        btnLatitudeLongitude = (ImageButton)rootView.findViewById(R.id.btnLatitudeLongitude);
        btnLatitudeLongitude.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id="
                                    + "com.mylocation.latitudelongitude")));
                } catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "An error has occurred, sorry for the inconveniences.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        // The rate prompt appears only with three or more recorded uses and LIKE_APP still true.
        // For example, a count of 3 with like true shows it, a count of 5 with like false hides
        // it, and a count of 2 hides it regardless.
        int countApp = sp.getInt(COUNT_USAGE,0);

        if(countApp >= 3 && likeValue){
            btnRate.setVisibility(View.VISIBLE);
            txtRate.setVisibility(View.VISIBLE);
        }else{
            btnRate.setVisibility(View.GONE);
            txtRate.setVisibility(View.GONE);
        }

        // Returned unattached; the framework adds it to container.
        return rootView;
    }

    /**
     * Only defers to the base class. Settings are reread when the view is recreated, not on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
