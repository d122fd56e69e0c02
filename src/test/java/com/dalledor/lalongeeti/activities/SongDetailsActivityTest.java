/*
 * Drives SongDetailsActivity under Robolectric through the app's launcher intent, as a phone would
 * start it. The tests cover which song's lyrics show, swipe navigation at the first and last song,
 * favourites stored through DBHelper, font size and typeface, the night-mode relaunch, the mp3
 * player and the offline warning. Helpers send flings, tap toolbar items and read drawable
 * resource ids. storeMp3 registers a fake audio file and records every MediaPlayer created. The
 * first assertions of several tests expect default settings and no favourites, so each test relies
 * on starting from fresh app storage.
 */
package com.dalledor.lalongeeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.dalledor.lalongeeti.Launch;
import com.dalledor.lalongeeti.R;
import com.dalledor.lalongeeti.database.DBHelper;
import com.dalledor.lalongeeti.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SongDetailsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Launch.start starts whatever activity the manifest names as launcher, so this cast fails if
     * that activity is not SongDetailsActivity.
     */
    private SongDetailsActivity launch(Intent extras) throws Exception {
        return (SongDetailsActivity) Launch.start(extras);
    }

    private SongDetailsActivity launchSong(int id) throws Exception {
        return launch(new Intent().putExtra("id", id));
    }

    private static String lyrics(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtlyrics)).getText().toString();
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.songdetails_toolbar_id);
    }

    /**
     * performIdentifierAction runs the item's handler as if the user had chosen it from the
     * toolbar menu.
     */
    private static void tapMenu(Activity activity, int id) {
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Robolectric's shadow remembers the resource a drawable was loaded from, so icons are
     * compared by resource id rather than by drawable instance.
     */
    private static int iconRes(Drawable icon) {
        return shadowOf(icon).getCreatedFromResId();
    }

    /**
     * Sends a down, a midpoint move and an up event 20 ms apart, so the gesture detector sees a
     * fling. In the calls below, 300 to 50 is a horizontal distance of 250 against a vertical
     * drift of 10, well past the 100-pixel threshold. That makes it a left swipe.
     */
    private static void fling(Activity activity, float fromX, float fromY, float toX, float toY) {
        View view = activity.findViewById(R.id.txtlyrics);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Puts a 4-minute mp3 of the song where the screen looks and collects the players made. */
    private static List<MediaPlayer> storeMp3(String title) throws Exception {
        File mp3 = new File(Environment.getExternalStorageDirectory(), "Lalon Geeti/" + title + ".mp3");
        // mkdirs returns false when the folder already exists, so each test can call this only
        // once.
        assertTrue(mp3.getParentFile().mkdirs() && mp3.createNewFile());
        // A duration of 240000 ms with no preparation delay lets the shadow player prepare this
        // path at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()),
                new ShadowMediaPlayer.MediaInfo(240_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created afterwards is recorded, so the last one in the list is the
        // player the newest screen is using.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** Runs the main looper until the player's update thread has posted what is awaited. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // This makes up to 200 rounds of 20 ms, about four seconds. The sleep gives the update
        // thread time to post, and idle runs what it posted on the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launcherOpensSongOneOrTheGivenIdAndHidesThePlayerWithoutMp3() throws Exception {
        // With no id extra the screen opens song 1, and with no mp3 stored both the player bar and
        // the download bar stay hidden.
        SongDetailsActivity activity = launch(new Intent());
        assertTrue(lyrics(activity).startsWith("The river wakes before the town,"));
        assertEquals(View.GONE, activity.findViewById(R.id.songdetails_topbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_container).getVisibility());

        assertTrue(lyrics(launchSong(3)).startsWith("Walk the open road with me,"));
    }

    @Test
    public void swipesMoveBetweenSongsButNotPastTheFirstOrLast() throws Exception {
        SongDetailsActivity activity = launch(new Intent());
        // A leftward fling moves to the next song and a rightward fling to the previous one. The
        // third fling, from song 1, must leave the id and lyrics unchanged.
        fling(activity, 300, 100, 50, 110);
        assertTrue(lyrics(activity).startsWith("A clay lamp burns"));
        fling(activity, 50, 100, 300, 110);
        assertTrue(lyrics(activity).startsWith("The river wakes"));
        fling(activity, 50, 100, 300, 110);
        assertEquals(1, activity.songId);
        assertTrue(lyrics(activity).startsWith("The river wakes"));

        activity = launchSong(3);
        // Song 3 is the last one, so a leftward fling there keeps id 3.
        fling(activity, 300, 100, 50, 110);
        assertEquals(3, activity.songId);
        assertTrue(lyrics(activity).startsWith("Walk the open road"));
    }

    @Test
    public void verticalOrShortMovesAreNoSwipe() throws Exception {
        SongDetailsActivity activity = launchSong(2);
        // The first move is mostly vertical (40 across, 300 down). The second is horizontal but
        // only 60 long, below the threshold, so neither changes the song.
        fling(activity, 100, 50, 140, 350);
        fling(activity, 300, 100, 240, 100);
        assertEquals(2, activity.songId);
        assertTrue(lyrics(activity).startsWith("A clay lamp burns"));
    }

    @Test
    public void favouriteItemStoresAndShowsTheToggledValue() throws Exception {
        SongDetailsActivity activity = launchSong(2);
        Toolbar toolbar = toolbar(activity);
        // Item 0 of the toolbar menu is the favourite item, and its outline icon means not a
        // favourite.
        assertEquals(R.drawable.ic_favorite_border, iconRes(toolbar.getMenu().getItem(0).getIcon()));

        tapMenu(activity, R.id.action_favourite);
        assertEquals(1, new DBHelper(app).getSongDetails(2).getFavourite());
        assertEquals(R.drawable.ic_favorite, iconRes(toolbar.getMenu().getItem(0).getIcon()));
        tapMenu(activity, R.id.action_favourite);
        assertEquals(0, new DBHelper(app).getSongDetails(2).getFavourite());
        assertEquals(R.drawable.ic_favorite_border, iconRes(toolbar.getMenu().getItem(0).getIcon()));

        // The third tap stores 1. A fresh screen for song 2 must read 1 from the database and show
        // the filled icon, while song 1 keeps 0.
        tapMenu(activity, R.id.action_favourite);
        Toolbar reopened = toolbar(launchSong(2));
        assertEquals(R.drawable.ic_favorite, iconRes(reopened.getMenu().getItem(0).getIcon()));
        assertEquals(0, new DBHelper(app).getSongDetails(1).getFavourite());
    }

    @Test
    public void fontItemsStepTheSizeWithin13And31() throws Exception {
        SongDetailsActivity activity = launch(new Intent());
        TextView lyrics = activity.findViewById(R.id.txtlyrics);
        TextView title = activity.findViewById(R.id.content_title_id);
        // With default settings the lyrics size is 14. The values below show the title kept at
        // twice the lyrics size: 15 gives 30 and 13 gives 26.
        assertEquals(14f, lyrics.getTextSize(), 0.01f);

        tapMenu(activity, R.id.action_font_increase);
        assertEquals(15f, lyrics.getTextSize(), 0.01f);
        assertEquals(30f, title.getTextSize(), 0.01f);
        // Twenty more taps from 15 would reach 35, but the size stops at 31. Twenty taps down stop
        // at 13.
        for (int i = 0; i < 20; i++) {
            tapMenu(activity, R.id.action_font_increase);
        }
        assertEquals(31f, lyrics.getTextSize(), 0.01f);
        for (int i = 0; i < 20; i++) {
            tapMenu(activity, R.id.action_font_decrease);
        }
        assertEquals(13f, lyrics.getTextSize(), 0.01f);
        assertEquals(26f, title.getTextSize(), 0.01f);
    }

    @Test
    public void nightModeFlipsTheSavedThemeAndRelaunches() throws Exception {
        SongDetailsActivity day = launchSong(3);
        // Theme 0 is the day AppTheme, and the second menu item then shows the night icon.
        assertEquals(R.style.AppTheme, (int) shadowOf(day).callGetThemeResId());
        assertEquals(R.drawable.ic_night, iconRes(toolbar(day).getMenu().getItem(1).getIcon()));

        tapMenu(day, R.id.action_night_mode);
        assertEquals(1, new Settings(app).getTheme());
        assertTrue(day.isFinishing());
        Intent relaunch = shadowOf(day).getNextStartedActivity();
        // The default of 1 differs from 3, so this check fails if the relaunch intent carries no
        // id.
        assertEquals(3, relaunch.getIntExtra("id", 1));
        // Launch.start copies the relaunch intent's extras into a fresh launcher intent. The new
        // screen therefore reads the saved theme 1 and uses DarkTheme.
        SongDetailsActivity night = launch(relaunch);
        assertEquals(R.style.DarkTheme, (int) shadowOf(night).callGetThemeResId());
        assertEquals(R.drawable.ic_day, iconRes(toolbar(night).getMenu().getItem(1).getIcon()));

        tapMenu(night, R.id.action_night_mode);
        assertEquals(0, new Settings(app).getTheme());
        assertEquals(R.style.AppTheme,
                (int) shadowOf(launch(shadowOf(night).getNextStartedActivity())).callGetThemeResId());
    }

    @Test
    public void savedFontStylePicksTheLyricsTypeface() throws Exception {
        TextView lyrics = launch(new Intent()).findViewById(R.id.txtlyrics);
        // assertSame compares instances, so it relies on getFont returning the same cached
        // Typeface the activity received.
        assertSame(ResourcesCompat.getFont(app, R.font.kalpurush), lyrics.getTypeface());

        new Settings(app).setFontStyle("siyam");
        lyrics = launch(new Intent()).findViewById(R.id.txtlyrics);
        assertSame(ResourcesCompat.getFont(app, R.font.siyamrupali), lyrics.getTypeface());

        new Settings(app).setFontStyle("unknown");
        lyrics = launch(new Intent()).findViewById(R.id.txtlyrics);
        // An unknown style name must give a typeface that is none of the app's font resources,
        // which are listed by reflection over R.font.
        for (Field font : R.font.class.getFields()) {
            assertNotSame(ResourcesCompat.getFont(app, font.getInt(null)), lyrics.getTypeface());
        }
    }

    @Test
    public void songMp3ShowsThePlayerThatPlaysPausesSeeksAndCompletes() throws Exception {
        // The stored mp3 has song 1's file name, so the launcher screen shows the player bar.
        List<MediaPlayer> players = storeMp3("Morning River");
        SongDetailsActivity activity = launch(new Intent());
        MediaPlayer player = players.get(players.size() - 1);
        TextView elapsed = activity.findViewById(R.id.progress_time);
        TextView remaining = activity.findViewById(R.id.total_time);
        SeekBar seekBar = activity.findViewById(R.id.player_seekbar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.songdetails_topbar).getVisibility());

        activity.mPlayButton.performClick();
        assertTrue(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, iconRes(activity.mPlayButton.getBackground()));
        // Moving the looper clock 125500 ms forward advances the shadow player. The elapsed time
        // then reads 02:05, and the remaining 114500 ms reads 01:54. Seek bar progress is in
        // milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125_500));
        await(() -> "02:05".equals(elapsed.getText().toString()));
        assertEquals("01:54", remaining.getText().toString());
        assertEquals(125, seekBar.getProgress() / 1000);

        activity.mPlayButton.performClick();
        assertFalse(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, iconRes(activity.mPlayButton.getBackground()));

        // Calling the listener directly with fromUser true acts like a user drag to 60000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60_000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60_000, player.getCurrentPosition());

        activity.mPlayButton.performClick();
        // Playing 181000 ms from 60000 passes the 240000 ms length, so the player completes and
        // the play icon returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(181_000));
        assertFalse(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, iconRes(activity.mPlayButton.getBackground()));

        // Leaving the screen stops the audio; play works again on return.
        ActivityController<SongDetailsActivity> screen =
                Robolectric.buildActivity(SongDetailsActivity.class).setup();
        player = players.get(players.size() - 1);
        // EMULATE makes the shadow treat calls made in a wrong state the way a real player would,
        // so the pause on leaving and the play on return must keep a valid order.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        screen.get().mPlayButton.performClick();
        screen.pause().stop().restart().start().resume();
        assertFalse(player.isPlaying());
        screen.get().mPlayButton.performClick();
        // The same player instance plays after the restart, so the screen keeps its player across
        // stop and start.
        assertTrue(player.isPlaying());
    }

    @Test
    public void swipesShowTheNextSongsPlayerAndStopPlaybackAsBackDoes() throws Exception {
        List<MediaPlayer> players = storeMp3("Clay Lamp");
        SongDetailsActivity activity = launch(new Intent());
        View playerBar = activity.findViewById(R.id.songdetails_topbar);
        // Only song 2 has an mp3 here, so song 1 shows no player bar.
        assertEquals(View.GONE, playerBar.getVisibility());

        fling(activity, 300, 100, 50, 110);
        assertEquals(View.VISIBLE, playerBar.getVisibility());
        // END means the first player created has been released once the screen moved to song 2.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        MediaPlayer player = players.get(players.size() - 1);
        activity.mPlayButton.performClick();
        // Swiping on to song 3, which has no mp3, must stop song 2's playback and hide the bar.
        fling(activity, 300, 100, 50, 110);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, playerBar.getVisibility());

        activity = launchSong(2);
        player = players.get(players.size() - 1);
        activity.mPlayButton.performClick();
        // Back must stop playback as well as finish the screen.
        activity.onBackPressed();
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadButtonWarnsOnlyWhenOffline() throws Exception {
        SongDetailsActivity activity = launch(new Intent());
        // Robolectric reports an active network by default, so the first click shows no dialog.
        activity.mdownloadbtn.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the app see itself as offline, and the click then shows the
        // alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.mdownloadbtn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Internet Connection", title.getText().toString());
    }
}
