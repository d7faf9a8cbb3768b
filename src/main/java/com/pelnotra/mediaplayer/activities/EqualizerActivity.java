/*
 * Sets up Equalizer and BassBoost effects, drives them from seek bars, and saves every position in
 * SharedPreferences. onCreate registers the listeners before restoring the saved positions, so
 * each restore passes through onProgressChanged, which maps the position onto the effect's level
 * range, applies it and saves it again. updateUI then reads the effect state back into the
 * controls. Sliders beyond the device's band count are hidden, as is the bass control when
 * BassBoost cannot be created.
 */
package com.pelnotra.mediaplayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.mediaplayer.R;

public class EqualizerActivity extends Activity
        implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Number of slider views in the layout; a band past this count gets no slider.
     */
    static final int MAX_SLIDERS = 8;
    private LinearLayout layout;

    // Saved slider positions
    private int bassBoostPos,band1Pos,band2Pos,band3Pos,band4Pos,band5Pos,band6Pos,band7Pos,band8Pos;
    /**
     * Saved enable state, false when nothing is saved, and applied to the equalizer in onCreate.
     */
    private boolean isEqualizer ;
    private SharedPreferences sp;
    /**
     * One editor is reused for every write, and each put is followed by commit.
     */
    private SharedPreferences.Editor editor;

    private TextView txtBass = null;
    private SeekBar sbBassBoost = null;
    private CheckBox eqEnabled = null;
    private Equalizer equalizer = null;
    private BassBoost bassBoost = null;
    /**
     * Replaced by the equalizer's band level range in onCreate, and kept as is when the equalizer
     * cannot be created.
     */
    private int minLevel = 0;
    private int maxLevel = 100;
    private SeekBar[] sliders = new SeekBar[MAX_SLIDERS];
    /**
     * Stays 0 when the equalizer cannot be created, so the band loops skip their bodies and all
     * eight sliders are hidden.
     */
    private int numBands = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        layout = (LinearLayout) findViewById(R.id.main_layout);

        sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();

        String myTheme = sp.getString("com.pelnotra.mediaplayer.my_theme", getResources().getString(R.string.default_theme));
        String themeColor = sp.getString("com.pelnotra.mediaplayer.theme_color", getResources().getString(R.string.default_color));

        setMyTheme(myTheme,themeColor);

        //init Persistance Variables
        isEqualizer = sp.getBoolean("com.pelnotra.mediaplayer.is_equalizer",false);
        bassBoostPos = sp.getInt("com.pelnotra.mediaplayer.bass_boost",0);
        band1Pos = sp.getInt("com.pelnotra.mediaplayer.band1",50);
        band2Pos = sp.getInt("com.pelnotra.mediaplayer.band2",50);
        band3Pos = sp.getInt("com.pelnotra.mediaplayer.band3",50);
        band4Pos = sp.getInt("com.pelnotra.mediaplayer.band4",50);
        band5Pos = sp.getInt("com.pelnotra.mediaplayer.band5",50);
        band6Pos = sp.getInt("com.pelnotra.mediaplayer.band6",50);
        band7Pos = sp.getInt("com.pelnotra.mediaplayer.band7",50);
        band8Pos = sp.getInt("com.pelnotra.mediaplayer.band8",50);

        eqEnabled = (CheckBox)findViewById(R.id.enabled);
        eqEnabled.setOnCheckedChangeListener(this);

        sbBassBoost = (SeekBar)findViewById(R.id.bass_boost);
        sbBassBoost.setOnSeekBarChangeListener(this);
        txtBass = (TextView)findViewById(R.id.txtBass);

        // Get references to the sliders
        sliders[0] = (SeekBar)findViewById(R.id.slider_1);
        sliders[1] = (SeekBar)findViewById(R.id.slider_2);
        sliders[2] = (SeekBar)findViewById(R.id.slider_3);
        sliders[3] = (SeekBar)findViewById(R.id.slider_4);
        sliders[4] = (SeekBar)findViewById(R.id.slider_5);
        sliders[5] = (SeekBar)findViewById(R.id.slider_6);
        sliders[6] = (SeekBar)findViewById(R.id.slider_7);
        sliders[7] = (SeekBar)findViewById(R.id.slider_8);

        // Effects are attached to audio session 0
        try{
            // The Equalizer constructor throws a RuntimeException when the effect is unavailable;
            // catching it leaves equalizer null, and the code below checks for null.
            equalizer = new Equalizer(0, 0);
        }
        catch(RuntimeException ignored){

        }
        if(equalizer!=null){
            equalizer.setEnabled(isEqualizer);

            numBands = equalizer.getNumberOfBands();

            // Two values, the lowest and then the highest band level, in millibels.
            short[] bandRange = equalizer.getBandLevelRange();
            minLevel = bandRange[0];
            maxLevel = bandRange[1];

            // The listener is attached before setProgress, so each restored position reaches
            // onProgressChanged and is applied to its band. The i < MAX_SLIDERS bound keeps the
            // index inside sliders.
            for(int i = 0; i < numBands && i < MAX_SLIDERS; i++){
                sliders[i].setOnSeekBarChangeListener(this);
                if(i==0)
                    sliders[i].setProgress(band1Pos);
                else if(i==1)
                    sliders[i].setProgress(band2Pos);
                else if(i==2)
                    sliders[i].setProgress(band3Pos);
                else if(i==3)
                    sliders[i].setProgress(band4Pos);
                else if(i==4)
                    sliders[i].setProgress(band5Pos);
                else if(i==5)
                    sliders[i].setProgress(band6Pos);
                else if(i==6)
                    sliders[i].setProgress(band7Pos);
                else if(i==7)
                    sliders[i].setProgress(band8Pos);
            }
        }

        // Hides the sliders that have no band: a five-band device hides sliders 6 to 8, and no
        // equalizer hides all eight.
        for(int j = numBands; j < MAX_SLIDERS; j++){
            sliders[j].setVisibility(View.GONE);
        }

        // Must be created before sbBassBoost.setProgress, because its listener calls bassBoost.
        // As with the equalizer, a phone that can't create it leaves bassBoost null.
        try{
            bassBoost = new BassBoost(0, 0);
        }
        catch(RuntimeException ignored){

        }

        if(bassBoost != null) {
            sbBassBoost.setProgress( bassBoostPos);
        } else{
            // Hides both the bar and its label, so no bass control is shown.
            sbBassBoost.setVisibility(View.GONE);
            txtBass.setVisibility(View.GONE);
        }

        Log.d("equalizer:",isEqualizer+":"+bassBoostPos+":"+band1Pos+":"+band2Pos+":"+band3Pos+":"+band4Pos+":"+band5Pos+":"+band6Pos+":"+band7Pos);

        // Reads the effects' current state back into the controls.
        updateUI();
    }

    public void setMyTheme(String myTheme,String themeColor){
        Log.d("color","no:"+themeColor.getClass().getName()+":"+themeColor+":");

        if(myTheme.equalsIgnoreCase("custom")){
            layout.setBackgroundColor(Color.parseColor(themeColor));
        } else{ //setting themes
            int id_my_theme= getResources().getIdentifier(myTheme, "drawable", getPackageName());
            Drawable theme = getResources().getDrawable(id_my_theme);
            layout.setBackground(theme);
        }
    }


    /**
     * Handles every seek bar. The bass bar sets the strength and enables the effect only for
     * positions above 0. An equalizer bar is matched to its band by identity in sliders, sets that
     * band's level and saves its position under that band's key. The method also runs when
     * setProgress changes a position, so restoring values in onCreate and updateUI writes the
     * preferences again.
     */
    public void onProgressChanged(SeekBar sb, int p, boolean fromUser){
        if(sb == sbBassBoost){
            bassBoost.setEnabled(p > 0);
            try {
                // The strength is the raw bar position. A device that cannot set strength throws
                // UnsupportedOperationException, which is ignored here, so the position is still
                // saved.
                bassBoost.setStrength((short) p);
            }catch(UnsupportedOperationException e){
            }

            editor.putInt("com.pelnotra.mediaplayer.bass_boost",sbBassBoost.getProgress());
            editor.commit();
        } else if(equalizer != null){
            // Maps position p linearly onto the level range, with p 0 giving minLevel and p 100
            // giving maxLevel; multiplying before dividing keeps integer precision. With a range
            // of -1500 to 1500 and p 75: -1500 + 3000*75/100 = 750.
            short level = (short)(minLevel + (maxLevel - minLevel) * p / 100);
            for(int i = 0; i < numBands; i++){
                if(sliders[i] == sb){
                    equalizer.setBandLevel((short)i, level);

                    //persist values as they are changed
                    if(i==0){
                        editor.putInt("com.pelnotra.mediaplayer.band1",sliders[i].getProgress());
                        editor.commit();
                    } else if(i==1){
                        editor.putInt("com.pelnotra.mediaplayer.band2",sliders[i].getProgress());
                        editor.commit();
                    } else if(i==2){
                        editor.putInt("com.pelnotra.mediaplayer.band3",sliders[i].getProgress());
                        editor.commit();
                    } else if(i==3){
                        editor.putInt("com.pelnotra.mediaplayer.band4",sliders[i].getProgress());
                        editor.commit();
                    } else if(i==4){
                        editor.putInt("com.pelnotra.mediaplayer.band5",sliders[i].getProgress());
                        editor.commit();
                    } else if(i==5){
                        editor.putInt("com.pelnotra.mediaplayer.band6",sliders[i].getProgress());
                        editor.commit();
                    } else if(i==6){
                        editor.putInt("com.pelnotra.mediaplayer.band7",sliders[i].getProgress());
                        editor.commit();
                    } else if(i==7){
                        editor.putInt("com.pelnotra.mediaplayer.band8",sliders[i].getProgress());
                        editor.commit();
                    }
                    // Only one slider can match, so the search stops here.
                    return;
                }
            }
        }
    }

    /**
     * Reverses the mapping in onProgressChanged, centred on 50. With a range of -1500 to 1500,
     * level 750 gives 750*100/3000 + 50 = 75, and level 0 gives 50.
     */
    public void updateSliders(){
        for(int i = 0; i < numBands; i++){
            int level = equalizer != null ? equalizer.getBandLevel((short)i) : 0;
            int p = level * 100 / (maxLevel - minLevel) + 50;
            sliders[i].setProgress(p);
        }
    }

    /**
     * Sets the bar to the effect's current strength, or to 0 when there is no BassBoost.
     */
    public void updateBassBoost(){
        if( bassBoost != null)
            sbBassBoost.setProgress( bassBoost.getRoundedStrength());
        else
            sbBassBoost.setProgress( 0);
    }

    /**
     * Also runs when updateUI changes the checked state, which writes the saved flag again.
     */
    public void onCheckedChanged(CompoundButton cb, boolean value){
        // The only CheckBox here is whether the Equalizer is enabled.
        if(cb == eqEnabled){
            if(equalizer != null)
                equalizer.setEnabled(value);

            editor.putBoolean("com.pelnotra.mediaplayer.is_equalizer",value);
            editor.commit();
        }
    }

    public void updateUI(){
        updateSliders();
        updateBassBoost();
        // Checked only when an equalizer exists and is enabled.
        eqEnabled.setChecked(equalizer != null && equalizer.getEnabled());
    }

    public void onStartTrackingTouch(SeekBar sb){
    }
    public void onStopTrackingTouch(SeekBar sb){
    }
}
