/*
 * Plays songs from a client-supplied list through one MediaPlayer. It also keeps a custom
 * notification whose buttons send action intents back to onStartCommand. Clients bind through
 * PlayerBinder, call setSongList, then choose a track with setSelectedSong. setSelectedSong shows
 * the notification and then calls startSong, which prepares the player asynchronously so that
 * onPrepared starts playback. songPos, mState, mListSongs, notificationView and mNotification are
 * shared by the UI-facing methods, the notification actions and the call-state listener. Position
 * is broadcast every second while playing, state is broadcast on every button-visibility change,
 * and playback pauses during phone calls and resumes afterwards.
 */
package com.pelnotra.mediaplayer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnotra.mediaplayer.R;
import com.pelnotra.mediaplayer.activities.MusicPlayerActivity;
import com.pelnotra.mediaplayer.models.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * The service registers itself with mPlayer as the prepared, completion and error listener, so
 * playback advances and repeats from these callbacks.
 */
public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    // To store selected song position inside song list
    private int songPos = 0;

    // timer
    private Intent seekIntent;
    /**
     * seekIntent and stateIntent are built once and reused, so every broadcast overwrites the
     * extras of the previous one.
     */
    private Intent stateIntent;
    /**
     * Receivers must register for these two actions to get the position and state broadcasts.
     */
    public final static String BROADCAST_ACTION = "com.example.seekprogress";
    public final static String BROADCAST_ACTION_STATE = "com.example.state";
    /**
     * Created when the service object is constructed, so sendUpdatesToUI runs on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    // Mediaplayer variables
    private MediaPlayer mPlayer;
    /**
     * Set both by setSongURI and by startSong, so it holds the URI most recently chosen by either.
     */
    private Uri mSongUri;

    // Notification Manager variables
    private final String ACTION_STOP = "com.pelnotra.mediaplayer.STOP";
    /**
     * Each notification button sends an intent carrying one of these actions to this service, and
     * onStartCommand matches on them.
     */
    private final String ACTION_NEXT = "com.pelnotra.mediaplayer.NEXT";
    private final String ACTION_PREVIOUS = "com.pelnotra.mediaplayer.PREVIOUS";
    private final String ACTION_PAUSE = "com.pelnotra.mediaplayer.PAUSE";
    private final String ACTION_PLAY = "com.pelnotra.mediaplayer.PLAY";
    private Notification.Builder notificationBuilder;
    RemoteViews notificationView;
    private Notification mNotification;
    NotificationManager notificationManager;
    private NotificationManager mManager;
    /**
     * setSelectedSong overwrites this with its second argument; every call in this class passes
     * NOTIFICATION_ID itself, so the value only changes when another caller passes a different id.
     */
    public static int NOTIFICATION_ID = 11;
    /**
     * Each button gets its own request code, so its PendingIntent is kept apart from the other
     * four.
     */
    private static final int REQUEST_CODE_PAUSE = 101,
                        REQUEST_CODE_PREVIOUS = 102,
                        REQUEST_CODE_NEXT = 103,
                        REQUEST_CODE_STOP = 104,
                        REQUEST_CODE_PLAY = 105;

    // Playing List
    private ArrayList<Song> mListSongs;
    /**
     * Loaded from preferences in onCreate, then flipped and saved by turnShuffleOnOff and
     * turnRepeatOnOff.
     */
    private boolean isShuffle, isRepeat;

    // Android environment variables
    private Random rand;

    // Call handling variables
    private final PhoneStateListener teleListener = new TeleListener();
    /**
     * Records whether music was playing when a call began, so that CALL_STATE_IDLE resumes
     * playback only in that case.
     */
    private boolean wasPlaying;
    /**
     * Set while an incoming call is ringing, so the later OFFHOOK state does not re-check the
     * now-paused player and lose wasPlaying.
     */
    private boolean isCalling;

    // state variables
    private int mState = 0;
    // Songs in a row whose data source failed; startSong stops skipping once all have failed.
    private int failedSongs = 0;
    private static final int STATE_PAUSED = 1,
                            STATE_PLAYING = 2;

    // bind
    private final IBinder musicBind = new PlayerBinder();

    public MusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    public int getCurrentPos(){return mPlayer.getCurrentPosition();}

    public int getDuration(){return mPlayer.getDuration();}

    @Override
    public void onCreate() {
        super.onCreate();
        // The same preference file is written by the shuffle and repeat toggles.
        SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        isShuffle = settings.getBoolean("com.pelnotra.mediaplayer.is_shuffle", false);
        isRepeat = settings.getBoolean("com.pelnotra.mp3player.is_repeat", false);
        // The theme is either "custom", which uses the stored color, or the name of a drawable
        // resource used as the notification background.
        String theme = settings.getString("com.pelnotra.mediaplayer.my_theme", getResources().getString(R.string.default_theme));
        String color = settings.getString("com.pelnotra.mediaplayer.theme_color", getResources().getString(R.string.default_color));
        rand = new Random();
        seekIntent = new Intent(BROADCAST_ACTION);
        stateIntent = new Intent(BROADCAST_ACTION_STATE);
        wasPlaying = false;
        isCalling = false;

        // One player serves the whole life of the service: startSong resets it for each song, and
        // onDestroy releases it.
        mPlayer = new MediaPlayer();
        initPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);

        // The builder and notificationView are created once and reused by every later
        // showNotification call.
        notificationBuilder = new Notification.Builder(this.getApplicationContext());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationView = new RemoteViews(this.getPackageName(), R.layout.notification_mediacontroller);
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        if (theme.equalsIgnoreCase("custom")){
            notificationView.setInt(R.id.notification_layout, "setBackgroundColor", Color.parseColor(color));
        } else {
            // getIdentifier returns 0 when no drawable has that name.
            int resID=getResources().getIdentifier(theme, "drawable", getPackageName());
            notificationView.setInt(R.id.notification_layout, "setBackgroundResource", resID);
        }

        // listen to phone state
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes arrive at TeleListener from here until onDestroy unregisters it with
        // LISTEN_NONE.
        mgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // Stops the one-second broadcast loop before the player is released, so the runnable no
        // longer queries it.
        handler.removeCallbacks(sendUpdatesToUI);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service. An intent without an
        // action, or with an action not listed here, is ignored.
        if(intent != null){
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)) {
                if(action.equals(ACTION_PAUSE)) {
                    pauseSong();
                } else if(action.equals(ACTION_NEXT)) {
                    nextSong();
                } else if(action.equals(ACTION_PREVIOUS)) {
                    previousSong();
                } else if(action.equals(ACTION_STOP)) {
                    stopSong();
                    stopSelf();
                } else if(action.equals(ACTION_PLAY)) {
                    playSong();
                }
            }
        }
        // The return value from the superclass decides how the system restarts the service after
        // it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when a client binds again. The player is
        // only stopped: the notification's controls still use it, and onDestroy releases it.
        mPlayer.stop();
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With repeat on, songPos stays the same and the song restarts; otherwise nextSong picks
        // the next song, using shuffle if it is on.
        if(isRepeat){
            repeatSong();
        } else {
            nextSong();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, which makes MediaPlayer call
        // onCompletion, so playback moves on or repeats.
        return false;
    }

    /**
     * Reached after the prepareAsync call in startSong finishes.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //start playback
        mPlayer.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    private void initPlayer(){
        // The partial wake lock keeps the CPU running for playback while the screen is off.
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Marks the service as playing before preparing, so a later playSong or seekTo does not
     * restart from song 0.
     */
    public void startSong(Uri mSongUri, String songName) {
        mState = STATE_PLAYING;

        //Set the data source
        this.mSongUri = mSongUri;
        try{
            // reset returns the player to the idle state, so setDataSource is legal whatever the
            // previous song's state was.
            mPlayer.reset();
            mPlayer.setDataSource(getApplicationContext(), this.mSongUri);
            mPlayer.setOnPreparedListener(this);
            // Returns at once; onPrepared starts playback when the data is ready.
            mPlayer.prepareAsync();
            // Only a data source that loads resets the count of failures in a row.
            failedSongs = 0;
            // Needs mNotification to exist, which setSelectedSong ensures by calling
            // showNotification first; otherwise restartApp runs.
            updateNotification(songName);

            setupHandler();
        }catch(OutOfMemoryError ignored){
        }
        catch(Exception e){
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            // With 3 songs that all fail, the count goes to 1 and 2, and each time the next song
            // is tried; at 3 it is not below 3, so the skipping stops.
            if (++failedSongs < mListSongs.size()) {
                nextSong();
            }
        }
    }

    private void setupHandler() {
        // Removing the pending runnable first keeps a single one-second loop alive however many
        // songs are started.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    /**
     * Reposts itself every 1000 ms; only removeCallbacks in setupHandler or onDestroy interrupts
     * the chain.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            broadcastMediaPosition();
            handler.postDelayed(this, 1000); // 1 seconds
        }
    };

    int mediaPosition;
    int mediaMax;

    /**
     * Sends nothing while paused or stopped. counter and media_max are in milliseconds, and any
     * player exception is swallowed.
     */
    private void broadcastMediaPosition() {
        try {
            if (mPlayer.isPlaying()) {
                mediaPosition = mPlayer.getCurrentPosition();
                mediaMax = mPlayer.getDuration();
                seekIntent.putExtra("counter", mediaPosition);
                seekIntent.putExtra("media_max", mediaMax);
                seekIntent.putExtra("is_playing", mPlayer.isPlaying());
                sendBroadcast(seekIntent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * show_playing receives the isPaused value from updateRemoteView, so it is true when paused
     * and the play button is showing.
     */
    private void sendState(boolean showPlaying) {
        stateIntent.putExtra("show_playing", showPlaying);
        stateIntent.putExtra("song_pos", songPos);
        sendBroadcast(stateIntent);
    }

    public MediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    /**
     * commit writes the flag synchronously. The method returns the new setting.
     */
    public boolean turnShuffleOnOff() {
        if (isShuffle){
            isShuffle = false;
        } else {
            isShuffle = true;
        }
        // Save to shared preferences
        SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("com.pelnotra.mediaplayer.is_shuffle", isShuffle);
        editor.commit();

        return isShuffle;
    }

    public boolean turnRepeatOnOff() {
        if (isRepeat){
            isRepeat = false;
        } else {
            isRepeat = true;
        }
        // Save to shared preferences
        SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("com.pelnotra.mp3player.is_repeat", isRepeat);
        editor.commit();

        return isRepeat;
    }

    /**
     * stop may throw in some player states, which is ignored. After cancelling the notification,
     * System.exit ends the whole process, so nothing after this call runs.
     */
    public void stopSong(){
        try{
            mPlayer.stop();
        }catch(RuntimeException ignored){
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
        System.exit(0);
    }

    /**
     * With no list set, the activity is opened instead of replaying.
     */
    public void repeatSong(){
        if(mListSongs != null){
            setSelectedSong(songPos, NOTIFICATION_ID);
            updateRemoteView(false);
        }else{
            restartApp();
        }
    }

    /**
     * Without shuffle the position wraps: in a 4-song list, 3 becomes 0 and 1 becomes 2. The inner
     * check also brings back to 0 a position that lies past the end.
     */
    public void nextSong() {
        if(mListSongs != null){
            if(isShuffle){
                songPos = getRandomSongPosition(songPos);
            } else {
                if(songPos == mListSongs.size() - 1){
                    songPos = 0;
                } else {
                    songPos++;
                    if(songPos >= mListSongs.size()) songPos = 0;
                }
            }
            setSelectedSong(songPos, NOTIFICATION_ID);
            updateRemoteView(false);
        }else{
            restartApp();
        }
    }

    /**
     * Without shuffle, position 0 in a 4-song list becomes 3, and any other position steps back by
     * one.
     */
    public void previousSong() {
        if(mListSongs != null){
            if(isShuffle){
                songPos = getRandomSongPosition(songPos);
            } else {
                if(songPos == 0){
                    songPos = mListSongs.size() - 1;
                } else {
                    songPos--;
                    if(songPos >= mListSongs.size()) songPos = mListSongs.size() -1;
                }
            }
            setSelectedSong(songPos, NOTIFICATION_ID);
            updateRemoteView(false);
        }else{
            restartApp();
        }
    }

    /**
     * Used as the fallback whenever the list or the notification is missing. NEW_TASK is required
     * to start an activity from a service context.
     */
    public void restartApp() {
        Intent intent = new Intent(this, MusicPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * With more than one song, draws until the result differs from songPos; with one song the
     * input comes back unchanged.
     */
    private int getRandomSongPosition(int currentSongPosition){
        if(mListSongs.size() > 1){
            // Both callers pass songPos, so with two or more songs at least one number is drawn.
            while (currentSongPosition == songPos){
                currentSongPosition = rand.nextInt(mListSongs.size());
            }
        }
        return currentSongPosition;
    }

    /**
     * When no song has started yet, song 0 is started first. Errors from the seek are ignored.
     */
    public void seekTo(int pos){
        if(mState == 0) {
            setSelectedSong(0, NOTIFICATION_ID);
        }

        try{
            mPlayer.seekTo(pos);
        }catch(Exception ignored){
        }
    }

    public void pauseSong(){
        // A paused player still updates the buttons and broadcasts the state, so the play button
        // shows.
        if(mPlayer != null){
            try{
                mPlayer.pause();
            }catch(IllegalStateException ignored){
            }

            updateRemoteView(true);
        } else {
            restartApp();
        }
    }

    public void playSong(){
        // In state 0 nothing is loaded, so song 0 is started. Otherwise the player resumes from
        // its current position.
        if(mState == 0) {
            setSelectedSong(0, NOTIFICATION_ID);
        } else {
            try{
                mPlayer.seekTo(mPlayer.getCurrentPosition());
                mPlayer.start();
                // If start throws, mState keeps its previous value and the error is ignored.
                mState = STATE_PLAYING;
            }catch(IllegalStateException ignored){
            }
        }
        updateRemoteView(false);
    }

    public void setSongURI(Uri uri){
        mSongUri = uri;
    }

    /**
     * songPos and NOTIFICATION_ID are stored even when no list is set yet.
     */
    public void setSelectedSong(int pos, int notificationID) {
        songPos = pos;
        NOTIFICATION_ID = notificationID;
        if (mListSongs == null) return;

        // With an empty list, size-1 is -1, so position 0 fails this check and the activity is
        // opened.
        if(pos <= mListSongs.size()-1){ //there is a selected song position
            if(mListSongs.size()>0){
                try{
                    setSongURI(mListSongs.get(songPos).getSongUri());
                    // Must run before startSong, because startSong's updateNotification needs
                    // mNotification to be built.
                    showNotification();
                    startSong(mListSongs.get(songPos).getSongUri(), mListSongs.get(songPos).getSongName());
                    updateRemoteView(false);
                } catch (ArrayIndexOutOfBoundsException ignored) {

                }
            }else{
                restartApp();
            }
        }else{ //Invalid Selected Song Position
            restartApp();
        }
    }

    public void setSongList(ArrayList<Song> songList){
        mListSongs = songList;
    }

    /**
     * On Android O and later, the "music_player" channel is created and attached to the builder
     * before the notification is built.
     */
    public void showNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel contentChannel = new NotificationChannel("music_player", "Play Music", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(contentChannel);
            notificationBuilder.setChannelId("music_player");
        }

        // The title comes from the song at songPos, so mListSongs must be set and songPos must be
        // valid.
        notificationView.setTextViewText(R.id.notify_song_name, mListSongs.get(songPos).getSongName());

        //listen for stop intent
        Intent stopIntent = new Intent(ACTION_STOP, null, this, MusicService.class);
        PendingIntent stop = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_STOP,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_stop, stop);

        //listen for previous intent
        Intent previousIntent = new Intent(ACTION_PREVIOUS, null, this, MusicService.class);
        PendingIntent previous = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PREVIOUS,
                previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_previous, previous);

        //listen for next intent
        Intent nextIntent = new Intent(ACTION_NEXT, null, this, MusicService.class);
        PendingIntent next = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_NEXT,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_next, next);

        //listen for pause intent
        Intent pauseIntent = new Intent(ACTION_PAUSE, null, this, MusicService.class);
        PendingIntent pause = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PAUSE,
                pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_pause, pause);

        //listen for play intent
        Intent playIntent = new Intent(ACTION_PLAY, null, this, MusicService.class);
        PendingIntent play = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PLAY,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.notify_btn_play, play);

        Intent notificationIntent = new Intent(this, MusicPlayerActivity.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification body opens MusicPlayerActivity as a main launcher entry.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        mNotification = notificationBuilder.setSmallIcon(R.drawable.app_icon)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setContent(notificationView)
                .build();
        // Together with setOngoing(true), this keeps the user from dismissing the notification.
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Changes only the title in the notification that was already built, then posts it again under
     * NOTIFICATION_ID.
     */
    private void updateNotification(String songName) {
        if (mNotification != null) {
            mNotification.contentView.setTextViewText(R.id.notify_song_name, songName);
            notificationManager.notify(NOTIFICATION_ID, mNotification);
        } else{
            restartApp();
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. Paused shows play and playing shows
     * pause, and the same flag is then broadcast.
     */
    private void updateRemoteView(boolean isPaused) {
        if(isPaused) {
            notificationView.setViewVisibility(R.id.notify_btn_play, View.VISIBLE);
            notificationView.setViewVisibility(R.id.notify_btn_pause, View.GONE);
        } else {
            notificationView.setViewVisibility(R.id.notify_btn_play, View.GONE);
            notificationView.setViewVisibility(R.id.notify_btn_pause, View.VISIBLE);
        }
        if (mNotification != null) {
            notificationManager.notify(NOTIFICATION_ID, mNotification);
            sendState(isPaused);
        } else {
            restartApp();
        }
    }

    /**
     * Gives clients in the same process direct access to this service instance.
     */
    public class PlayerBinder extends Binder {
        public MusicService getService(){
            return MusicService.this;
        }
    }

    private class TeleListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch(state) {
                // When the call was ringing first, isCalling is true, so the pause and wasPlaying
                // from the ringing state are kept. An outgoing call pauses here instead.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!isCalling) {
                        if (mPlayer.isPlaying()) {
                            pauseSong();
                            wasPlaying = true;
                        } else {
                            wasPlaying = false;
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Any IllegalStateException from the player is ignored, and in that case
                    // isCalling stays unchanged.
                    try{
                        if (mPlayer.isPlaying()) {
                            pauseSong();
                            wasPlaying = true;
                        } else {
                            wasPlaying = false;
                        }
                        isCalling = true;
                    } catch (IllegalStateException ignored){

                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resumes only if music was playing when the call began, then clears both
                    // flags for the next call.
                    if (wasPlaying) {
                        playSong();
                    }
                    wasPlaying = false;
                    isCalling = false;
                    break;

            }
        }
    }
}
