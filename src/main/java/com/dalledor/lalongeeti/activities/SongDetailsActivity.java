/*
 * Shows one song's lyrics from the database and plays its mp3 when a copy exists in external
 * storage. onCreate applies the saved theme, finds the views, applies font size and typeface, and
 * loads the song for songId. Swipes on the lyrics move songId by one and repeat the load. Each
 * press of play starts a background thread that polls the player every 50 ms and posts seekbar and
 * time updates to the UI thread until playback stops. The options menu toggles the favourite flag,
 * changes the shared font size, and switches theme by restarting the activity.
 */
package com.dalledor.lalongeeti.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dalledor.lalongeeti.R;
import com.dalledor.lalongeeti.database.DBHelper;
import com.dalledor.lalongeeti.models.Song;
import com.dalledor.lalongeeti.utils.OnSwipeTouchListener;
import com.dalledor.lalongeeti.utils.Settings;

import java.io.File;

public class SongDetailsActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Lowercase keys matched against mSettings.getFontStyle() in setComponentsProperties; each
     * selects one bundled font resource.
     */
    private final String FONT_ADORSHOLIPI = "adorsholipi";
    private final String FONT_AKAASHNORMAL = "akaashnormal";
    private final String FONT_APONALOHIT = "aponalohit";
    private final String FONT_BANGLA = "bangla";
    private final String FONT_BENSEN = "bensen";
    private final String FONT_KALPURUS = "kalpurus";
    private final String FONT_LOHIT = "lohit";
    private final String FONT_MUKTI = "mukti";
    private final String FONT_NIKOS = "nikos";
    private final String FONT_NOTO = "noto";
    private final String FONT_SIYAM = "siyam";
    private final String FONT_SOLAIMAN = "solaiman";

    /**
     * Last position and duration in milliseconds, read by the updater on the UI thread.
     */
    int newPostion;
    int newMax;
    public Button mPlayButton;
    public Button mdownloadbtn;
    private TextView lyrics;
    private TextView song_current_progress_time_text;
    private TextView song_total_time_text;
    private TextView download_progress_text;
    private LinearLayout download_container;
    private LinearLayout down_player_container;
    private DBHelper mDBHelper;
    private Song song;
    /**
     * The most recently started progress updater; each play overwrites it with a new thread.
     */
    private Thread thread;
    private Typeface typeface;
    private TextView content_title;
    private MediaPlayer mediaPlayer;
    private AlertDialog.Builder builder;
    private SeekBar song_progress_seekbar;
    private SeekBar download_progress_seekbar;
    /**
     * Id of the song on screen, read from the intent with a default of 1 and then moved by one on
     * each swipe.
     */
    public int songId;
    private Intent intent;
    /**
     * Both derive from the trimmed song title; file_url holds a local storage path.
     */
    private String file_name;
    private String file_url;


    /**
     * Stores the theme and font style; a theme value of 1 selects the dark theme throughout this
     * activity.
     */
    private Settings mSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = new Settings(this);
        // The theme has to be set before setContentView so the layout inflates with it. The night
        // mode menu item relies on this when it restarts the activity.
        if (mSettings.getTheme() == 1) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.AppTheme);

        }
        setContentView(R.layout.activity_song_details);

        Toolbar toolbar = findViewById(R.id.songdetails_toolbar_id);
        setSupportActionBar(toolbar);


        intent = getIntent();
        // Without an id extra the activity shows song 1.
        songId = intent.getIntExtra("id", 1);

        // Order matters: the later two methods use the views and the MediaPlayer created by the
        // first.
        initilizeUIComponents();
        setComponentsProperties();
        setValueToTheComponents();


    }

    public void initilizeUIComponents() {
        lyrics = findViewById(R.id.txtlyrics);
        mPlayButton = findViewById(R.id.btn_play);
        song_progress_seekbar = findViewById(R.id.player_seekbar);
        song_total_time_text = findViewById(R.id.total_time);
        song_current_progress_time_text = findViewById(R.id.progress_time);
        download_progress_text = findViewById(R.id.downloadpercent_id);
        download_progress_seekbar = findViewById(R.id.download_progress_id);
        down_player_container = findViewById(R.id.songdetails_topbar);
        download_container = findViewById(R.id.download_container);
        mdownloadbtn = findViewById(R.id.downloadbutton_id);
        content_title = findViewById(R.id.content_title_id);


        // A player with no data source. InitMediaPlayer replaces it whenever the song's file
        // exists.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Both clicks route to onClick, which tells them apart by view id.
        mdownloadbtn.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);

    }

    private void setComponentsProperties() {
        // Settings.fontSize is static, so the menu's size changes are shared by every instance in
        // the process. The title is drawn at twice the lyrics size, so 16 gives 32.
        content_title.setTextSize(Settings.fontSize * 2);
        lyrics.setTextSize(Settings.fontSize);
        String fonttype = mSettings.getFontStyle();

        // A switch on a String needs a non-null value from getFontStyle. A style that matches no
        // case changes nothing, so the lyrics keep their current typeface.
        switch (fonttype) {
            case FONT_ADORSHOLIPI:
                typeface = ResourcesCompat.getFont(this, R.font.adorsholipi);
                lyrics.setTypeface(typeface);
                break;
            case FONT_AKAASHNORMAL:
                typeface = ResourcesCompat.getFont(this, R.font.akaashnormal);
                lyrics.setTypeface(typeface);

                break;
            case FONT_APONALOHIT:
                typeface = ResourcesCompat.getFont(this, R.font.aponalohit);
                lyrics.setTypeface(typeface);

                break;
            case FONT_BANGLA:
                typeface = ResourcesCompat.getFont(this, R.font.bangla);
                lyrics.setTypeface(typeface);

                break;
            case FONT_BENSEN:
                typeface = ResourcesCompat.getFont(this, R.font.bensen);
                lyrics.setTypeface(typeface);

                break;
            case FONT_KALPURUS:
                typeface = ResourcesCompat.getFont(this, R.font.kalpurush);
                lyrics.setTypeface(typeface);

                break;
            case FONT_LOHIT:
                typeface = ResourcesCompat.getFont(this, R.font.lohit);
                lyrics.setTypeface(typeface);

                break;
            case FONT_MUKTI:
                typeface = ResourcesCompat.getFont(this, R.font.mukti);
                lyrics.setTypeface(typeface);

                break;
            case FONT_NIKOS:
                typeface = ResourcesCompat.getFont(this, R.font.nikosh);
                lyrics.setTypeface(typeface);

                break;
            case FONT_NOTO:
                typeface = ResourcesCompat.getFont(this, R.font.notoserifbengali);
                lyrics.setTypeface(typeface);

                break;
            case FONT_SIYAM:
                typeface = ResourcesCompat.getFont(this, R.font.siyamrupali);
                lyrics.setTypeface(typeface);

                break;
            case FONT_SOLAIMAN:
                typeface = ResourcesCompat.getFont(this, R.font.solaimanilipi);
                lyrics.setTypeface(typeface);

                break;
        }


    }

    private void setValueToTheComponents() {


        mDBHelper = new DBHelper(this);

        // This runs again after every swipe, so it loads by the already updated songId.
        song = mDBHelper.getSongDetails(songId);

        // A title " X " yields the storage root plus /Lalon Geeti/X.mp3. The same path decides
        // both whether the player bar shows and whether a player is built.
        file_url = Environment.getExternalStorageDirectory().getPath() + "/Lalon Geeti/" + song.getTitle().trim() + ".mp3";

        file_name = song.getTitle().trim();

        // Pads the lyrics with three line breaks after the last line.
        lyrics.setText(song.getLyrics() + "\n\n\n");


        // Both calls test whether the same file exists, so the player bar shows when
        // InitMediaPlayer builds a player from that file.
        hideOrShowDownloadButton(file_url);
        InitMediaPlayer();


        // This is registered again on every load; a view holds one touch listener, so each
        // registration replaces the last.
        lyrics.setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();

                // The guard stops songId at 1. The post-decrement fetches the current id, and the
                // reload below uses the decremented one.
                if (songId != 1) {
                    song = mDBHelper.getSongDetails(songId--);
                    // Stop the current player before it is replaced by the next song's player
                    stopMediaPlayer();
                    setValueToTheComponents();
                }

            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // The post-increment fetches the current id and moves songId forward. The reload
                // below uses the new value. Ids run up to the song count, so no swipe goes past
                // the last song.
                if (songId < mDBHelper.getSongCount()) {
                    song = mDBHelper.getSongDetails(songId++);
                    stopMediaPlayer();
                    setValueToTheComponents();
                }

            }
        });


        //Seekbar Change Listener//
        song_progress_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek. The updater's setProgress calls arrive with
                // fromUser false, so they do not feed back into seekTo. Progress is in
                // milliseconds because the max is the duration.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Reloads the row so the heart icon reflects the stored favourite flag. Items are taken by
        // position, so index 0 must be the favourite item and index 1 the night mode item in the
        // menu resource.
        song = mDBHelper.getSongDetails(songId);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.songmenu, menu);
        if (song.getFavourite() == 1) {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite));

        } else {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_border));

        }


        // In the dark theme the icon shows the day symbol, offering the switch back.
        if (mSettings.getTheme() == 1) {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_day));

        } else {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_night));

        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A new helper replaces the field on every menu tap.
        mDBHelper = new DBHelper(this);
        int favourite = mDBHelper.getSongDetails(songId).getFavourite();

        // Handling item clicks here.
        switch (item.getItemId()) {
            case R.id.action_favourite:

                // Toggles between 0 and 1; any other stored value is left as it is.
                if (favourite == 0) {
                    mDBHelper.addToFavourites(songId, 1);
                } else if (favourite == 1) {
                    mDBHelper.addToFavourites(songId, 0);
                }

                // The icon follows the value read back from the database, not the value just
                // written.
                int fav = mDBHelper.getSongDetails(songId).getFavourite();

                if (fav == 1) {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite));
                } else if (fav == 0) {

                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_border));
                }
                break;
            case R.id.action_font_increase:
                // Raising is allowed from 13 to 30, so the size tops out at 31: at 31 this item
                // does nothing. setComponentsProperties then reapplies both text sizes and the
                // typeface.
                if (Settings.fontSize >= 13 && Settings.fontSize <= 30) {
                    Settings.fontSize++;
                    setComponentsProperties();

                }
                break;
            case R.id.action_font_decrease:

                // Lowering is allowed from 14 to 31, so the size bottoms out at 13: at 13 this
                // item does nothing.
                if (Settings.fontSize <= 31 && Settings.fontSize >= 14) {
                    Settings.fontSize--;
                    setComponentsProperties();


                }

                break;
            case R.id.action_night_mode:

                // Flips the stored theme, stops playback and restarts with the original intent, so
                // the new instance reads the theme and the id extra again. The zero transitions
                // suppress the exit and enter animations.
                if (mSettings.getTheme() == 1) {
                    mSettings.setTheme(0);
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_day));
                    stopMediaPlayer();
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                } else {
                    mSettings.setTheme(1);
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_night));
                    stopMediaPlayer();

                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);


                }


                break;

        }
        // Every item is reported as handled, including ids not listed.
        return true;
    }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.btn_play:
                // The button toggles on isPlaying, so a paused or never-started player goes to
                // playSong.
                if (mediaPlayer.isPlaying()) {
                    //Was Playing
                    pauseSong();
                } else {
                    //Was Paused

                    playSong();
                }
                break;

            case R.id.downloadbutton_id:

                // Only the connectivity check runs here. When a network is present, nothing more
                // happens.
                isOnline();



                break;

        }


    }


    public void isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null result means no active network. That case, or a network that is neither connected
        // nor connecting, brings up the dialog, whose OK button only dismisses it.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {

            new AlertDialog.Builder(this)
                    .setTitle("Internet Connection")
                    .setMessage("Internet is not available")


                    .setPositiveButton("OK", null)
                    .show();


        }


    }
    public void playSong() {

        if (mediaPlayer != null) {
            // Keeps the screen awake while the song plays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            mediaPlayer.start();

            mPlayButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            // Each play starts a new updater thread, which runs until it sees the player not
            // playing.
            updateThread();

        }


    }

    public void pauseSong() {
        if (mediaPlayer != null) {
            // Pausing makes isPlaying false, which ends the updater loop at its next check.
            mediaPlayer.pause();
            mPlayButton.setBackgroundResource(android.R.drawable.ic_media_play);
        }

    }

    public void stopMediaPlayer() {
        // Reset only happens while the player is playing. It returns the player to the idle state,
        // and in this class a playable player comes only from InitMediaPlayer.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
            mPlayButton.setBackgroundResource(android.R.drawable.ic_media_play);

        }

    }


    public void updateThread() {

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The loop reads the field on each pass, so after InitMediaPlayer swaps
                    // players it polls the new one.
                    while (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        Thread.sleep(50);
                        runOnUiThread(new Runnable() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void run() {
                                // Runs on the UI thread because views may only be touched there.
                                // The max is set on every tick along with the progress.
                                newPostion = mediaPlayer.getCurrentPosition();
                                newMax = mediaPlayer.getDuration();

                                song_progress_seekbar.setMax(newMax);
                                song_progress_seekbar.setProgress(newPostion);

                                // Minutes wrap at 60, and so do seconds. For 125000 ms,
                                // 125000/60000 = 2 and 125000/1000 % 60 = 5, giving 02:05.
                                String progress_time_text = String.format("%02d:%02d", mediaPlayer.getCurrentPosition() / (1000 * 60) % 60, mediaPlayer.getCurrentPosition() / 1000 % 60);
                                song_current_progress_time_text.setText(progress_time_text);

                                // Shows the time left, not the total: a 200000 ms song at 125000
                                // ms leaves 75000 ms, shown as 01:15.
                                long remainingtime = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();

                                String total_time_text = String.format("%02d:%02d", remainingtime / (1000 * 60) % 60, remainingtime / 1000 % 60);

                                song_total_time_text.setText(total_time_text);
                            }
                        });
                    }


                } catch (InterruptedException e) {
                    // An interrupt ends the updater after printing the trace.
                    e.printStackTrace();
                }

            }
        };
        thread.start();

    }


    private void InitMediaPlayer() {

        File mainFile = new File(file_url);
        // With no local file, the current player object is kept.
        if (mainFile.exists()) {

            // MediaPlayer.create returns a player that is already prepared, so getDuration is
            // valid right away. The player it replaces is released first.
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(SongDetailsActivity.this, Uri.parse(mainFile.toString()));
            // The listener's parameter shadows the field and is the finished player. Rewinding to
            // 0 and resetting the bar and icon leaves it ready to play from the start.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(0);
                    song_progress_seekbar.setProgress(0);
                    mPlayButton.setBackgroundResource(android.R.drawable.ic_media_play);

                }
            });

            // The seekbar range is the duration in milliseconds, matching the units passed to
            // seekTo.
            song_progress_seekbar.setMax(mediaPlayer.getDuration());

        }
    }


    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving only when it is running; both branches end with the
        // default back handling.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopMediaPlayer();
            super.onBackPressed();
        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            // Pauses rather than resets, so play works again when the user returns.
            pauseSong();

        }

    }

    @Override
    protected void onDestroy() {
        // Frees the player before super.onDestroy runs.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * The parameter shadows the file_url field; setValueToTheComponents passes the path it just
     * built.
     */
    private void hideOrShowDownloadButton(String file_url) {
        File file = new File(file_url);
        // The download bar is always hidden. The player bar shows only when the file exists, also
        // after a swipe from a song without one.
        download_container.setVisibility(View.GONE);
        if (file.exists()) {
            down_player_container.setVisibility(View.VISIBLE);

        } else {

            down_player_container.setVisibility(View.GONE);
        }


    }


}
