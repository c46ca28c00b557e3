/*
 * Robolectric tests of the main screen (MainActivity): two decks playing the two playlists on BASS
 * channels, pausing, stopping, seeking, crossfading and auto-mix, VU meters, the saved master
 * volume, the EQ on tablets, and the cover, info, privacy and archive screens it starts. Before
 * the screen starts, playlists are written into their databases with Fixtures.playlist. Most tests
 * start the screen through main(), which cancels its three timers; they then move the looper clock
 * with play() and run Timer_VU, Timer_FO or Timer_MX once with tick(). Playback follows that
 * clock, so positions in whole seconds can be asserted exactly.
 */
package de.th.mp3_djfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.un4seen.bass.BASS;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

import static de.th.mp3_djfree.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5 and 14-20: the main screen, its decks and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File a, b, c;

    @Before
    public void files() throws Exception {
        // All three titles last 30 s. The covers are 20 px wide for a, 30 px for b, and none for
        // c; the cover test tells the titles apart by these widths.
        a = mp3(tmp.newFile("a.mp3"), "Artist A", "Title A", 30, 20);
        b = mp3(tmp.newFile("b.mp3"), "Artist B", "Title B", 30, 30);
        c = mp3(tmp.newFile("c.mp3"), "Artist C", "Title C", 30, 0);
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent, so calls in a row see the launches in order.
     */
    static Intent next(Activity act) {
        return shadowOf(act).getNextStartedActivity();
    }

    File gone() throws Exception {
        // A title that tests delete after putting it in a playlist, which makes its row
        // unplayable.
        return mp3(tmp.newFile("gone.mp3"), "Artist G", "Title G", 30, 0);
    }

    /** A finger put down and lifted at the given fraction of a seek bar's track. */
    static void touch(SeekBar bar, float fraction) {
        // Down then up at the same point: the bar moves on down, and the screens seek on release.
        touch(bar, fraction, MotionEvent.ACTION_DOWN);
        touch(bar, fraction, MotionEvent.ACTION_UP);
    }

    static void touch(SeekBar bar, float fraction, int action) {
        // Maps the fraction onto the track between the paddings: 0.5 gives the track's middle,
        // which on a 30 s title means 15 s.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
    }

    static int level(MainActivity m, int id) throws Exception {
        // Runs the VU runnable once, so the bar shows the channel's level at the current clock.
        tick(m, "Timer_VU");
        return ((android.widget.ProgressBar) m.findViewById(id)).getProgress();
    }

    @Test
    public void startWithEmptyPlaylistsOpensArchiveAndShowsMissingPermissionInRed() {
        MainActivity m = startMain();
        // Both playlists are empty, so the main screen opens the archive.
        assertEquals(0, m.lv1.getCount() + m.lv2.getCount());
        assertNotNull(started(m, ActivityMA.class));
        int red = m.getResources().getColor(R.color.red);
        // The audio permission is not granted here, and the volume label shows that in red.
        assertEquals(red, ((TextView) m.findViewById(R.id.txtVolume)).getCurrentTextColor());
    }

    @Test
    public void startLoadsPlaylistsRunsTimersAndRatingMonitor() throws Exception {
        playlist(1, a, b);
        playlist(2, c);
        // With the permission granted, the volume label keeps its normal text colour.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        java.lang.reflect.Field rate = hotchemi.android.rate.AppRate.class.getDeclaredField("singleton");
        rate.setAccessible(true);
        // Clears the rating library's singleton through reflection, so it starts anew with this
        // test's context.
        rate.set(null, null);      // the library keeps the first test's context
        MainActivity m = startMain();
        assertEquals(2, m.lv1.getCount());
        assertEquals(1, m.lv2.getCount());
        assertNull(started(m, ActivityMA.class));
        assertEquals(m.getResources().getColor(R.color.colText), ((TextView) m.findViewById(R.id.txtVolume)).getCurrentTextColor());
        // The rating library's launch count after one start.
        assertEquals(1, m.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));

        // startMain() leaves the real timers running; their work reaches the screen only through
        // the main looper, hence waitUntil.
        m.findViewById(R.id.btnPlay1).performClick();
        play(5);
        // the real timers post their work to the main looper
        waitUntil(() -> "00:05".equals(text(m, R.id.txtPos1)));
        waitUntil(() -> ((android.widget.ProgressBar) m.findViewById(R.id.VUleft1)).getProgress() > 0);
    }

    @Test
    public void playPauseResumeAndCrossfade() throws Exception {
        playlist(1, a, b);
        playlist(2, c);
        MainActivity m = main();
        m.findViewById(R.id.btnPlay1).performClick();
        assertEquals("Artist A", text(m, R.id.artist1));
        assertEquals("Title A", text(m, R.id.title1));
        // Column 7 of a row holds the deck marker: "play" for the row on air, "nix" otherwise.
        assertEquals("play", m.myArray1[0][7]);
        // a's cover is 20 px wide.
        assertEquals(20, ((BitmapDrawable) m.imgCover.getDrawable()).getBitmap().getWidth());
        play(3);
        tick(m, "Timer_FO");
        assertEquals("00:03", text(m, R.id.txtPos1));
        assertEquals("-00:27", text(m, R.id.txtRest1));
        // On a 30 s title at 3 s, the time reads "00:03", the rest reads "-00:27", and the bar (in
        // seconds) stands at 3.
        assertEquals(3, m.barFortschritt1.getProgress());

        m.findViewById(R.id.btnPlay1).performClick();       // pause
        // 4 s pass while paused and the position stays at 3; after resuming, 2 more seconds give
        // 5.
        play(4);
        tick(m, "Timer_FO");
        assertEquals("00:03", text(m, R.id.txtPos1));
        m.findViewById(R.id.btnPlay1).performClick();       // resume the same title
        play(2);
        tick(m, "Timer_FO");
        assertEquals("00:05", text(m, R.id.txtPos1));
        assertEquals("Title A", text(m, R.id.title1));

        // deck 1 is at full volume; starting deck 2 fades it in and deck 1 out over 6 s
        play(6);
        assertEquals(98, level(m, R.id.VUleft1));      // 0.99 of full scale
        m.findViewById(R.id.btnPlay2).performClick();
        assertEquals(0, level(m, R.id.VUleft2));
        play(3);
        // Halfway through the 6 s fade, both decks are near half level, within 1.
        assertEquals(49, level(m, R.id.VUleft2), 1);
        assertEquals(49, level(m, R.id.VUleft1), 1);
        play(3);
        assertEquals(98, level(m, R.id.VUright2));
        // At the end of the fade, deck 2 is at full level and deck 1 is silent, and the markers
        // have moved to deck 2.
        assertEquals(0, level(m, R.id.VUright1));
        assertEquals("nix", m.myArray1[0][7]);
        assertEquals("play", m.myArray2[0][7]);
    }

    @Test
    public void longPressPlaysThatRowAndUnplayableListsShowToast() throws Exception {
        File gone = gone();
        playlist(1, a, b);
        playlist(2, gone);
        assertTrue(gone.delete());
        MainActivity m = main();
        m.findViewById(R.id.btnPlay1).performClick();       // Title A, paused
        m.findViewById(R.id.btnPlay1).performClick();
        // A long press on row 1 of list 1 plays that row at once, even though deck 1 was paused on
        // row 0.
        m.lv1.getOnItemLongClickListener().onItemLongClick(m.lv1, null, 1, 1);
        assertEquals("Title B", text(m, R.id.title1));
        assertEquals("play", m.myArray1[1][7]);
        assertTrue(m.mp3.isChanActive(m.chanWL1));

        m.findViewById(R.id.btnPlay2).performClick();
        // List 2 holds only the deleted file, so deck 2 shows a toast and stays idle.
        assertEquals(m.getString(R.string.strMP3nichtAbspielbar), ShadowToast.getTextOfLatestToast());
        // The tag is "pause" while a deck plays (the button would pause it) and "play" while it is
        // idle.
        assertEquals("pause", m.btnPlay1.getTag());
        assertEquals("play", m.btnPlay2.getTag());
    }

    @Test
    public void findNextTitelSkipsUnmarkedAndUnplayableRows() throws Exception {
        File gone = gone();
        playlist(1, gone, a, b);
        assertTrue(gone.delete());
        MainActivity m = main();
        // Column 6 "nix" unmarks a row: row 0 cannot be opened and row 1 is unmarked, so the next
        // title is row 2.
        m.myArray1[1][6] = "nix";
        assertEquals(2, m.findNextTitel(1));
        assertEquals(-1, m.findNextTitel(2));   // empty list
        m.myArray1[2][6] = "nix";
        // With no marked playable row left, the result is -1, and pressing play only shows a
        // toast.
        assertEquals(-1, m.findNextTitel(1));
        m.findViewById(R.id.btnPlay1).performClick();
        assertEquals(m.getString(R.string.strMP3nichtAbspielbar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopLetsTheDeckRunOutAndClearsItsMarkerThenPlayStartsAgain() throws Exception {
        playlist(1, a);
        playlist(2, b);
        MainActivity m = main();
        m.findViewById(R.id.btnPlay1).performClick();
        play(2);
        m.findViewById(R.id.btnPlay1).performClick();       // stopped while paused
        m.findViewById(R.id.btnStop1).performClick();
        // Stop clears the deck's marker and mutes it at once; the channel still plays, silent, and
        // has ended half a second later.
        assertEquals("nix", m.myArray1[0][7]);
        assertEquals(0, level(m, R.id.VUleft1));          // muted
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(m.chanWL1));
        play(0.5);
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(m.chanWL1));
        tick(m, "Timer_FO");
        // Once the channel has ended, the position reads "00:00", and play starts the title again.
        assertEquals("00:00", text(m, R.id.txtPos1));
        m.findViewById(R.id.btnPlay1).performClick();
        assertTrue(m.mp3.isChanActive(m.chanWL1));
        assertEquals("play", m.myArray1[0][7]);

        // deck 2 after its title has played to the end, auto-mix off
        m.findViewById(R.id.tglAutoMix).performClick();
        m.findViewById(R.id.btnPlay2).performClick();
        play(31);
        tick(m, "Timer_FO");
        // The ended deck is idle again, and play starts it anew.
        assertEquals("play", m.btnPlay2.getTag());
        m.findViewById(R.id.btnPlay2).performClick();
        assertTrue(m.mp3.isChanActive(m.chanWL2));
    }

    @Test
    public void releasingTheProgressBarSeeks() throws Exception {
        playlist(1, a);
        MainActivity m = main();
        m.findViewById(R.id.btnPlay1).performClick();
        touch(m.barFortschritt1, 0.5f);
        // Releasing at half of a 30 s title seeks to 15 s, and playback goes on (17 s two seconds
        // later).
        assertEquals(15, m.mp3.GetPos(m.chanWL1));
        assertTrue(m.mp3.isChanActive(m.chanWL1));
        play(2);
        assertEquals(17, m.mp3.GetPos(m.chanWL1));

        // the thumb held still while the progress timer ticks
        touch(m.barFortschritt1, 0.2f, MotionEvent.ACTION_DOWN);
        play(1);
        tick(m, "Timer_FO");
        // While the thumb is held, the progress timer does not move it to the playing position.
        assertEquals(6, m.barFortschritt1.getProgress());
        touch(m.barFortschritt1, 0.2f, MotionEvent.ACTION_UP);
        // Release seeks to where the thumb is, 6 s, and the deck keeps playing.
        assertEquals(6, m.mp3.GetPos(m.chanWL1));
        tick(m, "Timer_FO");
        assertEquals("pause", m.btnPlay1.getTag());
    }

    @Test
    public void masterVolumeIsKeptAcrossRestarts() throws Exception {
        Set<Thread> before = timerThreads();
        // The screen started this way keeps its timers, and three new Timer threads appear.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> timers = timerThreads();
        timers.removeAll(before);
        assertEquals(3, timers.size());
        SeekBar volume = first.get().findViewById(R.id.seekVolume);
        assertEquals(100, volume.getProgress());
        // 0.4 of the bar gives 40%.
        touch(volume, 0.4f);
        assertEquals("Volume: 40%", text(first.get(), R.id.txtVolume));
        first.pause().stop().destroy();
        // Destroying the screen ends the three threads; the volume it stored is read again by the
        // next start.
        waitUntil(() -> timers.stream().noneMatch(Thread::isAlive));     // the timers end with the screen

        MainActivity second = startMain();
        assertEquals(40, ((SeekBar) second.findViewById(R.id.seekVolume)).getProgress());
        assertEquals("Volume: 40%", text(second, R.id.txtVolume));
    }

    @Test
    public void autoMixStartsTheOtherDeckAtFadeStartOnce() throws Exception {
        playlist(1, a, c);
        playlist(2, b, c);
        MainActivity m = main();
        assertTrue(((android.widget.ToggleButton) m.findViewById(R.id.tglAutoMix)).isChecked());
        m.findViewById(R.id.btnPlay1).performClick();
        // At 19.5 s of 30, 10.5 s are left and the fade has not started.
        play(19.5);
        tick(m, "Timer_MX");                     // 10.5 s left: not yet
        assertFalse(m.mp3.isChanActive(m.chanWL2));
        play(0.6);
        // At about 20.1 s, under 10 s are left: auto-mix starts deck 2 on Title B, list 2's first
        // row.
        tick(m, "Timer_MX");
        assertTrue(m.mp3.isChanActive(m.chanWL2));
        assertEquals("Title B", text(m, R.id.title2));
        assertEquals("pause", m.btnPlay2.getTag());
        int handle = m.chanWL2;
        play(0.8);
        // A further tick does not start deck 2 again: same handle, still under one second in.
        tick(m, "Timer_MX");                     // still 10 s left: already handed over
        assertEquals(handle, m.chanWL2);
        assertEquals(0, m.mp3.GetPos(m.chanWL2));
        // Deck 1's next row (c) stays marked for later.
        assertEquals("markiert", m.myArray1[1][6]);

        // and the reverse: deck 2 hands over to list 1
        m.myArray1[0][6] = "markiert";
        play(19.2);
        // Deck 2 is now at about 20 s of 30, so list 1 starts row 0 from the beginning.
        tick(m, "Timer_MX");
        assertEquals(0, m.mp3.GetPos(m.chanWL1));
        assertEquals("play", m.myArray1[0][7]);
    }

    @Test
    public void autoMixGoesOnInTheSameListOrStaysOffWhenToggledOff() throws Exception {
        playlist(1, a, b);
        MainActivity m = main();
        m.findViewById(R.id.btnPlay1).performClick();
        play(29.1);
        // With list 2 empty, auto-mix plays list 1's next row on the same deck and unmarks the row
        // that played.
        tick(m, "Timer_MX");                     // 1 s left, list 2 empty: list 1 goes on
        assertEquals("Title B", text(m, R.id.title1));
        assertEquals("play", m.myArray1[1][7]);
        assertEquals("nix", m.myArray1[0][6]);

        m.findViewById(R.id.tglAutoMix).performClick();
        assertFalse(m.isAutoMix);
        // With auto-mix off, a tick near the end changes nothing, and the channel ends with the
        // title.
        play(29);
        tick(m, "Timer_MX");
        assertEquals("Title B", text(m, R.id.title1));
        play(1);
        assertFalse(m.mp3.isChanActive(m.chanWL1));
    }

    @Test
    public void vuMetersFollowThePlayingDeckAndDropWhenItStops() throws Exception {
        playlist(2, a);
        MainActivity m = main();
        assertEquals(0, level(m, R.id.VUleft2));
        m.findViewById(R.id.btnPlay2).performClick();
        play(6);
        // After 6 s, both meters of the playing deck are at full level (98).
        assertEquals(98, level(m, R.id.VUleft2));
        assertEquals(98, ((android.widget.ProgressBar) m.findViewById(R.id.VUright2)).getProgress());
        m.findViewById(R.id.btnPlay2).performClick();   // paused
        // Paused, deck 2 reads 0 at the next VU tick.
        assertEquals(0, level(m, R.id.VUleft2));
    }

    @Test
    public void coverScreenFollowsTheTracksAndGoesBack() throws Exception {
        playlist(1, a);
        playlist(2, b, c);
        MainActivity m = main();
        m.findViewById(R.id.btnPlay1).performClick();
        m.imgCover.performClick();
        Intent cover = started(m, ActivityCover.class);
        Set<Thread> before = timerThreads();
        // The cover screen runs on the intent main started; its image follows the deck that plays.
        ActivityController<ActivityCover> controller = Robolectric.buildActivity(ActivityCover.class, cover).setup();
        ActivityCover screen = controller.get();
        ImageView img = screen.findViewById(R.id.imageViewC);
        waitUntil(() -> width(img.getDrawable()) == 20);
        Set<Thread> timer = timerThreads();
        timer.removeAll(before);
        // The timer thread the cover screen started is gone after a pause, even with resume right
        // after.
        controller.pause().resume();                    // e.g. a dialog in front for a moment
        waitUntil(() -> timer.stream().noneMatch(Thread::isAlive));

        m.findViewById(R.id.btnPlay2).performClick();
        // Playing deck 2 shows b's 30 px cover on both screens.
        assertEquals(30, width(m.imgCover.getDrawable()));
        waitUntil(() -> width(img.getDrawable()) == 30);

        m.lv2.getOnItemLongClickListener().onItemLongClick(m.lv2, null, 1, 1);   // no image
        // c has no image: the main screen shows mp3dj and the cover screen mp3dj1.
        assertEquals(R.drawable.mp3dj, shadowOf(m.imgCover.getDrawable()).getCreatedFromResId());
        waitUntil(() -> shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.mp3dj1);
        img.performClick();
        // A tap on the image closes the cover screen.
        assertTrue(screen.isFinishing());
    }

    static int width(Drawable d) {
        // -1 marks a drawable that is not a bitmap, such as one built from a vector resource.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void infoScreenShowsVersionAndOpensItsLinks() {
        MainActivity m = main();
        m.findViewById(R.id.btnInfo).performClick();
        Intent info = started(m, ActivityInfo.class);
        ActivityInfo screen = Robolectric.buildActivity(ActivityInfo.class, info).setup().get();
        assertEquals("MP3-DJ Free - Version 1.0 - SDK: 35", text(screen, R.id.txtVersi));
        // The buttons and click handlers each start one intent, read in order with next();
        // ClickBack finishes the screen.
        screen.findViewById(R.id.btnGo).performClick();
        assertEquals("market://details?id=de.th.mp3_dj", next(screen).getDataString());
        screen.ClickLink(null);
        assertEquals(Intent.ACTION_VIEW, next(screen).getAction());
        screen.ClickHelp(null);
        assertEquals("https://www.hilfe.example/and/index.html", next(screen).getDataString());
        screen.ClickBack(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void privacyScreenLoadsTheBundledPage() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btnMenu).performClick();
        // The privacy item sits in the popup of the menu button, found as the window added last.
        clickPopup(R.id.action_datenschutz);
        Intent privacy = started(m, ActivityDatenschutz.class);
        ActivityDatenschutz screen = Robolectric.buildActivity(ActivityDatenschutz.class, privacy).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/app-mp3-dj.html", shadowOf(web).getLastLoadedUrl());
        // The page is a bundled asset, and it is not empty.
        assertTrue(screen.getAssets().open("app-mp3-dj.html").read() > 0);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheEqSlidersWithTheSavedGains() {
        MainActivity m = main();
        assertTrue(m.VarGlobal.getisTablet());
        assertEquals(View.VISIBLE, m.findViewById(R.id.tblBooster).getVisibility());
        assertEquals(10, m.seek80.getProgress());
        // A slider shows progress minus 4 as its gain: progress 10 shows "6", progress 2 shows
        // "-2", and progress 0 is the lowest gain, "-4".
        assertEquals("6", text(m, R.id.txt80));
        assertEquals(2, m.seek1000.getProgress());
        assertEquals("-2", text(m, R.id.txt1000));
        long t = SystemClock.uptimeMillis();
        // A move far below the bar drives the slider to its lowest gain.
        m.seek80.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, m.seek80.getHeight() * 2f, 0));
        assertEquals("-4", text(m, R.id.txt80));           // dragged below the bar: its lowest gain
        // The booster stays unchecked, and a dialog with the not-free title opens instead.
        m.tglBooster.performClick();
        assertFalse(m.tglBooster.isChecked());
        assertEquals(m.getString(R.string.strNotFreeTitle), shadowOf(dialog()).getTitle());
    }

    @Test
    public void phoneHidesTheEq() {
        // Without the tablet qualifier, the EQ row is gone.
        assertEquals(View.GONE, main().findViewById(R.id.tblBooster).getVisibility());
    }

    @Test
    public void archiveButtonOpensTheArchive() throws Exception {
        playlist(1, a);
        MainActivity m = main();
        // The archive button starts the archive even when the playlists are not empty.
        m.findViewById(R.id.button).performClick();
        assertNotNull(started(m, ActivityMA.class));
    }
}
