/*
 * Robolectric tests for the two playlists, the saved playlists and the settings of MainActivity.
 * Before each test, files() writes four MP3 fixtures into a fresh temporary folder. Each test
 * fills list 1 or 2 with playlist(...), starts the activity with main(), and drives it through its
 * views, popup menus and dialogs. It then checks the row arrays myArray1 and myArray2, the list
 * views, toasts, dialogs, the database and prefsWL. The helpers titles, menu and click keep those
 * steps short.
 */
package de.th.mp3_djfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static de.th.mp3_djfree.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-13: marking, reordering, shuffling, details, deleting, saving and opening playlists, settings. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Fixture files, rebuilt by files() before every test. Their third mp3 values (30, 20, 40, 10)
     * are what the detail test adds up and the save test shows as 00:30.
     */
    File a, b, c, d;

    @Before
    public void files() throws Exception {
        a = mp3(tmp.newFile("a.mp3"), "Artist A", "Title A", 30, 0);
        b = mp3(tmp.newFile("b.mp3"), "Artist B", "Title B", 20, 0);
        c = mp3(tmp.newFile("c.mp3"), "Artist C", "Title C", 40, 0);
        d = mp3(tmp.newFile("d.mp3"), "Artist D", "Title D", 10, 0);
    }

    /**
     * Reduces each row to one letter: column 4 holds the title, and index 6 of "Title A" is 'A'. A
     * playlist therefore reads as a string such as "ABCD".
     */
    static String titles(String[][] rows) {
        StringBuilder s = new StringBuilder();
        for (String[] row : rows) s.append(row[4].charAt(6));
        return s.toString();
    }

    /**
     * Opens the popup behind the given button, then hands the menu item id to clickPopup.
     */
    static void menu(MainActivity m, int button, int item) {
        m.findViewById(button).performClick();
        clickPopup(item);
    }

    /**
     * idle() runs the work the click posted, so callers can assert on the result right away.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void checkIconAndSelectMenuMarkTitlesThatPlayThenStarts() throws Exception {
        playlist(1, a, b);
        MainActivity m = main();
        // The row view comes fresh from the adapter, with a null convertView. Its check icon
        // toggles column 6 of the row: rows start "markiert", the first click gives "nix", the
        // second gives "markiert" again.
        ImageView check = m.lv1.getAdapter().getView(0, null, m.lv1).findViewById(R.id.imgHacken);
        check.performClick();
        assertEquals("nix", m.myArray1[0][6]);
        assertEquals(R.drawable.keinhagen, shadowOf(check.getDrawable()).getCreatedFromResId());
        check.performClick();
        assertEquals("markiert", m.myArray1[0][6]);
        assertEquals(R.drawable.hagen, shadowOf(check.getDrawable()).getCreatedFromResId());

        menu(m, R.id.btnMenu1, R.id.action_selectWL1);     // all
        menu(m, R.id.btnMenu1, R.id.action_selectWL1);     // none
        assertEquals("nix", m.myArray1[0][6]);
        assertEquals("nix", m.myArray1[1][6]);
        // With no row marked, play only shows the not-playable toast. Once row 1 is marked,
        // playback starts at Title B, so unmarked rows are skipped.
        m.btnPlay1.performClick();
        assertEquals(m.getString(R.string.strMP3nichtAbspielbar), ShadowToast.getTextOfLatestToast());
        m.lv1.getAdapter().getView(1, null, m.lv1).findViewById(R.id.imgHacken).performClick();
        m.btnPlay1.performClick();
        assertEquals("Title B", m.txtTitle1.getText().toString());
    }

    @Test
    public void draggingARowMovesItForPlayAndSave() throws Exception {
        playlist(1, a, b, c, d);
        MainActivity m = main();
        // moveItem removes the row at from and inserts it at to. ABCD without B is ACD, and B
        // inserted at 3 gives ACDB. ACDB without A is CDB, and A at 2 gives CDAB.
        m.lv1.moveItem(1, 3);
        assertEquals("ACDB", titles(m.myArray1));
        m.lv1.moveItem(0, 2);
        assertEquals("CDAB", titles(m.myArray1));
        // Play starts at the row now on top, C.
        m.btnPlay1.performClick();
        assertEquals("Title C", m.txtTitle1.getText().toString());
        // SaveWL stores the list under the key name + ".wil" in prefsWL. The saved text keeps the
        // dragged order D, A, B.
        m.SaveWL("Moved");
        String saved = m.prefsWL.getString("Moved.wil", "");
        assertTrue(saved.indexOf(d.getPath()) < saved.indexOf(a.getPath()));
        assertTrue(saved.indexOf(a.getPath()) < saved.indexOf(b.getPath()));
    }

    @Test
    public void dropListenerRotatesTheRowsBetweenFromAndTo() throws Exception {
        playlist(2, a, b, c, d);
        MainActivity m = main();
        // Moving upward shifts the rows in between down by one: D leaves index 3 and lands at 1,
        // so ABCD becomes ADBC. Moving a row onto its own place changes nothing.
        m.lv2.moveItem(3, 1);
        assertEquals("ADBC", titles(m.myArray2));
        m.lv2.moveItem(2, 2);
        assertEquals("ADBC", titles(m.myArray2));
        // The adapter returns the same row arrays in the same order as myArray2.
        assertEquals("ADBC", titles(new String[][]{(String[]) m.lv2.getItemAtPosition(0), (String[]) m.lv2.getItemAtPosition(1),
                (String[]) m.lv2.getItemAtPosition(2), (String[]) m.lv2.getItemAtPosition(3)}));
    }

    @Test
    public void shuffleKeepsTheTitlesInTheDatabasesNewOrder() throws Exception {
        playlist(1, a, b, c, d);
        MainActivity m = main();
        menu(m, R.id.btnMenu1, R.id.action_mischeWL1);
        assertEquals("Playlist 1 gemischt", ShadowToast.getTextOfLatestToast());
        // Only the set of letters is compared, because the shuffled order is random.
        assertEquals(new HashSet<>(Arrays.asList('A', 'B', 'C', 'D')), new HashSet<>(Arrays.asList(
                titles(m.myArray1).charAt(0), titles(m.myArray1).charAt(1), titles(m.myArray1).charAt(2), titles(m.myArray1).charAt(3))));
        // Reading the rows by Sortierschluessel must give the same column 1 values, in the same
        // order, as myArray1. The count check makes sure the shuffle lost no row and added none.
        DBAdapterWL1 db = new DBAdapterWL1(m).open();
        android.database.Cursor cur = db.getAllMP3("Sortierschluessel");
        for (int i = 0; cur.moveToNext(); i++) assertEquals(cur.getString(1), m.myArray1[i][1]);
        assertEquals(4, cur.getCount());
        cur.close();
        db.close();
    }

    @Test
    public void detailsDialogCountsTimeAndTitlesThatCannotBeOpened() throws Exception {
        playlist(2, a, b, c);
        // c is deleted after it was added, so its row remains but can no longer be opened. It
        // still counts as a title, and its 40 s still count: 30 + 20 + 40 = 90 s = 00h 01m 30s.
        assertTrue(c.delete());
        MainActivity m = main();
        menu(m, R.id.btnMenu2, R.id.action_DetailWL2);
        assertEquals(m.getString(R.string.strPlaylist2Detail), shadowOf(dialog()).getTitle());
        String text = message(dialog()).toString();
        assertTrue(text, text.contains("Playlistname: Default"));
        assertTrue(text, text.contains(m.getString(R.string.strAnzahlTitel) + ": 3"));
        assertTrue(text, text.contains(m.getString(R.string.strSpielzeit) + ": 00h 01m 30s"));
        assertTrue(text, text.contains(m.getString(R.string.strFehlerTitel) + ": 1"));
    }

    @Test
    public void deletingAPlaylistEmptiesOnlyThatList() throws Exception {
        playlist(1, a, b);
        playlist(2, c);
        MainActivity m = main();
        // Confirming with the positive button empties list 1 and its database table only. List 2
        // keeps its row.
        menu(m, R.id.btnMenu1, R.id.action_deleteWL1);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, m.lv1.getCount());
        assertEquals(1, m.lv2.getCount());
        DBAdapterWL1 db = new DBAdapterWL1(m).open();
        assertEquals(0, db.DBcount());
        db.close();
    }

    @Test
    public void saveNeedsANameOfTwoCharactersAndReplacesTheSameName() throws Exception {
        playlist(1, a, b);
        playlist(2, c);
        MainActivity m = main();
        menu(m, R.id.btnMenu, R.id.action_save_wl);
        AlertDialog save = dialog();
        ((EditText) save.findViewById(R.id.editWLName)).setText("P");
        click(save, DialogInterface.BUTTON_POSITIVE);
        assertTrue(save.isShowing());
        assertEquals(m.getString(R.string.strKeinWLname), ShadowToast.getTextOfLatestToast());
        assertTrue(m.prefsWL.getAll().keySet().stream().noneMatch(k -> k.contains(".wil")));

        ((EditText) save.findViewById(R.id.editWLName)).setText(" Party ");
        click(save, DialogInterface.BUTTON_POSITIVE);
        assertFalse(save.isShowing());
        String saved = m.prefsWL.getString("Party.wil", "");
        assertTrue(saved, saved.startsWith("2#1#%"));
        // Each title is stored as path, time, artist, title and 0, separated by "#&" and ended by
        // "#§".
        assertTrue(saved, saved.contains(a.getPath() + "#&00:30#&Artist A#&Title A#&0#&#§"));

        // Saving again under the same name overwrites the entry. The new order b before a shows,
        // and there is still only one ".wil" key.
        m.lv1.moveItem(0, 1);
        m.SaveWL("Party");
        assertTrue(m.prefsWL.getString("Party.wil", "").indexOf(b.getPath()) < m.prefsWL.getString("Party.wil", "").indexOf(a.getPath()));
        assertEquals(1, m.prefsWL.getAll().keySet().stream().filter(k -> k.contains(".wil")).count());
    }

    @Test
    public void openListsSavedPlaylistsNewestFirstAndLoadsOne() throws Exception {
        playlist(1, a, b);
        MainActivity m = main();
        m.lv1.moveItem(0, 1);
        m.SaveWL("Solo");             // list 2 empty
        // The pause keeps the two saves apart in time, so "Both" is clearly the newer one.
        Thread.sleep(5);
        playlist(2, c, d);
        // m was created before list 2 was filled, so DBtoList2 loads that list into the activity.
        m.DBtoList2();
        m.SaveWL("Both");
        menu(m, R.id.btnMenu, R.id.action_open_wl);
        // txtTest is hidden while saved playlists exist and shown when none are left.
        assertEquals(View.GONE, dialog().findViewById(R.id.txtTest).getVisibility());
        View first = m.lv3.getAdapter().getView(0, null, m.lv3);
        assertEquals("Both", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        // "Both" holds two titles in each list.
        assertEquals("#2 | #2", ((TextView) first.findViewById(R.id.txtAnzTitel)).getText().toString());

        // Position 1 is "Solo" because the list shows the newest first. Loading runs
        // asynchronously, hence waitUntil. List 2 ends empty, as it was when "Solo" was saved.
        m.lv3.performItemClick(null, 1, 1);           // "Solo"
        waitUntil(() -> m.lv1.getCount() == 2 && m.lv2.getCount() == 0);
        assertEquals("BA", titles(m.myArray1));
        assertEquals("Solo", m.VarGlobal.getLastPlaylistName());

        menu(m, R.id.btnMenu, R.id.action_open_wl);
        m.lv3.performItemClick(null, 0, 0);           // "Both"
        waitUntil(() -> m.lv2.getCount() == 2);
        assertEquals("BA", titles(m.myArray1));
        assertEquals("CD", titles(m.myArray2));
    }

    @Test
    public void openDialogDeletesASavedPlaylistAndShowsWhenNothingIsSaved() throws Exception {
        playlist(1, a);
        MainActivity m = main();
        m.SaveWL("One");
        menu(m, R.id.btnMenu, R.id.action_open_wl);
        AlertDialog open = dialog();
        // The delete icon asks for confirmation first. Its positive button removes the key and the
        // adapter row.
        m.lv3.getAdapter().getView(0, null, m.lv3).findViewById(R.id.imgDelete).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(m.prefsWL.getString("One.wil", null));
        assertEquals(0, m.lv3.getAdapter().getCount());
        // The open dialog is closed by hand, so the next menu call builds a new one with an empty
        // list.
        open.dismiss();

        menu(m, R.id.btnMenu, R.id.action_open_wl);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.txtTest).getVisibility());
    }

    @Test
    public void settingsChangeResetAndSurviveARestart() throws Exception {
        // The test builds its own controller instead of using main(), so it can destroy this
        // activity later and check the values after a restart.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = first.get();
        menu(m, R.id.btnMenu, R.id.action_settings);
        AlertDialog settings = dialog();
        SeekBar fadeIn = settings.findViewById(R.id.seekFadeInS);
        SeekBar gain80 = settings.findViewById(R.id.seek80S);
        assertEquals(6, fadeIn.getProgress());
        assertEquals("FadeStart: -10 sec", ((TextView) settings.findViewById(R.id.txtFadeStartS)).getText().toString());
        fadeIn.setProgress(3);
        gain80.setProgress(0);
        assertEquals("FadeIn: 3 sec", ((TextView) settings.findViewById(R.id.txtFadeInS)).getText().toString());
        // Both asserted gain pairs fit shown value = progress − 4: progress 0 gives -4 here, and
        // progress 1 gives -3 below.
        assertEquals("-4", ((TextView) settings.findViewById(R.id.txt80S)).getText().toString());
        // The default button puts FadIn back to 6 and the 80 bar back to 10. The two bars set
        // afterwards are the values the restart must keep.
        settings.findViewById(R.id.btnSetDefault).performClick();
        assertEquals(6, m.FadIn);
        assertEquals(10, gain80.getProgress());
        ((SeekBar) settings.findViewById(R.id.seekFadeOutS)).setProgress(2);
        ((SeekBar) settings.findViewById(R.id.seek16000S)).setProgress(1);

        ToggleButton booster = settings.findViewById(R.id.tglBoosterS);
        // In this app the booster is not free. The click opens the not-free dialog and leaves the
        // toggle off.
        booster.performClick();
        assertFalse(booster.isChecked());
        AlertDialog notFree = dialog();
        assertEquals(m.getString(R.string.strNotFreeTitle), shadowOf(notFree).getTitle());
        click(notFree, DialogInterface.BUTTON_NEGATIVE);
        // Settings is closed with its negative button, yet FadOut 2 and Gain16000 -3 are found by
        // the second activity. The changed values are therefore stored before that button is
        // pressed.
        click(settings, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isShowing());
        first.pause().stop().destroy();

        MainActivity second = main();
        assertEquals(2, second.FadOut);
        assertEquals(-3, second.Gain16000);
        menu(second, R.id.btnMenu, R.id.action_settings);
        assertEquals(2, ((SeekBar) dialog().findViewById(R.id.seekFadeOutS)).getProgress());
        assertEquals("-3", ((TextView) dialog().findViewById(R.id.txt16000S)).getText().toString());
    }
}
