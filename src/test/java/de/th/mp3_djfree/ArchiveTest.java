/*
 * Robolectric tests that drive the archive screen (ActivityMA) through its toolbar menu, dialogs,
 * list rows and the file picker, over MP3 files written into a temporary folder before each test.
 * Helpers start the screen over an archive preloaded through the screen's own addMP3fileToDB, tap
 * rows, press dialog buttons and run the main looper until background imports finish. The archive
 * and the two playlists live in databases, and settings live in the application object (Global),
 * so a second ActivityMA started in the same test sees what the first stored. Several tests reopen
 * the screen, or start MainActivity, to check exactly that. Limits on archive and playlist size
 * are checked by the text of the message they show.
 */
package de.th.mp3_djfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.nononsenseapps.filepicker.FilePickerActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import static de.th.mp3_djfree.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-30: the music archive (ActivityMA). */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * Each test gets a fresh folder, which JUnit deletes afterwards, so files and their names
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * dir is the "music" folder; a, b and c are the three tagged titles most tests load into the
     * archive, with distinct artists so the artist column identifies each row.
     */
    File dir, a, b, c;

    /** music/: a, b, a non-MP3 bad.mp3, an empty x.mp3, notes.txt; music/sub/: a copy of a, c, and a longer b. */
    @Before
    public void files() throws Exception {
        dir = tmp.newFolder("music");
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        // a lasts 30 s and carries a 20-pixel-wide cover; b and c are written without a cover
        // (width 0).
        a = mp3(new File(dir, "a.mp3"), "Artist A", "Title A", 30, 20);
        b = mp3(new File(dir, "b.mp3"), "Artist B", "Title B", 30, 0);
        c = mp3(new File(sub, "c.mp3"), "Artist C", "Title C", 30, 0);
        // A byte-identical copy, so importing music with subfolders must count it as a duplicate
        // of a.
        Files.copy(a.toPath(), new File(sub, "a.mp3").toPath());
        // Same tags as b but 10 s long; the folder import adds it rather than counting it as a
        // duplicate, so duplicates are not judged by artist and title alone.
        mp3(new File(sub, "b.mp3"), "Artist B", "Title B", 10, 0);
        // Named .mp3 but holding only text, so the import counts it under "no MP3".
        Files.write(new File(dir, "bad.mp3").toPath(), "no audio here ".repeat(20).getBytes());
        // An empty .mp3 file, also counted as "no MP3".
        assertTrue(new File(dir, "x.mp3").createNewFile());
        // Not an .mp3 name at all; the folder import leaves it out of every count.
        assertTrue(new File(dir, "notes.txt").createNewFile());
    }

    static Global global() {
        // Global is the application class; setters such as setMAStartpfad change what screens
        // started afterwards read.
        return (Global) RuntimeEnvironment.getApplication();
    }

    static ActivityMA start() {
        // setup() runs create, start and resume in order.
        ActivityMA ma = Robolectric.buildActivity(ActivityMA.class).setup().get();
        // Runs the posted work that builds the toolbar menu, so menu items and their isVisible()
        // can be used right after start.
        idle();     // the toolbar menu
        return ma;
    }

    /** The archive screen opened over an archive holding the files (read by addMP3fileToDB). */
    static ActivityMA ma(File... files) {
        // With files, a first screen writes them into the archive, and the screen returned is a
        // second, fresh instance that loads its list from the stored archive. With none, it only
        // opens over whatever the archive already holds from earlier in the same test.
        if (files.length > 0) {
            ActivityMA first = start();
            // addMP3fileToDB writes through database, so it is opened first and closed after the
            // loop.
            first.database.open();
            for (File f : files) first.addMP3fileToDB(f.getPath());
            first.database.close();
        }
        return start();
    }

    static boolean menu(ActivityMA ma, int id) {
        // Runs the item's handler as if it had been chosen from the menu; returns false if no item
        // has that id.
        return ma.toolbar.getMenu().performIdentifierAction(id, 0);
    }

    static View row(ActivityMA ma, int i) {
        // A fresh row view built by the adapter (no view to reuse), so buttons inside it, such as
        // the star or the check icon, can be clicked; the view is not attached to the list.
        return ma.lv1.getAdapter().getView(i, null, ma.lv1);
    }

    static void tap(ActivityMA ma, int... rows) {
        // Position and id are both i; each click toggles that row's mark, so tapping a row twice
        // unmarks it again.
        for (int i : rows) ma.lv1.performItemClick(row(ma, i), i, i);
    }

    static String column(String[][] rows, int col) {
        // Joins one column of every row with spaces: rows {..,"x"} and {..,"y"} give "x y", and no
        // rows give "".
        return Arrays.stream(rows).map(r -> r[col]).collect(Collectors.joining(" "));
    }

    static String artists(ActivityMA ma) {
        // Column 7 holds the artist; the tag test shows columns 7 to 12 hold artist, title, album,
        // year, genre and comment, while 13 holds the mark and 14 the favourite flag.
        return column(ma.myArray, 7);
    }

    static String title(ActivityMA ma) {
        // Shows "Music archive #n" with the row count, or "n titles" while rows are marked.
        return ma.toolbar.getTitle().toString();
    }

    static String summary(ActivityMA ma, int added, int doubles, int noMp3) {
        // Builds the expected import summary from the same string resources the screen uses:
        // summary(ma, 2, 0, 1) gives three lines ending in ": 2", ": 0" and ": 1".
        return ma.getString(R.string.strMP3hinzugefuegt) + ": " + added + "\n" + ma.getString(R.string.strMP3doppelt)
                + ": " + doubles + "\n" + ma.getString(R.string.strMP3keine) + ": " + noMp3;
    }

    /** Runs the looper while the workers run, until a dialog other than before and its progress shows. */
    static AlertDialog after(AlertDialog before) throws InterruptedException {
        // before may be null, as in the archive check, so that any dialog counts. Progress dialogs
        // are skipped because they show while the workers still run. waitUntil gives up and fails
        // after about a thousand rounds of 10 ms.
        waitUntil(() -> dialog() != before && !(dialog() instanceof ProgressDialog));
        return dialog();
    }

    static void positive() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button, such as dismissing and opening the picker, run
        // before the caller looks at the next dialog.
        idle();
    }

    /** Runs the file picker the archive started: taps the entries, presses OK, hands its answer back. */
    @SuppressWarnings("unchecked")
    static Intent pick(ActivityMA ma, String... entries) {
        // Takes the request the archive started for a result; it has to be called after the
        // archive launched the picker.
        ShadowActivity.IntentForResult request = shadowOf(ma).getNextStartedActivityForResult();
        // Runs the real picker on the archive's intent, so the mode and start path in its extras
        // decide what it lists.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The list is found by child position (the second child of the layout's root), so this
        // depends on the picker's layout.
        ListView list = (ListView) root.getChildAt(1);
        for (String e : entries) {
            // Entries are found by their shown text; folders appear with a trailing slash, as
            // "music/".
            int i = ((ArrayAdapter<String>) list.getAdapter()).getPosition(e);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();     // OK
        // Hands the picker's result code and data to the archive, which starts the import from
        // there.
        shadowOf(ma).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return request.intent;
    }

    /** Opens the add dialog from the menu, picks folder mode (with subfolders) and confirms. */
    static AlertDialog addFolder(ActivityMA ma, boolean subfolders) {
        menu(ma, R.id.action_addMP3);
        AlertDialog add = dialog();
        // Switches the add dialog from files, its preset choice, to a whole folder.
        add.findViewById(R.id.radioOrdner).performClick();
        // The subfolder box starts unticked, so one click ticks it.
        if (subfolders) add.findViewById(R.id.chkUnterordner).performClick();
        positive();
        return add;
    }

    @Test
    public void importPickedFiles() throws Exception {
        // The start path the picker receives; it is asserted in EXTRA_START_PATH below.
        global().setMAStartpfad(dir.getPath());
        ActivityMA ma = ma();
        assertEquals(View.VISIBLE, ma.btnMAadd.getVisibility());
        ma.btnMAadd.performClick();
        positive();                                          // "Files" is preset
        // Three files picked: x.mp3 is empty, so the summary reads 2 added, 0 duplicates and 1 no
        // MP3.
        Intent picker = pick(ma, "a.mp3", "x.mp3", "b.mp3");
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(FilePickerActivity.MODE_FILE, picker.getIntExtra(FilePickerActivity.EXTRA_MODE, -1));
        assertEquals(dir.getPath(), picker.getStringExtra(FilePickerActivity.EXTRA_START_PATH));
        assertEquals(summary(ma, 2, 0, 1), message(dialog()));
        assertEquals("Artist A Artist B", artists(ma));
        assertEquals("Music archive #2", title(ma));
        // The add button shows only while the archive is empty; it was visible before and is gone
        // once titles were added.
        assertEquals(View.GONE, ma.btnMAadd.getVisibility());
        // 3900 s is 1 h, 5 min and 0 s, so the hour is shown in front: "1:05:00".
        assertEquals("1:05:00", new MP3().formatSeconds(3900));    // a title of an hour or more
    }

    @Test
    public void importFolderThenFolderWithSubfolders() throws Exception {
        // The temporary root, so the picker lists the "music/" folder as an entry to tap.
        global().setMAStartpfad(tmp.getRoot().getPath());
        ActivityMA ma = ma();
        // A folder import runs on worker threads behind a progress dialog, so its result is
        // awaited with after() rather than read at once.
        AlertDialog add = addFolder(ma, false);
        Intent picker = pick(ma, "music/");
        assertEquals(FilePickerActivity.MODE_DIR, picker.getIntExtra(FilePickerActivity.EXTRA_MODE, -1));
        assertEquals(summary(ma, 2, 0, 2), message(after(add)));       // bad.mp3, x.mp3; notes.txt is not listed
        assertEquals("Music archive #2", title(ma));

        // now from music (the last folder) with sub: a, b and sub's copy of a are duplicates
        add = addFolder(ma, true);
        // No entry tapped: the picker opens in music, the folder chosen last, and OK confirms it.
        pick(ma);
        // Added 2 are sub/c and the shorter sub/b; the 3 duplicates are a, b and sub's copy of a;
        // no MP3 is still bad.mp3 and x.mp3.
        assertEquals(summary(ma, 2, 3, 2), message(after(add)));
        assertEquals("Artist A Artist B Artist B Artist C", artists(ma));
        assertEquals("Music archive #4", title(ma));
    }

    @Test
    public void tagsMergeAsAddMP3fileToDBSays() throws Exception {
        ID3v1Tag v1 = new ID3v1Tag();
        v1.setArtist("Art");
        v1.setTitle("A much longer title");
        v1.setAlbum("AAAA");
        v1.setYear("1999");
        v1.setComment("from v1");       // genre unset: "Unknown"
        ID3v24Tag v2 = new ID3v24Tag();
        v2.setArtist("Artist Two");
        v2.setTitle("Short");
        v2.setAlbum("BBBB");
        v2.setYear("2001");
        v2.setComment("from v2");
        v2.setGenreDescription("Pop");
        ID3v1Tag noTitle = new ID3v1Tag();
        noTitle.setArtist("Nobody");
        // Both files are 2 s long. untitled.mp3 carries only an ID3v1 tag holding an artist, and
        // no ID3v2 tag.
        ActivityMA ma = ma(mp3(new File(dir, "merged.mp3"), 2, v1, v2), mp3(new File(dir, "untitled.mp3"), 2, noTitle, null));
        // Artist, album, year and genre come from the ID3v2 tag; the title and the comment come
        // from the ID3v1 tag here.
        assertEquals(Arrays.asList("Artist Two", "A much longer title", "BBBB", "2001", "Pop", "from v1"),
                Arrays.asList(ma.myArray[0]).subList(7, 13));
        // With no title in any tag, the file name stands in as the title; album, year, genre and
        // comment are left as empty strings.
        assertEquals(Arrays.asList("Nobody", "untitled.mp3", "", "", "", ""), Arrays.asList(ma.myArray[1]).subList(7, 13));
    }

    @Test
    public void freeEditionArchiveStopsAtSixTitles() throws Exception {
        File many = tmp.newFolder("many");
        // Seven titles, one more than the archive takes.
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) names[i] = mp3(new File(many, "t" + i + ".mp3"), "Artist " + i, "Title " + i, 1, 0).getName();
        global().setMAStartpfad(many.getPath());
        // Only a part of the limit message is asserted, through contains, because the shown
        // message holds more text.
        String limit = RuntimeEnvironment.getApplication().getString(R.string.strNotFreeMessage1);

        ActivityMA ma = ma();
        ma.btnMAadd.performClick();
        positive();
        pick(ma, names);
        // The import of seven picked files stops after six and says why.
        assertEquals(6, ma.lv1.getCount());
        assertTrue(message(dialog()).toString().contains(limit));

        // A new screen with the archive full: delete everything, then try the same seven again as
        // a folder import.
        ma = ma();
        menu(ma, R.id.action_delAll);
        positive();
        AlertDialog add = addFolder(ma, false);
        pick(ma);
        assertTrue(message(after(add)).toString().contains(limit));
        assertEquals(6, ma.lv1.getCount());

        AlertDialog before = dialog();
        // With six titles already stored, the menu shows the limit message at once instead of the
        // add dialog; assertNotSame proves a new dialog opened.
        menu(ma, R.id.action_addMP3);                        // refused at once
        assertNotSame(before, dialog());
        assertTrue(message(dialog()).toString().contains(limit));
    }

    /** A title with artist, title, album, year, genre and an image in its ID3v2 tag, the comment in ID3v1. */
    File tagged(String artist, String title, String album, String year, String genre, String comment) throws Exception {
        ID3v1Tag v1 = new ID3v1Tag();
        v1.setComment(comment);
        ID3v24Tag v2 = new ID3v24Tag();
        v2.setArtist(artist);
        v2.setTitle(title);
        v2.setAlbum(album);
        v2.setYear(year);
        v2.setGenreDescription(genre);
        v2.setAlbumImage(png(20, 8), "image/png");
        // The file is named after the artist, so every call needs a different artist.
        return mp3(new File(dir, artist + ".mp3"), 2, v1, v2);
    }

    /** Three titles that each of the six orders puts in another sequence. */
    ActivityMA abc() throws Exception {
        // Sorted by each column, the three give a different order: title gives Believe, Don't
        // Stop, Waterloo (CBA), year gives 1965, 1998, 2010 (BCA), and comment gives calm, mellow,
        // vinyl (CAB).
        return ma(tagged("Abba", "Waterloo", "Arrival", "2010", "Country", "mellow"),
                tagged("Beatles", "Don't Stop", "Revolver", "1965", "Blues", "vinyl"),
                tagged("Cher", "Believe", "Heart", "1998", "Jazz", "calm"));
    }

    static String initials(ActivityMA ma) {
        // Removes lower-case letters and spaces: "Abba Beatles Cher" becomes "ABC".
        return artists(ma).replaceAll("[a-z ]", "");
    }

    @Test
    public void sortBySixOrdersKeptAcrossRestart() throws Exception {
        // MainActivity is started first, and its shutdown is what stores the sort order tested
        // below.
        ActivityController<MainActivity> main = mainScreen();
        ActivityMA ma = abc();
        // Dialog items 0 to 5 sort by artist, title, genre, year, album and comment: genre gives
        // Blues, Country, Jazz (BAC), and album gives Arrival, Heart, Revolver (ACB).
        String[] orders = {"ABC", "CBA", "BAC", "BCA", "ACB", "CAB"};   // Artist ... Comment
        for (int i = 0; i < 6; i++) {
            menu(ma, R.id.action_Sortierung);
            // Picks item i of the sort dialog's list, which re-sorts the archive at once.
            shadowOf(dialog()).clickOnItem(i);
            assertEquals(orders[i], initials(ma));
        }
        main.pause().stop().destroy();
        // Clears the value held in memory, so the order seen next must come from what the main
        // screen stored and reloads on start.
        global().setMASortOrder("");                       // a new process knows nothing yet
        mainScreen();
        // A new archive screen opens in the last chosen order, comment (CAB).
        assertEquals("CAB", initials(ma()));
    }

    @Test
    public void markByTapSelectAllAndClearByArrowOrBack() {
        ActivityMA ma = ma(a, b, c);
        tap(ma, 1);
        // Column 13 holds the mark state: "markiert" when marked, "nix" when not.
        assertEquals("markiert", ma.myArray[1][13]);
        assertEquals("1 titles", title(ma));
        // While rows are marked, the toolbar offers add-to, delete and select-all, and hides add
        // and search.
        assertTrue(ma.itemAddTo.isVisible() && ma.itemDelete.isVisible() && ma.itemSelectAll.isVisible());
        assertFalse(ma.itemAdd.isVisible() || ma.itemSearch.isVisible());
        tap(ma, 1);
        assertEquals("nix", ma.myArray[1][13]);
        assertEquals("Music archive #3", title(ma));
        assertFalse(ma.itemAddTo.isVisible());

        menu(ma, R.id.action_selectAllMP3);
        assertEquals("3 titles", title(ma));
        // A second select-all unmarks every row.
        menu(ma, R.id.action_selectAllMP3);
        assertEquals("Music archive #3", title(ma));
        assertEquals("nix", ma.myArray[0][13]);

        tap(ma, 0);
        for (int i = 0; i < ma.toolbar.getChildCount(); i++) {
            // The navigation arrow is the toolbar's ImageButton child; clicking it clears the
            // marks but leaves the screen open.
            if (ma.toolbar.getChildAt(i) instanceof ImageButton) ma.toolbar.getChildAt(i).performClick();   // the arrow
        }
        assertEquals("nix", ma.myArray[0][13]);
        assertEquals("Music archive #3", title(ma));
        assertFalse(ma.isFinishing());
        tap(ma, 2);
        // Back with a row marked clears the mark and also finishes the screen, unlike the arrow.
        ma.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("nix", ma.myArray[2][13]);
        assertTrue(ma.isFinishing());
    }

    static int favourites() {
        // A separate adapter on the same archive database, closed in finally even if the count
        // throws.
        DBAdapterMA db = new DBAdapterMA(RuntimeEnvironment.getApplication()).open();
        try (Cursor cur = db.getFavoriten("Artist")) {
            return cur.getCount();
        } finally {
            db.close();
        }
    }

    @Test
    public void starTogglesFavouriteAndMenuFilters() {
        ActivityMA ma = ma(a, b, c);
        // The star in a row toggles the favourite flag in column 14 ("ja") and in the database.
        row(ma, 1).findViewById(R.id.imgFavorit).performClick();
        assertEquals("ja", ma.myArray[1][14]);
        assertEquals(1, favourites());
        // Filters the list to favourites only, and the two filter items swap visibility.
        menu(ma, R.id.action_FavoritNo);
        assertEquals("Artist B", artists(ma));
        assertTrue(ma.itemFavoritYes.isVisible());
        assertFalse(ma.itemFavoritNo.isVisible());
        menu(ma, R.id.action_FavoritYes);
        // The other item brings back all three rows.
        assertEquals(3, ma.lv1.getCount());
        row(ma, 1).findViewById(R.id.imgFavorit).performClick();
        assertEquals(0, favourites());
    }

    static void search(ActivityMA ma, String word) {
        // The search field is the action bar's custom view; the search editor action starts the
        // search, as the keyboard's search key would.
        EditText edt = ma.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
        edt.setText(word);
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchEveryColumnWithinFavouritesAndCloseRestores() throws Exception {
        ActivityMA ma = abc();
        menu(ma, R.id.action_searchMP3);
        // One case per column; matching ignores case ("cher", "heart") and accepts a part of a
        // field ("Don't"); a word found nowhere empties the list.
        String[][] cases = {{"cher", "Cher"}, {"waterloo", "Abba"}, {"Blues", "Beatles"}, {"heart", "Cher"},
                {"mellow", "Abba"}, {"1965", "Beatles"}, {"Don't", "Beatles"}, {"nothing", ""}};
        for (String[] s : cases) {
            search(ma, s[0]);
            // The search word is the message, so a failure names the case.
            assertEquals(s[0], s[1], artists(ma));
        }
        menu(ma, R.id.action_searchMP3);                   // closes
        assertEquals("Abba Beatles Cher", artists(ma));
        assertEquals("Music archive #3", title(ma));

        // Cher becomes the only favourite, and the search then runs inside the favourites filter.
        row(ma, 2).findViewById(R.id.imgFavorit).performClick();
        menu(ma, R.id.action_FavoritNo);
        menu(ma, R.id.action_searchMP3);
        // Abba is in the archive but not a favourite, so nothing is found.
        search(ma, "Abba");
        assertEquals("", artists(ma));
        search(ma, "calm");
        assertEquals("Cher", artists(ma));
        ma.getOnBackPressedDispatcher().onBackPressed();   // closes the search only
        assertFalse(ma.isFinishing());
        // Closing the search removes the custom view from the action bar (the DISPLAY_SHOW_CUSTOM
        // bit is cleared) but keeps the favourites filter, hence Cher and "#1".
        assertEquals(0, ma.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        assertEquals("Cher", artists(ma));
        assertEquals("Music archive #1", title(ma));
    }

    @Test
    public void previewShowsPositionSeeksPausesAndCloses() throws Exception {
        ActivityMA ma = ma(a, b);
        // The check icon of a row opens a preview dialog that plays the title on the archive's
        // channel chanMA.
        row(ma, 0).findViewById(R.id.imgHacken).performClick();
        AlertDialog preview = dialog();
        assertEquals("Artist A\nTitle A", message(preview).toString());
        play(5);
        waitUntil(() -> ma.txtPos.getText().toString().equals("00:05"));
        // 30 s title at 5 s gives a remaining time of "-00:25".
        assertEquals("-00:25", ma.txtRest.getText().toString());

        // Half of a 30 s title: the seek lands at 15 s.
        MainScreenTest.touch((SeekBar) preview.findViewById(R.id.barFortschritt), 0.5f);
        assertEquals(15, ma.mp3.GetPos(ma.chanMA));
        waitUntil(() -> ma.txtPos.getText().toString().equals("00:15"));

        View pause = preview.findViewById(R.id.btnStop);
        // btnStop toggles pause: 3 s paused leave the position at 15, and 2 s after resuming it
        // reads 17.
        pause.performClick();
        play(3);
        assertEquals(15, ma.mp3.GetPos(ma.chanMA));
        pause.performClick();
        play(2);
        assertEquals(17, ma.mp3.GetPos(ma.chanMA));

        preview.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // cancel() returns false because closing the preview already cancelled the timer task.
        assertFalse(ma.mTimerTask.cancel());                // already cancelled
        assertTrue(ma.mp3.isChanActive(ma.chanMA));         // muted, running out
        // The channel fades out muted and has stopped within half a second.
        play(0.5);
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(ma.chanMA));

        assertTrue(b.delete());
        // The file was deleted, so the preview shows a toast and opens no new dialog (the latest
        // dialog is still the old preview).
        row(ma, 1).findViewById(R.id.imgHacken).performClick();
        assertEquals(ma.getString(R.string.strMP3nichtAbspielbar), ShadowToast.getTextOfLatestToast());
        assertSame(preview, dialog());
    }

    static String page(Intent details) {
        // Runs the details screen on the intent the archive started and returns the HTML it handed
        // to its WebView.
        ActivityID3Details screen = Robolectric.buildActivity(ActivityID3Details.class, details).setup().get();
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void detailsByLongPressOrInfoWithOneMarked() throws Exception {
        ActivityMA ma = abc();
        // A long press on row 2 (Cher) opens the details of that title.
        ma.lv1.getOnItemLongClickListener().onItemLongClick(ma.lv1, row(ma, 2), 2, 2);
        String page = page(started(ma, ActivityID3Details.class));
        // Expected facts: name, folder, size in MB with two decimals (bytes / 1e6), 2 s length, 32
        // kbps and 48000 Hz from the frames Fixtures writes, both tags and their fields, and the
        // cover's size in KB and type. String.format uses the default locale, as the page is
        // expected to.
        for (String s : new String[]{">Cher.mp3<", ">" + dir.getPath() + "<", String.format("%.2f", new File(dir, "Cher.mp3").length() / 1e6) + " MB",
                "2 sec", "32 kbps", "48000 Hz", "ID3v1Tag", "calm", "ID3v2Tag", "Cher", "Believe", "Heart", "1998", "Jazz",
                String.format("%.2f", png(20, 8).length / 1e3) + " KB", "image/png"}) {
            assertTrue(s, page.contains(s));
        }

        // With two rows marked, Info is hidden; tapping row 1 again leaves only Abba marked, and
        // Info shows.
        tap(ma, 0, 1);
        assertFalse(ma.itemInfo.isVisible());
        tap(ma, 1);
        assertTrue(ma.itemInfo.isVisible());
        menu(ma, R.id.action_infoMP3);
        assertTrue(page(started(ma, ActivityID3Details.class)).contains(">Abba.mp3<"));
    }

    @Test
    public void deleteMarkedThenWholeArchive() {
        ActivityMA ma = ma(a, b, c);
        // Rows 0 and 2 (A and C) are marked and deleted after confirming.
        tap(ma, 0, 2);
        menu(ma, R.id.action_deleteMP3);
        positive();
        assertEquals("Artist B", artists(ma));
        assertEquals("Music archive #1", title(ma));
        // Once nothing is marked, the toolbar is back to the primary colour and the mark-only
        // items are gone.
        assertEquals(ma.getResources().getColor(R.color.primary), ((android.graphics.drawable.ColorDrawable) ma.toolbar.getBackground()).getColor());
        assertTrue(ma.itemDeleteAll.isVisible());
        assertFalse(ma.itemDelete.isVisible() || ma.itemAddTo.isVisible());

        ma = ma();
        menu(ma, R.id.action_delAll);
        positive();
        assertEquals(0, ma.lv1.getCount());
        assertEquals("Music archive #0", title(ma));
        Menu items = ma.toolbar.getMenu();
        for (int i = 0; i < items.size(); i++) {
            // With the archive empty, only the add item is visible; the item title labels a
            // failing item.
            assertEquals(items.getItem(i).getTitle().toString(), items.getItem(i).getItemId() == R.id.action_addMP3, items.getItem(i).isVisible());
        }
        // A new screen is still empty, so the deletion reached the database.
        assertEquals(0, ma().lv1.getCount());
    }

    @Test
    public void checkRemovesEntriesThatCannotBeOpened() throws Exception {
        ActivityMA ma = ma(a, b, c);
        assertTrue(b.delete());
        menu(ma, R.id.action_Pruefung);
        assertEquals("1 " + ma.getString(R.string.strFehlerInMAgefunden), message(after(null)));
        assertEquals("Artist A Artist C", artists(ma));
        AlertDialog before = dialog();
        menu(ma, R.id.action_Pruefung);
        assertEquals(ma.getString(R.string.strKeineFehlerInMAgefunden), message(after(before)));
    }

    /** Opens the add-to dialog, picks the target, unticks "skip duplicates" if asked, and waits for the answer. */
    static AlertDialog addTo(ActivityMA ma, int radio, boolean skipDuplicates) throws InterruptedException {
        menu(ma, R.id.action_AddToMP3);
        AlertDialog d = dialog();
        d.findViewById(radio).performClick();
        // The duplicate box starts ticked, so one click allows duplicates.
        if (!skipDuplicates) d.findViewById(R.id.chkdopp).performClick();
        // The button is clicked directly and the result awaited with after(), because the adding
        // runs behind a progress dialog.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return after(d);
    }

    static String added(ActivityMA ma, int text, int added, int doubles) {
        // The expected message: the target text, a blank line, then the added and duplicate
        // counts.
        return ma.getString(text) + "\n\n" + ma.getString(R.string.strHinzugefuegt) + ": " + added + "\n"
                + ma.getString(R.string.strDoppelt) + ": " + doubles;
    }

    @Test
    public void addMarkedToPlaylistOneThenTwoSkippingDuplicates() throws Exception {
        // Started with both playlists empty, the main screen opens the archive by itself.
        ActivityController<MainActivity> main = mainScreen();      // empty: it opens the archive
        assertNotNull(started(main.get(), ActivityMA.class));
        // Paused and stopped, not destroyed, so restart() later reloads the playlists.
        main.pause().stop();
        ActivityMA ma = ma(a, b, c);
        tap(ma, 0, 1);
        assertEquals(added(ma, R.string.strTiteladdedPl1, 2, 0), message(addTo(ma, R.id.radioAdd1, true)));
        // Row 0 stays marked, tapping 1 unmarks b and tapping 2 marks c; a is already in list 1,
        // so it counts as a duplicate and only c is added to list 2.
        tap(ma, 1, 2);                                          // now a and c
        assertEquals(added(ma, R.string.strTiteladdedPl2, 1, 1), message(addTo(ma, R.id.radioAdd2, true)));

        main.restart().resume();
        idle();
        // Column 4 of the main screen's arrays holds the title.
        assertEquals("Title A Title B", column(main.get().myArray1, 4));
        assertEquals("Title C", column(main.get().myArray2, 4));
    }

    @Test
    public void alternatelyOneTwoOneAndDuplicatesKeptWhenUnticked() throws Exception {
        ActivityMA ma = ma(a, b, c);
        menu(ma, R.id.action_selectAllMP3);
        // Alternating puts A and C into list 1 and B into list 2; the same three again are all
        // duplicates.
        assertEquals(added(ma, R.string.strTiteladdPl1u2, 3, 0), message(addTo(ma, R.id.radioAddV, true)));
        assertEquals(added(ma, R.string.strTiteladdPl1u2, 0, 3), message(addTo(ma, R.id.radioAddV, true)));
        tap(ma, 1, 2);                                          // a alone, duplicates allowed
        // Only a is still marked after unticking b and c; with duplicates allowed it goes into
        // list 2 even though list 1 has it.
        assertEquals(added(ma, R.string.strTiteladdedPl2, 1, 0), message(addTo(ma, R.id.radioAdd2, false)));
        MainActivity m = mainScreen().get();
        assertEquals("Title A Title C", column(m.myArray1, 4));
        // List 2 lists A before B although A was added last.
        assertEquals("Title A Title B", column(m.myArray2, 4));     // by archive row
    }

    static void clearPlaylists() {
        // Both playlists are emptied straight through their adapters, between tries.
        DBAdapterWL1 l1 = new DBAdapterWL1(RuntimeEnvironment.getApplication()).open();
        l1.deleteAll();
        l1.close();
        DBAdapterWL2 l2 = new DBAdapterWL2(RuntimeEnvironment.getApplication()).open();
        l2.deleteAll();
        l2.close();
    }

    @Test
    public void eachPlaylistTakesThreeTitlesInTheFreeEdition() throws Exception {
        // Six titles; sub/b.mp3 was written by files().
        File[] six = {a, b, c, new File(dir, "sub/b.mp3"), mp3(new File(dir, "d.mp3"), "Artist D", "Title D", 1, 0),
                mp3(new File(dir, "e.mp3"), "Artist E", "Title E", 1, 0)};
        ActivityMA ma = ma(six);
        menu(ma, R.id.action_selectAllMP3);
        String limit = ma.getString(R.string.strNotFreeMessage3);
        // Six titles sent to list 1 stop at the limit.
        assertTrue(message(addTo(ma, R.id.radioAdd1, false)).toString().contains(limit));
        AlertDialog before = dialog();
        // With list 1 full, the menu shows the limit message at once instead of the add-to dialog.
        menu(ma, R.id.action_AddToMP3);                         // list 1 is full: refused at once
        assertNotSame(before, dialog());
        assertTrue(message(dialog()).toString().contains(limit));
        clearPlaylists();
        assertTrue(message(addTo(ma, R.id.radioAdd2, false)).toString().contains(limit));
        clearPlaylists();
        assertTrue(message(addTo(ma, R.id.radioAddV, false)).toString().contains(limit));
        MainActivity m = mainScreen().get();
        // After the alternating run, list 1 holds three titles and list 2 two.
        assertEquals(3, m.lv1.getCount());
        assertEquals(2, m.lv2.getCount());
    }
}
