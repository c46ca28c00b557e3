/*
 * Runs the music-archive screen. Rows from DBAdapterMA are copied into the string table myArray
 * and shown in lv1 through ArrayAdapterMA. The user can mark rows, toggle favorites, preview a
 * track, search, sort, delete, check the archive and add files. Adding goes from a choice dialog
 * to the file picker; onActivityResult then either inserts picked files directly or scans a folder
 * on a background thread and passes each path to addMP3fileToDB. Marks drive the toolbar through
 * updateList, which switches the menu between a browse set and a selection set, so
 * onCreateOptionsMenu must have filled the menu fields first. Marked rows can be copied into two
 * separate lists by export methods that run on threads and report counts in a dialog.
 */
package de.th.mp3_djfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMA extends AppCompatActivity {

    //--------------------------------------------------------------------------------------
    Context ctx;
    /**
     * The activity itself, used to build every AlertDialog and inflate dialog layouts; ctx is the
     * application context and is only used for toasts here.
     */
    Context dialogContext;

    Toolbar toolbar;

    Cursor cursor;
    /**
     * Each method that uses this adapter opens and closes it around its own work, so no method
     * assumes it is already open.
     */
    DBAdapterMA database; // für ListView
    /**
     * The first target list for marked titles; the export paths stop adding once its DBcount
     * reaches three.
     */
    DBAdapterWL1 database1;
    /**
     * The second target list, with the same three-row check as database1.
     */
    DBAdapterWL2 database2;

    /**
     * One row per list position with 15 columns: 0 row id, 1 file name, 2 file length, 3 path, 4
     * duration, 5 bitrate, 6 track, 7 artist, 8 title, 9 album, 10 year, 11 genre, 12 comment, 13
     * mark state ("markiert" or "nix"), 14 favorite ("ja" or "nein"). DBtoList and DBtoListSuche
     * replace the whole table, so every reload resets all marks to "nix".
     */
    String[][] myArray;

    ImageButton btnMAadd;
    TextView txtMAadd;
    Animation animFadein;

    /**
     * Counters for one add run: added, already present, and not usable as MP3. onActivityResult
     * zeroes them, addMP3fileToDB increments them, and Auswertung shows them.
     */
    int mp3gefunden, mp3doppelt, mp3keine;

    /**
     * Written by the scan thread in ProgressSucheMP3Async and read afterwards by
     * ProgressaddMP3fileToDBAsync, which sizes its progress bar from it.
     */
    List<String> myFileList;
    /**
     * Scans a folder for files with the "mp3" extension, either flat or into subfolders.
     */
    ListFilesUtil listFilesUtil;

    /**
     * Folder chosen in the picker; set in onActivityResult before ProgressSucheMP3Async starts,
     * and read by its scan thread.
     */
    String OrdnerPfad;
    /**
     * The three codes serve both as the mode argument of openFilePicker and as the request code of
     * startActivityForResult, so onActivityResult can tell which kind of pick returned.
     */
    private static final int CODE_Ordner = 0;
    private static final int CODE_Ordner_Unterordner = 1;
    private static final int CODE_Dateien = 2;

    ListView lv1;
    /**
     * Views of the most recently built preview dialog; the timer task writes the position and
     * remaining time into them.
     */
    TextView txtPos, txtRest;
    ImageView imgFavorit;
    SeekBar barFortschritt;

    MenuItem itemAdd;
    MenuItem itemInfo;
    MenuItem itemSearch;

    MenuItem itemAddTo;
    MenuItem itemDelete;
    MenuItem itemDeleteAll;

    MenuItem itemSelectAll;
    MenuItem itemPruefung;
    MenuItem itemSortierung;

    MenuItem itemFavoritYes;
    MenuItem itemFavoritNo;

    /**
     * Wrapper over the BASS stream functions used here: create, play, pause, fade, seek, volume,
     * position, duration and time formatting.
     */
    MP3 mp3;
    /**
     * The application object cast to Global; it carries the remembered picker folder, the sort
     * order, the detail path and the flag set after exports.
     */
    Global VarGlobal;

    /**
     * Chooses between the recursive and the flat scan in ProgressSucheMP3Async.
     */
    Boolean isMitUnterordner = false;
    /**
     * True while updateList counts at least one marked row. Back handling and the toolbar arrow
     * clear the marks when it is set.
     */
    Boolean isMarkiert = false; //legt fest, ob der Menu auf 1. ItemMarkiert steht

    /**
     * Alternates on each press of the select-all item: true means the next press marks every row,
     * false means it unmarks them.
     */
    Boolean isSelectAll = true;
    /**
     * The favorites filter currently in force; it is passed to DBtoList and to the search query,
     * and the add and delete-all paths reset it.
     */
    Boolean showNurFavoriten = false;

    /**
     * Set only by handleMenuSearch; back closes the search first while it is true.
     */
    private boolean isSearchOpened = false;
    /**
     * The search field inside the action-bar custom view. It is assigned only when the search
     * opens, and the closing branch relies on that.
     */
    private EditText edtSeach;

    /**
     * Whether exports skip paths already present in a target list. showDialogAddToMA sets it to
     * true each time it opens, and after that it follows clicks on the checkbox.
     */
    Boolean doppelteVermeiden = false;

    //vorhören-------------------------------------------------
    int chanMA, chanPR; //mp3 handle
    //---------------------------------------------------------
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The task scheduled by the last startTimer call; stopTimer cancels only this one.
     */
    TimerTask mTimerTask;
    /**
     * One Timer for the life of the activity. Each preview schedules a new task on it, and
     * onDestroy cancels the Timer.
     */
    Timer t = new Timer();
    //--------------------------------------------------------------------------------------

    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        // Back press: an open search is closed first and the callback returns, staying enabled.
        // Otherwise any marks are cleared and the list is rebuilt, and the press then goes on to
        // the default back action.
        @Override
        public void handleOnBackPressed() {

            if (isSearchOpened) {
                handleMenuSearch();
                return;
            }

            if (isMarkiert) {
                isMarkiert = false;
                for (int i = 0; i < lv1.getCount(); i++) {
                    myArray[i][13] = "nix";
                }
                lv1.setAdapter(new ArrayAdapterMA(ActivityMA.this, myArray));
                updateList();
            }

            // Without disabling, the re-dispatched back press would reach this same callback again
            // and loop; once disabled, the default handling finishes the activity.
            setEnabled(false); //wichtig, um Endlosschleife zu verhindern
            getOnBackPressedDispatcher().onBackPressed();
        }
    };


    //--------------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Setup order matters: initToolBar must run before DBtoList, which sets the toolbar title, and
     * lv1 must be found before the list is filled. After the listeners are attached,
     * DBtoList(showNurFavoriten) loads the whole archive because the filter starts false. An empty
     * list shows the add button and hint in place of the list content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma);

        // Keeps the screen on while this activity is in front, which also covers previews that run
        // for a while.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ctx = getApplicationContext();

        // 👇 »Schraffierung« über Statusbar deaktivieren
        if (Build.VERSION.SDK_INT >= 36) {
            ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_ma);
        }

        // Registered with this activity as lifecycle owner, so the dispatcher calls it only while
        // the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, callback); //für Ort-Pfeil im Toolbar

        initToolBar();

        // The adapters are only constructed here; each later use opens and closes them.
        database = new DBAdapterMA(this);
        database1 = new DBAdapterWL1(this);
        database2 = new DBAdapterWL2(this);

        listFilesUtil = new ListFilesUtil();

        mp3 = new MP3();

        dialogContext = this;
        // The cast requires the application class to be Global, or a ClassCastException ends
        // onCreate.
        VarGlobal = (Global) getApplicationContext();

        txtMAadd = findViewById(R.id.txtMAadd);
        btnMAadd = findViewById(R.id.btnMAadd);
        btnMAadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and hint are hidden before the add dialog opens; the result paths
                // later show the menu items that replace them.
                v.setVisibility(View.GONE);
                txtMAadd.setVisibility(View.GONE);
                //---------------------------------------------------------
                showDialogAddMP3(getString(R.string.strMP3hinzufuegen), getString(R.string.strWaehleOption));

            }
        });

        animFadein = AnimationUtils.loadAnimation(this, R.anim.bounce);

        lv1 = findViewById(R.id.lv1);
        //Kurzklick ListView-------------------------------------------------------------
        lv1.setOnItemClickListener((parent, view, position, id) -> {
            // Tap toggles the mark in column 13 and colors the checkmark of the tapped row.
            // Running animations on visible rows are cleared first so only this one bounces, and
            // updateList then recounts and switches the toolbar.
            resetListe();
            ImageView imgHacken = view.findViewById(R.id.imgHacken);

            if (myArray[position][13].equals("markiert")) {
                myArray[position][13] = "nix";
                imgHacken.setBackground(new ColorDrawable(getResources().getColor(R.color.primary)));
                imgHacken.startAnimation(animFadein);
            } else {
                myArray[position][13] = "markiert";
                imgHacken.setBackground(new ColorDrawable(getResources().getColor(R.color.green)));
                imgHacken.startAnimation(animFadein);
            }
            updateList();

        });

        //Langklick ListView-------------------------------------------------------------
        lv1.setOnItemLongClickListener((parent, view, position, id) -> {
            // Long press stores the row path in Global and opens the detail screen; returning true
            // consumes the event so the tap listener does not also toggle the mark.
            VarGlobal.setid3DetailPath(myArray[position][3]);
            Intent intent = new Intent(ActivityMA.this, ActivityID3Details.class);
            startActivity(intent);
            return true;
        });

        //------------------------------------------------------
        DBtoList(showNurFavoriten);
        //------------------------------------------------------

        if (lv1.getCount() < 1) {
            // An empty archive shows only the add button and hint; onCreateOptionsMenu hides the
            // other items for the same case.
            txtMAadd.setVisibility(View.VISIBLE);
            btnMAadd.setVisibility(View.VISIBLE);
        } else {
            txtMAadd.setVisibility(View.GONE);
            btnMAadd.setVisibility(View.GONE);
        }

    } //onCreate//--------------------------------------------------------------------------------------


    /**
     * Toggles the favorite of the row whose position is in the tag of v as a decimal string. The
     * image, column 14 and the stored flag are changed together, and the database row is addressed
     * by the id in column 0. A tag that is not a number makes parseInt throw.
     */
    public void FavoritAusList(View v) {
        imgFavorit = v.findViewById(R.id.imgFavorit);
        int iPos = Integer.parseInt(v.getTag().toString());

        if (myArray[iPos][14].equals("ja")) {
            myArray[iPos][14] = "nein";
            imgFavorit.setImageResource(R.drawable.favorit_no_36);
            //DB------------------------------------------------------
            database.open();
            database.updateFavorit(Integer.parseInt(myArray[iPos][0]), false);
            database.close();
        } else {
            imgFavorit.setImageResource(R.drawable.favorit_yes_36);
            myArray[iPos][14] = "ja";
            //DB------------------------------------------------------
            database.open();
            database.updateFavorit(Integer.parseInt(myArray[iPos][0]), true);
            database.close();
        }
    }

    /**
     * The tag of v holds the row position as a string, parsed the same way as in FavoritAusList.
     */
    public void PlayAusList(View v) {
        int iPos = Integer.parseInt(v.getTag().toString());
        Play(iPos);
    }


    /**
     * Preview of one row: a stream is created from the path in column 3, started with a fade-in,
     * and the preview dialog shows artist and title on two lines and starts the timer.
     */
    public void Play(int iPos) {

        String Pfad = myArray[iPos][3];
        String Artist = myArray[iPos][7];
        String Titel = myArray[iPos][8];

        //----------------------------------------------------------------
        chanMA = mp3.StreamCreate(chanMA, Pfad);
        // StreamCreate receives the previous handle and returns the new one; zero means the file
        // could not be opened, so the user gets a toast and no dialog opens.
        if (chanMA == 0) {
            Toast.makeText(ctx, getString(R.string.strMP3nichtAbspielbar), Toast.LENGTH_LONG).show();
            return;
        }
        mp3.Play(chanMA, true);
        mp3.FadeIn(chanMA, 2, 0.99f);
        //----------------------------------------------------------------
        showDialogVorhoeren(getString(R.string.strMP3vorhoeren), Artist + "\n" + Titel);
    }


    /**
     * The picker starts at the external-storage root unless Global holds a non-empty folder that
     * still exists on disk. Both folder modes allow a single directory; file mode allows several
     * files. Funktion also becomes the request code, which onActivityResult reads to choose
     * between flat and recursive scans.
     */
    public void openFilePicker(int Funktion) {

        /*ODRDNER/Unterordner*/
        String Pfad0 = Environment.getExternalStorageDirectory().getPath();
        /*ODRDNER/Unterordner*/
        if (!VarGlobal.getMAStartpfad().isEmpty()) {
            // A remembered folder that has been removed in the meantime is ignored, and the root
            // stays the start path.
            File haPfad = new File(VarGlobal.getMAStartpfad());
            if (haPfad.exists()) Pfad0 = VarGlobal.getMAStartpfad();
        }
        Intent i = new Intent(this, FilePickerActivity.class);
        i.putExtra("nononsense.intent.EXTENSION", ".mp3-");
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Pfad0);
        //---------------------------------------------------------------------------------------
        if (Funktion == CODE_Ordner || CODE_Ordner_Unterordner == Funktion) {
            // Subfolder handling is not set in the picker; it is decided later from the request
            // code.
            i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
            i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        }
        if (Funktion == CODE_Dateien) {
            i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
            i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(i, Funktion);
    }


    /**
     * Only the three picker codes with RESULT_OK are handled. When the returned intent carries the
     * multiple flag, the picked files are inserted right here on the main thread. Otherwise the
     * single returned path is a folder, which is remembered and scanned in the background.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((CODE_Ordner == requestCode || CODE_Ordner_Unterordner == requestCode || CODE_Dateien == requestCode) && resultCode == Activity.RESULT_OK) {

            mp3gefunden = 0;
            mp3doppelt = 0;
            mp3keine = 0;

            // The flag is read from the returned intent, not from the request, so the branch
            // depends on what the picker puts in its result.
            if (data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {

                // For JellyBean and above----------------------------------------------
                ClipData clipData = data.getClipData();

                // With a null ClipData nothing is added and no summary is shown.
                if (clipData != null) {

                    //Merken für nächsten Aufruf-----------------------------------------
                    File fi = new File(clipData.getItemAt(0).getUri().getPath());
                    // The folder of the first picked file becomes the start path of the next
                    // picker call.
                    String parentDir = fi.getParent();
                    VarGlobal.setMAStartpfad(parentDir);
                    //DB------------------------------------------------------
                    database.open();

                    // notfree records that the loop stopped at the archive limit, so the not-free
                    // dialog follows the summary.
                    boolean notfree = false;
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        // The limit is checked before each file: once the archive holds six rows,
                        // the rest of the selection is skipped. Example: with four rows stored and
                        // five files picked, two new files fill it to six and the third pass
                        // breaks. Skipped duplicates do not raise the count, so more files can be
                        // tried.
                        if (database.DBcount() >= 6) {
                            notfree = true;
                            break;
                        }
                        addMP3fileToDB(clipData.getItemAt(i).getUri().getPath());
                    }

                    database.close();
                    //---------------------------------------------------------
                    DBtoList(false);
                    // The summary uses the counters that addMP3fileToDB raised in the loop above.
                    Auswertung();
                    // The full archive is now shown, so the browse items come back and the
                    // favorites toggle is reset to the unfiltered state.
                    itemDeleteAll.setVisible(true);
                    itemSearch.setVisible(true);
                    itemSortierung.setVisible(true);
                    itemPruefung.setVisible(true);
                    itemFavoritNo.setVisible(true);
                    itemFavoritYes.setVisible(false);
                    showNurFavoriten = false;

                    if (notfree) {
                        showDialogNotFree("<font color=" + "#F78181" + ">" + getString(R.string.strNotFreeMessage1) + "</font>" + "<br><br>" + getString(R.string.strNotFreeMessageGooglePlay));
                    }
                }
            } else {
                // For Older Version of Android ----------------------------------------
                if (data.getData().getPath().length() < 2) {
                    // A path shorter than two characters, such as "/", is rejected with a toast,
                    // and the start path is not changed.
                    Toast.makeText(ctx, getString(R.string.strKeinVerzeichnis), Toast.LENGTH_LONG).show();
                    return;
                }

                // The folder itself, not its parent, is remembered for the next picker call.
                VarGlobal.setMAStartpfad(data.getData().getPath());
                //---------------------------------------------------------------------------
                if (requestCode == CODE_Ordner) {
                    // Both folder codes store the path and start the same scan; only
                    // isMitUnterordner differs, and the scan thread reads it.
                    OrdnerPfad = data.getData().getPath();
                    //mit Unterordnern = false !!!
                    isMitUnterordner = false;
                    ProgressSucheMP3Async();
                } else if (CODE_Ordner_Unterordner == requestCode) {
                    OrdnerPfad = data.getData().getPath();
                    //mit Unterordnern = true !!!
                    isMitUnterordner = true;
                    ProgressSucheMP3Async();
                }
            }
        }
    }

    /**
     * Clears the checkmark animation on row views. getChildAt counts only views currently
     * attached, so for positions past them it returns null and the loop skips them.
     */
    public void resetListe() {
        //---------------------------------------------------------------
        if (lv1.getCount() > 0) {
            for (int i = 0; i < lv1.getCount(); i++) {
                try {
                    // The try around the lookup keeps one bad row view from stopping the loop.
                    View vi = lv1.getChildAt(i);
                    if (vi != null) {
                        ImageView iv = vi.findViewById(R.id.imgHacken);
                        iv.clearAnimation();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
        //---------------------------------------------------------------
    }


    /**
     * Counts rows marked in column 13 and switches the menu and toolbar between browse mode and
     * selection mode. Each marked path is written to Global, so the last marked row's path
     * remains; with exactly one mark that is the row the info item opens. Example: rows 2 and 5
     * marked gives a count of 2, hides info, titles the bar "2 " plus strTitel and leaves row 5's
     * path in Global.
     */
    public void updateList() {

        int hakens = 0;
        //---------------------------------------------------------------
        if (lv1.getCount() > 0) {
            for (int i = 0; i < lv1.getCount(); i++) {
                try {
                    // Rows are read up to lv1.getCount, which equals the table length as long as
                    // the adapter shows myArray.
                    if (myArray[i][13].equals("markiert")) {
                        hakens = hakens + 1;
                        VarGlobal.setid3DetailPath(myArray[i][3]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
        //itemInfo nur dann gesetzt, wenn genau 1 Element markiert ist-----------------
        if (hakens == 1) {
            // Info is offered only for a single mark, because the detail screen shows one path.
            itemInfo.setVisible(true);
        } else {
            itemInfo.setVisible(false);
        }

        //-----------------------------------------------------------------------
        if (hakens >= 1) {
            // Any mark hides add, search, delete-all, sort and check, and shows add-to, delete and
            // select-all, all of which act on the marked rows.
            itemAdd.setVisible(false);
            itemSearch.setVisible(false);
            itemDeleteAll.setVisible(false);
            itemSortierung.setVisible(false);
            itemPruefung.setVisible(false);

            itemAddTo.setVisible(true);
            itemDelete.setVisible(true);
            itemSelectAll.setVisible(true);

            toolbar.setTitle(hakens + " " + getString(R.string.strTitel));
            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.green)));

            isMarkiert = true;

            itemFavoritYes.setEnabled(false);
            itemFavoritNo.setEnabled(false);
        } else {
            itemAdd.setVisible(true);
            itemSearch.setVisible(true);
            itemDeleteAll.setVisible(true);
            itemSortierung.setVisible(true);
            itemPruefung.setVisible(true);

            itemAddTo.setVisible(false);
            itemDelete.setVisible(false);
            itemSelectAll.setVisible(false);

            toolbar.setTitle(getString(R.string.strMusikarchiv) + " #" + lv1.getCount());
            toolbar.setBackground(new ColorDrawable(getResources().getColor(R.color.primary)));

            isMarkiert = false;

            itemFavoritYes.setEnabled(true);
            itemFavoritNo.setEnabled(true);
        }
        //----------------------------------------------------------------------
    }


    /**
     * Reads one file and inserts it into the archive, updating the add counters. A path that does
     * not exist returns with no counter changed. A name without the ".mp3" ending counts as not
     * usable. A file already stored counts as duplicate, and a file the tag library rejects counts
     * as not usable through the catch at the end.
     */
    public void addMP3fileToDB(String fp) {

        try {

            File file = new File(fp);
            String fileTrack;
            String fileArtist;
            String fileTitle;
            String fileAlbum;
            String fileYear;
            String fileGenre;
            String fileComment;

            //------------------------------------------------------------------------------
            if (file.exists()) {
                //---------------------------------------------------
                String fileName = file.getName();
                // The ending check ignores case, so "SONG.MP3" passes.
                if (!fileName.toLowerCase().endsWith(".mp3")) {
                    mp3keine += 1;
                    return;
                }

                //---------------------------------------------------
                String fileLength = file.length() + "";
                // The duplicate query receives the name with every apostrophe replaced by "%",
                // together with the byte length as a string, so a file counts as the same only
                // when both match.
                String fn = fileName.replaceAll("'", "%");
                //---------------------------------------------------
                //DB------------------------------------------------------
                cursor = database.getSucheFilename(fn, fileLength);
                // The shared cursor field is closed on both paths before the method goes on.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    mp3doppelt += 1;
                    return;
                }
                cursor.close();

                // Parsing happens only after the duplicate check, so known files are never opened
                // by the tag library.
                Mp3File mp3file = new Mp3File(fp);

                // Length in seconds is truncated to int before formatting; the bitrate is stored
                // as its decimal text.
                String fileSpieldauer = mp3.formatSeconds((int) mp3file.getLengthInSeconds());
                String fileBitrate = mp3file.getBitrate() + "";
                String pfad = fp;

                //-----------------------------------------------
                if (mp3file.hasId3v1Tag()) {
                    // ID3v1 values come first, with null turned into an empty string, so the
                    // length comparisons below never meet null.
                    ID3v1 id3v1Tag = mp3file.getId3v1Tag();
                    fileTrack = id3v1Tag.getTrack();
                    fileArtist = id3v1Tag.getArtist();
                    fileTitle = id3v1Tag.getTitle();
                    fileAlbum = id3v1Tag.getAlbum();
                    fileYear = id3v1Tag.getYear();
                    fileGenre = id3v1Tag.getGenreDescription();
                    fileComment = id3v1Tag.getComment();

                    //---------------------------------------------------
                    if (fileTrack == null) fileTrack = "";
                    if (fileArtist == null) fileArtist = "";
                    if (fileTitle == null) fileTitle = "";
                    if (fileAlbum == null) fileAlbum = "";
                    if (fileYear == null) fileYear = "";
                    if (fileGenre == null) fileGenre = "";
                    // A v1 genre reported as "Unknown" is stored as empty.
                    if (fileGenre.equals("Unknown")) fileGenre = "";
                    if (fileComment == null) fileComment = "";
                } else {
                    fileTrack = "";
                    fileArtist = "";
                    fileTitle = "";
                    fileAlbum = "";
                    fileYear = "";
                    fileGenre = "";
                    fileComment = "";
                }

                // Each ID3v2 field replaces the v1 value when it is at least as long. Example: v1
                // title "Song" and v2 title "Song (Live)" keep the v2 text; an empty v2 artist
                // keeps the v1 artist; equal lengths take v2. The comment always stays the v1
                // value, since v2 comments are not read.
                if (mp3file.hasId3v2Tag()) {
                    ID3v2 id3v2Tag = mp3file.getId3v2Tag();
                    String fileTrack1 = id3v2Tag.getTrack();
                    String fileArtist1 = id3v2Tag.getArtist();
                    String fileTitle1 = id3v2Tag.getTitle();
                    String fileAlbum1 = id3v2Tag.getAlbum();
                    String fileYear1 = id3v2Tag.getYear();
                    String fileGenre1 = id3v2Tag.getGenreDescription();

                    //---------------------------------------------------
                    if (fileTrack1 == null) fileTrack1 = "";
                    if (fileArtist1 == null) fileArtist1 = "";
                    if (fileTitle1 == null) fileTitle1 = "";
                    if (fileAlbum1 == null) fileAlbum1 = "";
                    if (fileYear1 == null) fileYear1 = "";
                    if (fileGenre1 == null) fileGenre1 = "";
                //---------------------------------------------------------------------------------------------------
                    //vergleichen -------------------------------------------------
                    if (fileTrack1.length() >= fileTrack.length()) fileTrack = fileTrack1;
                    if (fileArtist1.length() >= fileArtist.length()) fileArtist = fileArtist1;
                    if (fileTitle1.length() >= fileTitle.length()) fileTitle = fileTitle1;
                    if (fileAlbum1.length() >= fileAlbum.length()) fileAlbum = fileAlbum1;
                    if (fileYear1.length() >= fileYear.length()) fileYear = fileYear1;
                    if (fileGenre1.length() >= fileGenre.length()) fileGenre = fileGenre1;
                }

                // With no title in either tag, the file name including its ending is used as
                // title.
                if (fileTitle.length() <= 0) {
                    fileTitle = fileName;
                }

                // The read values are written to the error log, one line per field.
                Log.e("Fuchsi", "fileName: " + fileName);
                Log.e("Fuchsi", "fileLength: " + fileLength);
                Log.e("Fuchsi", "pfad: " + fp);
                Log.e("Fuchsi", "Spielzeit: " + fileSpieldauer);
                Log.e("Fuchsi", "Bitrate: " + fileBitrate);
                Log.e("Fuchsi", "Track: " + fileTrack);
                Log.e("Fuchsi", "Artist: " + fileArtist);
                Log.e("Fuchsi", "Title: " + fileTitle);
                Log.e("Fuchsi", "Album: " + fileAlbum);
                Log.e("Fuchsi", "Year: " + fileYear);
                Log.e("Fuchsi", "Genre: " + fileGenre);
                Log.e("Fuchsi", "Comment: " + fileComment);

                //DB------------------------------------------------------
                try {
                    // New rows start with the favorite flag "nein". An insert that throws is
                    // logged and counted in none of the three counters.
                    database.insertMP3(fileName, fileLength, pfad, fileSpieldauer, fileBitrate, fileTrack, fileArtist, fileTitle, fileAlbum, fileYear, fileGenre, fileComment, "nein");
                    mp3gefunden += 1;
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                    Log.e("ERROR: insertMP3", ex.toString());
                }
            }

        } catch (IOException | UnsupportedTagException | InvalidDataException | IllegalArgumentException ex) {
            // Exceptions from opening or parsing the file count it as not usable.
            Log.e("ERROR: addMP3fileToDB", ex.toString());
            mp3keine += 1;
            ex.printStackTrace(System.out);
        }
    }


    /**
     * Loads either all rows or only favorites, both in the sort order stored in Global, copies
     * them into a new myArray and sets a new adapter. The favorite flag comes from cursor column
     * 13 but goes to table column 14, because table column 13 holds the mark, which starts as
     * "nix" for every row. The toolbar title shows the row count.
     */
    public void DBtoList(Boolean nurFavoriten) {
        int anzahl = 0;
        //DB------------------------------------------------------
        try {
            database.open();

            // The favorite choice is a Boolean object compared with false; callers pass literals
            // or showNurFavoriten.
            if (nurFavoriten == false) {
                cursor = database.getAllMP3(VarGlobal.getMASortOrder());
            } else {
                cursor = database.getFavoriten(VarGlobal.getMASortOrder());
            }

            anzahl = cursor.getCount();
            // The table is allocated to the cursor size before filling, so a row the cursor cannot
            // reach stays full of nulls.
            myArray = new String[anzahl][15];

            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    myArray[i][0] = cursor.getString(0);        // row_id
                    myArray[i][1] = cursor.getString(1);        // Filename
                    myArray[i][2] = cursor.getString(2);        // Filelength
                    myArray[i][3] = cursor.getString(3);        // pfad
                    myArray[i][4] = cursor.getString(4);        // Spieldauer
                    myArray[i][5] = cursor.getString(5);        // Bitrate
                    myArray[i][6] = cursor.getString(6);        // Track
                    myArray[i][7] = cursor.getString(7);        // Artist
                    myArray[i][8] = cursor.getString(8);        // Title
                    myArray[i][9] = cursor.getString(9);        // Album
                    myArray[i][10] = cursor.getString(10);      // Year
                    myArray[i][11] = cursor.getString(11);      // Genre
                    myArray[i][12] = cursor.getString(12);      // Comment
                    myArray[i][13] = "nix";                     // markiert ?
                    myArray[i][14] = cursor.getString(13);      // Favorit ?
                }
            }
            cursor.close();
            database.close();
        } catch (Exception ex) {
            // On failure the stack trace is printed and the adapter is closed; the list below is
            // still rebuilt from whatever myArray holds.
            ex.printStackTrace(System.out);
            database.close();
        }
        //---------------------------------------------------------------
        lv1.setAdapter(new ArrayAdapterMA(this, myArray));
        // anzahl stays 0 when the query fails, so the title then shows "#0".
        toolbar.setTitle(getString(R.string.strMusikarchiv) + " #" + anzahl);
        //---------------------------------------------------------------
    }

    /**
     * Same copy as DBtoList, but the query also takes the trimmed search text and the favorites
     * filter. The toolbar title is left as it was, and all marks are reset.
     */
    public void DBtoListSuche(String suche) {

        //DB------------------------------------------------------
        try {
            database.open();

            // Filtering by search text, sort order and favorites is done in the query; this method
            // only copies the result.
            cursor = database.getSuche(suche, VarGlobal.getMASortOrder(), showNurFavoriten);

            myArray = new String[cursor.getCount()][15];

            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    myArray[i][0] = cursor.getString(0);        // row_id
                    myArray[i][1] = cursor.getString(1);        // Filename
                    myArray[i][2] = cursor.getString(2);        // Filelength
                    myArray[i][3] = cursor.getString(3);        // pfad
                    myArray[i][4] = cursor.getString(4);        // Spieldauer
                    myArray[i][5] = cursor.getString(5);        // Bitrate
                    myArray[i][6] = cursor.getString(6);        // Track
                    myArray[i][7] = cursor.getString(7);        // Artist
                    myArray[i][8] = cursor.getString(8);        // Title
                    myArray[i][9] = cursor.getString(9);        // Album
                    myArray[i][10] = cursor.getString(10);      // Year
                    myArray[i][11] = cursor.getString(11);      // Genre
                    myArray[i][12] = cursor.getString(12);      // Comment
                    myArray[i][13] = "nix";                     // markiert ?
                    myArray[i][14] = cursor.getString(13);      // Favorit ?
                }
            }
            cursor.close();
            database.close();
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            database.close();
        }
        //---------------------------------------------------------------
        lv1.setAdapter(new ArrayAdapterMA(this, myArray));

        //---------------------------------------------------------------
    }


    /**
     * Sets the toolbar as action bar with a back arrow. The arrow leaves the screen only when
     * nothing is marked; with marks it clears them, rebuilds the adapter and stays, while the
     * system back path clears marks and still leaves.
     */
    public void initToolBar() {
        //---------------------------------------------------------------
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.strMusikarchiv));
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow);
        // The lambda reads isMarkiert at click time, so it follows the state updateList last set.
        toolbar.setNavigationOnClickListener(v -> {
            if (!isMarkiert)
                getOnBackPressedDispatcher().onBackPressed();
            //---------------------------------------------------------------------
            else {
                // Every mark is reset and a new adapter is set, so the checkmarks drawn by the
                // adapter match the cleared table.
                isMarkiert = false;
                for (int i = 0; i < lv1.getCount(); i++) {
                    myArray[i][13] = "nix";
                }
                lv1.setAdapter(new ArrayAdapterMA(ActivityMA.this, myArray));
                updateList();
            }
        });
        //-----------------------------------


    }

    /**
     * Builds the summary of the last add run, one line for each counter, and shows it in the info
     * dialog.
     */
    public void Auswertung() {
        String strM = getString(R.string.strMP3hinzugefuegt) + ": " + mp3gefunden + "\n"
                + getString(R.string.strMP3doppelt) + ": " + mp3doppelt + "\n"
                + getString(R.string.strMP3keine) + ": " + mp3keine;
        showDialogErgebnisY(strM);
    }

    /**
     * Toggles the search bar in the action bar. Opening installs the search_bar layout as custom
     * view, hides the items that change the archive, disables the favorite toggles and opens the
     * keyboard. Closing hides the keyboard, restores title and icon, and reloads the list with the
     * current filter.
     */
    protected void handleMenuSearch() {
        ActionBar action = getSupportActionBar(); //get the actionbar

        // The closing branch uses edtSeach, which only the opening branch assigns, so it can only
        // run after a search was opened.
        if (isSearchOpened) { //test if the search is open

            //hides the search bar if open
            action.setDisplayShowCustomEnabled(false);
            // The custom view is turned off and the title is shown again, so the toolbar text from
            // DBtoList becomes visible.
            action.setDisplayShowTitleEnabled(true); //show the title in the action bar
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            itemSearch.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_toolbar_search, this.getTheme()));

            //DB!!-----------------------------------------------
            DBtoList(showNurFavoriten);
            // updateList is needed after the reload to show the browse items hidden when the
            // search opened.
            updateList();
            //---------------------------------------------------
            itemFavoritYes.setEnabled(true);
            itemFavoritNo.setEnabled(true);
            //---------------------------------------------------
            isSearchOpened = false;
        } else { //open the search

            //shows the search bar if closed
            action.setDisplayShowCustomEnabled(true);
            // A new custom view is inflated on each opening, so edtSeach is fetched again below.
            action.setCustomView(R.layout.search_bar);
            action.setDisplayShowTitleEnabled(false);
            //---------------------------------------------------
            itemAdd.setVisible(false);
            itemDeleteAll.setVisible(false);
            itemSortierung.setVisible(false);
            itemPruefung.setVisible(false);
            //---------------------------------------------------
            itemFavoritYes.setEnabled(false);
            itemFavoritNo.setEnabled(false);
            //---------------------------------------------------
            edtSeach = action.getCustomView().findViewById(R.id.edtSearch); //the text editor

            //this is a listener to do a search when the user clicks on search button
            edtSeach.setOnEditorActionListener((v, actionId, event) -> {
                // Only the keyboard's search action starts a query; other editor actions return
                // false and keep the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            });

            //open the keyboard focused in the edtSearch
            showKeyboard(this, edtSeach);
            //---------------------------------------------------------------
            itemSearch.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_toolbar_clear, this.getTheme()));
            //---------------------------------------------------------------
            isSearchOpened = true;
        }
    }

    /**
     * Focuses the field and asks the input method to show the keyboard. The request is posted to
     * the field's queue so it runs after the view is ready to take input.
     */
    public void showKeyboard(final Context context, final EditText edtSearch) {
        final InputMethodManager m = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is requested only when missing, so a field that already has focus keeps its
        // cursor.
        if (!edtSearch.hasFocus())
            edtSearch.requestFocus();

        // Post to guarantee showing the keyboard
        edtSearch.post(() -> m.showSoftInput(edtSearch, InputMethodManager.SHOW_FORCED));
    }

    /**
     * Hides the keyboard and runs the query with the trimmed field text; an empty field passes an
     * empty string to getSuche.
     */
    public void doSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

        // Surrounding blanks are removed, so "  abba " and "abba" search alike.
        String s = edtSeach.getText().toString();
        s = s.trim();

        DBtoListSuche(s);
    }

    /**
     * Inflates the menu and keeps each item in a field; updateList, the dialogs and the async
     * result handlers change these fields later. Visibility starts from the list count: an empty
     * archive shows only add. FavoritNo is the visible toggle when the filter is off, and pressing
     * it turns the filter on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ma, menu);

        // The lookups assume every id exists in menu_ma; a missing one leaves a field null and the
        // setVisible calls below throw.
        itemAdd = menu.findItem(R.id.action_addMP3);
        itemInfo = menu.findItem(R.id.action_infoMP3);
        itemSearch = menu.findItem(R.id.action_searchMP3);

        itemAddTo = menu.findItem(R.id.action_AddToMP3);
        itemDelete = menu.findItem(R.id.action_deleteMP3);
        itemDeleteAll = menu.findItem(R.id.action_delAll);

        itemSelectAll = menu.findItem(R.id.action_selectAllMP3);
        itemPruefung = menu.findItem(R.id.action_Pruefung);
        itemSortierung = menu.findItem(R.id.action_Sortierung);

        itemFavoritYes = menu.findItem(R.id.action_FavoritYes);
        itemFavoritNo = menu.findItem(R.id.action_FavoritNo);

        // Selection items start hidden because a new menu has no marks to act on.
        itemAdd.setVisible(true);
        itemInfo.setVisible(false);

        itemAddTo.setVisible(false);
        itemDelete.setVisible(false);
        itemSelectAll.setVisible(false);

        // lv1 has already been filled by onCreate, so its count reflects the stored archive at
        // this point.
        if (lv1.getCount() > 0) {

            itemDeleteAll.setVisible(true);
            itemSearch.setVisible(true);
            itemPruefung.setVisible(true);
            itemSortierung.setVisible(true);

            itemFavoritNo.setVisible(true);
            itemFavoritYes.setVisible(false);
        } else {

            itemDeleteAll.setVisible(false);
            itemSearch.setVisible(false);
            itemPruefung.setVisible(false);
            itemSortierung.setVisible(false);

            itemFavoritNo.setVisible(false);
            itemFavoritYes.setVisible(false);
        }

        return true;
    }


    /**
     * Dispatches menu items: the handlers check list counts and limits, then open the matching
     * dialog or async job. Each handled item returns true; others go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Adding is refused when the list already shows six rows, but this counts only shown rows,
        // so under a filter or search the archive can hold more.
        if (id == R.id.action_addMP3) {
            //........................................................
            btnMAadd.setVisibility(View.GONE);
            txtMAadd.setVisibility(View.GONE);
            //.................................................
            if (lv1.getCount() >= 6) {
                // The not-free message is HTML: the first text in a colored font, a blank line,
                // then the second text.
                String strM = "<font color=" + "#F78181" + ">" + getString(R.string.strNotFreeMessage1) + "</font>" + "<br><br>" + getString(R.string.strNotFreeMessageGooglePlay);
                showDialogNotFree(strM);
            } else {
                showDialogAddMP3(getString(R.string.strMP3hinzufuegen), getString(R.string.strWaehleOption));
            }
            return true;
        }
        //...................................................
        if (id == R.id.action_selectAllMP3) {
            // Select-all alternates: the first press marks every row, the next clears them, and so
            // on, whatever the current marks are.
            if (isSelectAll) {
                isSelectAll = false;

                if (lv1.getCount() > 0) {
                    for (int i = 0; i < lv1.getCount(); i++) {
                        try {
                            myArray[i][13] = "markiert";
                        } catch (Exception ex) {
                            ex.printStackTrace(System.out);
                        }
                    }
                }
            } else {
                isSelectAll = true;

                if (lv1.getCount() > 0) {
                    for (int i = 0; i < lv1.getCount(); i++) {
                        try {
                            myArray[i][13] = "nix";
                        } catch (Exception ex) {
                            ex.printStackTrace(System.out);
                        }
                    }
                }
            }

            // A new adapter is set so every row view is redrawn with its new mark, then updateList
            // recounts.
            lv1.setAdapter(new ArrayAdapterMA(this, myArray));
            updateList();
            return true;
        }
        //...................................................
        if (id == R.id.action_searchMP3) {
            handleMenuSearch();
            return true;
        }
        //...................................................
        if (id == R.id.action_infoMP3) {
            Intent intent = new Intent(ActivityMA.this, ActivityID3Details.class);
            startActivity(intent);
            return true;
        }
        //...................................................
        if (id == R.id.action_Sortierung) {
            showDialogSortierung();
            return true;
        }
        //...................................................
        if (id == R.id.action_Pruefung) {
            // Checking an empty list does nothing.
            if (lv1.getCount() < 1) return true;
            //--------------------------------------
            MAPruefenAsync();
            return true;
        }
        //...................................................
        if (id == R.id.action_delAll) {
            // Delete-all on an empty list does nothing, so no confirmation is shown.
            if (lv1.getCount() < 1) return true;
            //--------------------------------------
            showDialogDelAll();
            return true;
        }
        //...................................................
        if (id == R.id.action_deleteMP3) {
            //--------------------------------------
            showDialogDel();
            return true;
        }
        //...................................................
        if (id == R.id.action_FavoritYes) {
            // FavoritYes turns the filter off and reloads all rows; FavoritNo below does the
            // opposite. Only one of the two items is visible at a time.
            itemFavoritNo.setVisible(true);
            itemFavoritYes.setVisible(false);
            showNurFavoriten = false;
            //---------------------------------------------------
            DBtoList(false);
            return true;
        }
        //...................................................
        if (id == R.id.action_FavoritNo) {
            // Turning the filter on reloads only favorites, so any marks are lost.
            itemFavoritNo.setVisible(false);
            itemFavoritYes.setVisible(true);
            showNurFavoriten = true;
            //---------------------------------------------------
            DBtoList(true);
            return true;
        }
        //...................................................
        if (id == R.id.action_AddToMP3) {

            // Both target lists are opened just to count their rows and closed again before any
            // dialog opens.
            database1.open();
            database2.open();

            long wl1 = database1.DBcount();
            long wl2 = database2.DBcount();

            database1.close();
            database2.close();

            // If either list already holds three rows, the add-to dialog is not offered, even when
            // the chosen target is the other list.
            if (wl1 >= 3 || wl2 >= 3) {
                String strM = "<font color=" + "#F78181" + ">" + getString(R.string.strNotFreeMessage3) + "</font>" + "<br><br>" + getString(R.string.strNotFreeMessageGooglePlay);
                showDialogNotFree(strM);
            } else {
                //---------------------------------------------------

                showDialogAddToMA();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //.............................................................................................................
    private void showDialogNotFree(String msg) {
        //---------------------------------------------------------------
        AlertDialog.Builder alert_box = new AlertDialog.Builder(dialogContext);
        // Shows the HTML limit message rendered by Html.fromHtml. The dialog cannot be cancelled
        // by touching outside; the negative button closes it, and the positive button opens a
        // store page through an ACTION_VIEW intent before closing.
        alert_box.setTitle(getString(R.string.strNotFreeTitle))
                .setIcon(R.drawable.playstore)
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(R.string.strNein, (dialog, which) -> dialog.cancel())
                //------------------------------------------------------
                .setPositiveButton(R.string.strJa, (dialog, id) -> {
                    // If no installed app handles this URI, startActivity throws
                    // ActivityNotFoundException.
                    Uri uri = Uri.parse("market://details?id=de.th.mp3_dj");
                    Intent playstore = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(playstore);

                    dialog.cancel();
                });
        //---------------------------------------------------------------
        AlertDialog alert = alert_box.create();
        alert.show();
        //---------------------------------------------------------------
    }

    //.............................................................................................................
    private void showDialogM(String msg) {
        //---------------------------------------------------------------
        AlertDialog.Builder alert_box = new AlertDialog.Builder(dialogContext);
        // Plain notice with one close button; the export result handlers use it.
        alert_box.setTitle(R.string.strHinweis)
                .setIcon(R.drawable.info32)
                .setMessage(msg)

                .setPositiveButton(R.string.strSchliessen, (dialog, id) -> dialog.cancel());
        //---------------------------------------------------------------
        AlertDialog alert = alert_box.create();
        alert.show();
        //---------------------------------------------------------------
    }

    /**
     * Confirms deleting every marked row. Rows are deleted by the id in column 0, then the list
     * reloads with the current filter; the reload clears all marks, so updateList returns the menu
     * to browse mode.
     */
    private void showDialogDel() {
        //---------------------------------------------------------------
        AlertDialog.Builder alert_box = new AlertDialog.Builder(dialogContext);
        alert_box.setTitle(R.string.strAchtung)
                .setIcon(R.drawable.remove32)
                .setMessage(R.string.strAusgewTitelMAloeschen)
                //------------------------------------------------------
                .setNegativeButton(R.string.strAbbrechen, (dialog, which) -> dialog.cancel())
                //------------------------------------------------------
                .setPositiveButton(R.string.strEntfernen, (dialog, id) -> {
                    //---------------------------------------------------------------------------
                    //DB------------------------------------------------------
                    database.open();

                    // The loop walks the table up to the list count, so a reload in between would
                    // change which rows count as marked.
                    if (lv1.getCount() > 0) {
                        for (int i = 0; i < lv1.getCount(); i++) {
                            try {
                                if (myArray[i][13].equals("markiert")) {
                                    database.deleteMP3(Integer.parseInt(myArray[i][0]));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace(System.out);
                            }
                        }
                    }
                    database.close();
                    // Reloading before updateList matters, because updateList counts marks in the
                    // new table, where all are "nix".
                    DBtoList(showNurFavoriten);
                    updateList();
                    Toast.makeText(ctx, R.string.strAusgewTitelMAlgeloescht, Toast.LENGTH_SHORT).show();

                    //---------------------------------------------------
                    dialog.cancel();
                });
        //---------------------------------------------------------------
        AlertDialog alert = alert_box.create();
        alert.show();
        //---------------------------------------------------------------
    }

    /**
     * Confirms removing every archive row. After deletion the menu is set by hand to the
     * empty-archive state and the filter is switched off before the empty list is loaded.
     */
    private void showDialogDelAll() {
        //---------------------------------------------------------------
        AlertDialog.Builder alert_box = new AlertDialog.Builder(dialogContext);
        alert_box.setTitle(R.string.strAchtung)
                .setIcon(R.drawable.remove32)
                .setMessage(R.string.strGesMAloeschen)
                //------------------------------------------------------
                .setNegativeButton(R.string.strAbbrechen, (dialog, which) -> dialog.cancel())
                //------------------------------------------------------
                .setPositiveButton(R.string.strLoeschen, (dialog, id) -> {
                    //---------------------------------------------------------------
                    database.open();
                    // deleteAll runs on the main thread while the dialog's click handler is
                    // active.
                    database.deleteAll();
                    database.close();
                    //---------------------------------------------------
                    itemAdd.setVisible(true);
                    // updateList is not used here; these calls give the same state
                    // onCreateOptionsMenu sets for an empty list.
                    itemInfo.setVisible(false);
                    itemSearch.setVisible(false);

                    itemAddTo.setVisible(false);
                    itemDelete.setVisible(false);
                    itemSelectAll.setVisible(false);

                    itemDeleteAll.setVisible(false);
                    itemSortierung.setVisible(false);
                    itemPruefung.setVisible(false);

                    itemFavoritNo.setVisible(false);
                    itemFavoritYes.setVisible(false);
                    showNurFavoriten = false;
                    //---------------------------------------------------
                    DBtoList(false);
                    //---------------------------------------------------
                    Toast.makeText(ctx, R.string.strGesMAgeloescht, Toast.LENGTH_SHORT).show();
                    //---------------------------------------------------------
                    dialog.cancel();
                });
        //---------------------------------------------------------------
        AlertDialog alert = alert_box.create();
        alert.show();
        //---------------------------------------------------------------
    }

    /**
     * Asks where the marked rows should go: list 1, list 2, or both in turn. The checkbox sets
     * whether known paths are skipped, and the choice starts the matching export, which runs in
     * the background.
     */
    public void showDialogAddToMA() {
        View dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_addto_ma, null);

        AlertDialog.Builder alert_box = new AlertDialog.Builder(dialogContext);
        alert_box.setView(dialogView);

        //--------------------------------------------------------------
        //default:
        doppelteVermeiden = true;

        // The radio ids map one to one to the three export methods in the positive handler.
        RadioButton radio1 = dialogView.findViewById(R.id.radioAdd1);
        RadioButton radio2 = dialogView.findViewById(R.id.radioAdd2);
        RadioButton radioX = dialogView.findViewById(R.id.radioAddV);

        CheckBox box = dialogView.findViewById(R.id.chkdopp);
        // The flag changes only on a click, so an untouched checkbox leaves it at the true set
        // just above.
        box.setOnClickListener(box1 -> doppelteVermeiden = ((CheckBox) box1).isChecked());

        // List 1 is preselected, so the positive button always has a target.
        radio1.setChecked(true);
        //--------------------------------------------------------------

        alert_box.setTitle(R.string.strAusgewaehlteTitel)
                .setIcon(R.drawable.add32)
                .setCancelable(false)
                //---------------------------------------------------------------
                .setPositiveButton(getString(R.string.strUebernehmen), (dialog, which) -> {

                    //--------------------------------------------------------------
                    if (radio1.isChecked()) {
                        //nach Nummer 1:
                        ExportToPL1Async();
                    } else if (radio2.isChecked()) {
                        //nach Nummer 2:
                        ExportToPL2Async();
                    } else if (radioX.isChecked()) {
                        //abwechselnd nach Nummer 1 und 2:
                        ExportToPL12Async();
                    }
                    //--------------------------------------------------------------
                    dialog.cancel();

                })
                .setNegativeButton(getString(R.string.strAbbrechen), (dialog, which) -> dialog.cancel());
        //---------------------------------------------------------------
        AlertDialog alert = alert_box.create();
        alert.show();
        //---------------------------------------------------------------
    }

    /**
     * Single-choice list of the six sort fields. The stored order selects the preset entry, and
     * any other value falls back to Artist at index 0. A choice stores the new order in Global,
     * reloads with the current filter and closes the dialog at once.
     */
    private void showDialogSortierung() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.strSortierenNachT);

        String[] Auswahl = {"Artist", "Title", "Genre", "Year", "Album", "Comment"};
        // The names here must match the values the DB adapter accepts for ordering, since they are
        // stored and passed on unchanged.
        int iLast = 0;

        if (VarGlobal.getMASortOrder().equals("Artist")) iLast = 0;
        if (VarGlobal.getMASortOrder().equals("Title")) iLast = 1;
        if (VarGlobal.getMASortOrder().equals("Genre")) iLast = 2;
        if (VarGlobal.getMASortOrder().equals("Year")) iLast = 3;
        if (VarGlobal.getMASortOrder().equals("Album")) iLast = 4;
        if (VarGlobal.getMASortOrder().equals("Comment")) iLast = 5;

        // which is the index into Auswahl, so the order of this list and of the if chains must
        // stay the same.
        alertDialogBuilder.setSingleChoiceItems(Auswahl, iLast, (dialog, which) -> {
            if (which == 0) VarGlobal.setMASortOrder("Artist");
            if (which == 1) VarGlobal.setMASortOrder("Title");
            if (which == 2) VarGlobal.setMASortOrder("Genre");
            if (which == 3) VarGlobal.setMASortOrder("Year");
            if (which == 4) VarGlobal.setMASortOrder("Album");
            if (which == 5) VarGlobal.setMASortOrder("Comment");

            DBtoList(showNurFavoriten);
            //----------------------------------------
            dialog.dismiss();
        });

        // Cancel has an empty handler; the builder's default closes the dialog and nothing
        // changes.
        alertDialogBuilder.setNegativeButton(getString(R.string.strAbbrechen), (dialog, which) -> {

        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        //---------------------------------------------------------------
    }


    /**
     * Builds the preview dialog for chanMA, with the elapsed and remaining time, a seek bar and a
     * pause/play button. The dialog cannot be cancelled, so the close button is the only way out;
     * it stops the timer and lets the muted stream run out. The timer starts after show, once the
     * views exist.
     */
    public void showDialogVorhoeren(String titel, String text) {
        View dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_vorhoeren, null);

        AlertDialog.Builder alert_box = new AlertDialog.Builder(dialogContext);
        alert_box.setView(dialogView);

        //--------------------------------------------------------------
        ImageButton btnStop = dialogView.findViewById(R.id.btnStop);

        txtPos = dialogView.findViewById(R.id.txtPos);
        txtRest = dialogView.findViewById(R.id.txtRest);

        barFortschritt = dialogView.findViewById(R.id.barFortschritt);
        // The seek bar range is the stream duration, in the same units GetPos returns, so progress
        // and position can be exchanged directly.
        barFortschritt.setMax(mp3.GetDuration(chanMA));
        barFortschritt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar chan, int progressValue, boolean fromUser) {
                this.progress = progressValue;
            }

            // Dragging pauses playback; the position changes only on release, so audio does not
            // jump while the thumb moves.
            @Override
            public void onStartTrackingTouch(SeekBar chan) {
                mp3.Pause(chanMA);
            }

            // On release the stream seeks to the last reported progress and plays, and the button
            // is set back to its playing state.
            @Override
            public void onStopTrackingTouch(SeekBar chan) {
                mp3.SetPos(chanMA, progress);
                mp3.Play(chanMA, false);
                btnStop.setTag("stop");
                btnStop.setImageResource(R.drawable.pause);
            }
        });

        //steuerung
        btnStop.setTag("stop");
        // The tag "stop" means the stream is playing and the button shows pause; "play" means
        // paused.
        btnStop.setImageResource(R.drawable.pause);

        // The click flips between the two tag states and calls Pause or Play on chanMA to match.
        btnStop.setOnClickListener(view -> {
            if(btnStop.getTag().toString().equals("stop")) {
                btnStop.setTag("play");
                mp3.Pause(chanMA);
                btnStop.setImageResource(R.drawable.play);
            } else {
                mp3.Play(chanMA, false);
                btnStop.setTag("stop");
                btnStop.setImageResource(R.drawable.pause);
            }
        });


        //default:
        alert_box.setTitle(titel)
                .setMessage(text)
                .setIcon(R.drawable.play32)
                .setCancelable(false)
                //---------------------------------------------------------------
                .setNegativeButton(getString(R.string.strSchliessen), (dialog, which) -> {
                    //timertask stoppen------------------------
                    stopTimer();

                    // The stream is muted before it is moved, so the jump near the end is not
                    // heard.
                    mp3.setChanVolume(chanMA, 0);
                    // len is the channel length minus 50000 bytes. The muted stream is placed
                    // that far before its end and resumed, so it runs out by itself instead of
                    // being stopped here.
                    long len = BASS.BASS_ChannelGetLength(chanMA, BASS.BASS_POS_BYTE) - 50000;
                    //---
                    mp3.Play(chanMA, false);
                    // If the stream is shorter than 50000 bytes, len is negative and BASS rejects
                    // the position, which leaves the muted stream where it was.
                    BASS.BASS_ChannelSetPosition(chanMA, len, BASS.BASS_POS_BYTE);
                    //--------------------------------------------------------------
                    dialog.cancel();
                });
        //---------------------------------------------------------------
        AlertDialog alert = alert_box.create();
        alert.show();
        //---------------------------------------------------------------

        //timertask starten + Anzeige im Dialogfenster
        startTimer();
    }

    /**
     * Schedules a task on t that runs at once and then every 500 ms. Each run posts to the main
     * thread, where the views of the latest preview dialog are updated while chanMA is active.
     */
    public void startTimer() {
        mTimerTask = new TimerTask() {
            int Pos, Rest;

            @Override
            public void run() {
                handler.post(() -> {
                    // An inactive channel leaves the display unchanged, so the last values stay
                    // visible.
                    if (mp3.isChanActive(chanMA)) {
                        Pos = mp3.GetPos(chanMA);
                        // Remaining time is duration minus position; for a duration of 200 and a
                        // position of 75 the text is "-" followed by formatSeconds(125).
                        Rest = (mp3.GetDuration(chanMA)) - Pos;

                        txtPos.setText(mp3.formatSeconds(Pos));
                        String txtR = "-" + mp3.formatSeconds(Rest);
                        txtRest.setText(txtR);
                        //--------------------------------------------------------
                        barFortschritt.setProgress(mp3.GetPos(chanMA));
                    }
                });
            }
        };
        // schedule throws IllegalStateException once t has been cancelled, so previews after
        // onDestroy cannot start a timer.
        t.schedule(mTimerTask, 0, 500);
    }

    //------------------------
    public void stopTimer() {
        // Cancels only the current task. The Timer t itself stays alive until onDestroy.
        if (mTimerTask != null) mTimerTask.cancel();
    }


    /**
     * Offers adding files or a folder, with an optional subfolder checkbox, and maps the choice to
     * one of the three picker codes. Files is preselected, which disables the checkbox until the
     * folder option is chosen.
     */
    public void showDialogAddMP3(String titel, String text) {
        View dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_addmp3, null);

        AlertDialog.Builder alert_box = new AlertDialog.Builder(dialogContext);
        alert_box.setView(dialogView);

        //--------------------------------------------------------------
        RadioButton radioFile = dialogView.findViewById(R.id.radioFile);
        RadioButton option = dialogView.findViewById(R.id.radioOrdner);

        CheckBox box = dialogView.findViewById(R.id.chkUnterordner);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        // The switch goes by the child index in the radio group: the first child disables and
        // clears the checkbox, the second enables it clear.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            View radioButton = radioGroup.findViewById(checkedId);
            int index = radioGroup.indexOfChild(radioButton);

            // Index 0 is the file option and index 1 the folder option, so reordering the layout
            // changes this behavior.
            switch (index) {
                case 0: // first button
                    box.setChecked(false);
                    box.setEnabled(false);
                    break;
                case 1: // secondbutton
                    box.setChecked(false);
                    box.setEnabled(true);
                    break;
            }
        });

        //default:
        radioFile.setChecked(true);
        //--------------------------------------------------------------

        alert_box.setTitle(titel)
                .setMessage(text)
                .setIcon(R.drawable.add32)
                .setCancelable(false)
                //---------------------------------------------------------------
                .setPositiveButton(getString(R.string.strMP3hinzufuegen), (dialog, which) -> {

                    // Files use CODE_Dateien; folder without the box uses CODE_Ordner and folder
                    // with it CODE_Ordner_Unterordner.
                    if (radioFile.isChecked()) openFilePicker(CODE_Dateien);
                    else if (option.isChecked() && !box.isChecked()) openFilePicker(CODE_Ordner);
                    else if (option.isChecked() && box.isChecked())
                        openFilePicker(CODE_Ordner_Unterordner);

                })
                .setNegativeButton(getString(R.string.strAbbrechen), (dialog, which) -> dialog.cancel());
        //---------------------------------------------------------------
        AlertDialog alert = alert_box.create();
        alert.show();
        //---------------------------------------------------------------
    }


    /**
     * Shows a spinner on the main thread and lists the MP3 files of OrdnerPfad on a new thread,
     * recursive when isMitUnterordner is set. It then hands the list to
     * ProgressaddMP3fileToDBAsync, posted back to the main thread.
     */
    private void ProgressSucheMP3Async() {

        // One-element arrays let the lambdas assign the dialog reference, since captured locals
        // must be effectively final.
        final ProgressDialog[] pd = new ProgressDialog[1];

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            pd[0] = new ProgressDialog(ActivityMA.this);
            pd[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);

            pd[0].setTitle(getString(R.string.strMP3gesucht));
            pd[0].setMessage(getString(R.string.strBitteWarten) + "...");
            pd[0].setCancelable(false);

            String Ws = getString(R.string.strMP3gesucht);
            pd[0].setTitle(Ws + "...");
            pd[0].show();

            // A failed scan only prints the stack trace and leaves myFileList as it was.
            new Thread(() -> {

                try {
                    if (isMitUnterordner) {
                        myFileList = listFilesUtil.listFilesAndFilesSubDirectories(OrdnerPfad, "mp3", false);
                    } else {
                        myFileList = listFilesUtil.listFiles(OrdnerPfad, "mp3");
                        //-----------------------------------------------------
                    }
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }

                // The spinner is dismissed from the worker thread, just before the next step is
                // posted.
                pd[0].dismiss();

                // The next step is posted to the main looper, because it builds a new progress
                // dialog.
                handler.post(this::ProgressaddMP3fileToDBAsync);
            }).start();

        });
    }


    /**
     * Copies marked rows into list 1 on a worker thread. The row count is read on the main thread
     * first. Each row index first checks the list size and stops at three, then inserts path,
     * duration, artist, title and index, or counts a duplicate. The result dialog reports added
     * and skipped counts, or the limit message when the loop stopped.
     */
    private void ExportToPL1Async() {

        final ProgressDialog[] pd = new ProgressDialog[1];

        // wl[0] counts inserted rows and wl[1] skipped duplicates; they are arrays so the thread
        // can change them.
        final int[] wl = {0, 0};
        final int[] ld = new int[1];
        final boolean[] notfree = {false};

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // ld keeps the count read on the main thread for the loop to use.
            ld[0] = lv1.getCount();

            pd[0] = new ProgressDialog(ActivityMA.this);
            pd[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);

            pd[0].setMessage(getString(R.string.strBitteWarten) + "...");
            pd[0].setCancelable(false);

            String Ws = getString(R.string.strExportToPL1);
            pd[0].setTitle(Ws + "...");
            pd[0].show();

            new Thread(() -> {

                database1.open();
                database2.open();

                if (ld[0] > 0) {

                    for (int i = 0; i < ld[0]; i++) {
                        try {
                            // The size check runs for every index, marked or not, so the loop
                            // stops as soon as list 1 has three rows. Example: with one row stored
                            // and three marked rows, two are inserted and the check at the next
                            // index stops the loop, so the limit message replaces the counts.
                            if (database1.DBcount() >= 3) {
                                notfree[0] = true;
                                break;
                            } else if (myArray[i][13].equals("markiert")) {
                                // With the skip flag set, a path already present counts as a
                                // duplicate and is not inserted.
                                if (doppelteVermeiden && (schonVorhanden(myArray[i][3], 1))) {
                                    wl[1]++;
                                } else {
                                    wl[0]++;
                                    //-----------------------------------------------
                                    database1.insertMP3(myArray[i][3], myArray[i][4], myArray[i][7], myArray[i][8], i);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace(System.out);
                        }
                    }
                }

                database1.close();
                database2.close();
                // Global is told that entries came from the archive before the result dialog is
                // shown.
                VarGlobal.setkommVonMA(true);

                pd[0].dismiss();
                // The result dialog is built on the main thread through the handler.
                handler.post(() -> {
                    if (notfree[0]) {

                        String strM = "<font color=" + "#F78181" + ">" + getString(R.string.strNotFreeMessage3) + "</font>" + "<br><br>" + getString(R.string.strNotFreeMessageGooglePlay);
                        showDialogNotFree(strM);

                    } else {
                        String ws = getString(R.string.strTiteladdedPl1) + "\n\n"
                                + getString(R.string.strHinzugefuegt) + ": " + wl[0] + "\n"
                                + getString(R.string.strDoppelt) + ": " + wl[1];
                        showDialogM(ws);
                    }
                });
            }).start();
        });
    }


    /**
     * Same flow as ExportToPL1Async, but the size check and the inserts use list 2.
     */
    private void ExportToPL2Async() {

        final ProgressDialog[] pd = new ProgressDialog[1];

        final int[] wl = {0, 0};
        final int[] ld = new int[1];
        final boolean[] notfree = {false};

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            ld[0] = lv1.getCount();

            pd[0] = new ProgressDialog(ActivityMA.this);
            pd[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);

            pd[0].setMessage(getString(R.string.strBitteWarten) + "...");
            pd[0].setCancelable(false);

            String Ws = getString(R.string.strExportToPL2);
            pd[0].setTitle(Ws + "...");
            pd[0].show();

            new Thread(() -> {

                database1.open();
                database2.open();

                if (ld[0] > 0) {
                    for (int i = 0; i < ld[0]; i++) {
                        try {
                            // The three-row check is made against list 2 only, before each row
                            // index.
                            if (database2.DBcount() >= 3) {
                                notfree[0] = true;
                                break;
                            } else if (myArray[i][13].equals("markiert")) {
                                // Duplicate checking uses mode 1 here as well, which checks list 1
                                // first and then list 2.
                                if (doppelteVermeiden && (schonVorhanden(myArray[i][3], 1))) {
                                    wl[1]++;
                                } else {
                                    wl[0]++;
                                    //-----------------------------------------------
                                    database2.insertMP3(myArray[i][3], myArray[i][4], myArray[i][7], myArray[i][8], i);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace(System.out);
                        }
                    }
                }

                database1.close();
                database2.close();
                VarGlobal.setkommVonMA(true);

                pd[0].dismiss();
                handler.post(() -> {
                    if (notfree[0]) {
                        String strM = "<font color=" + "#F78181" + ">" + getString(R.string.strNotFreeMessage3) + "</font>" + "<br><br>" + getString(R.string.strNotFreeMessageGooglePlay);
                        showDialogNotFree(strM);
                    } else {
                        String ws = getString(R.string.strTiteladdedPl2) + "\n\n"
                                + getString(R.string.strHinzugefuegt) + ": " + wl[0] + "\n"
                                + getString(R.string.strDoppelt) + ": " + wl[1];
                        showDialogM(ws);
                    }
                });
            }).start();
        });
    }


    /**
     * Spreads marked rows over both lists in turn on a worker thread, starting with list 1, with
     * the same counters, limit and result dialog as the single-list exports.
     */
    private void ExportToPL12Async() {

        final ProgressDialog[] pd = new ProgressDialog[1];

        final int[] wl = {0, 0};
        final int[] ld = new int[1];
        final boolean[] notfree = {false};

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            ld[0] = lv1.getCount();

            pd[0] = new ProgressDialog(ActivityMA.this);
            pd[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);

            pd[0].setMessage(getString(R.string.strBitteWarten) + "...");
            pd[0].setCancelable(false);

            String Ws = getString(R.string.strExportToPL1u2);
            pd[0].setTitle(Ws + "...");
            pd[0].show();

            new Thread(() -> {

                // markierte Titel abwechselnd in Liste 1 und Liste 2
                int x = 1;
                // Both lists are opened because the limit check and the inserts use both.
                database1.open();
                database2.open();

                if (ld[0] > 0) {

                    for (int i = 0; i < ld[0]; i++) {
                        // The loop stops when either list has three rows, checked before each
                        // index.
                        if (database1.DBcount() >= 3 || database2.DBcount() >= 3) {
                            notfree[0] = true;
                            break;
                        }
                        try {
                            if (myArray[i][13].equals("markiert")) {
                                // x switches after every marked row, even one skipped as
                                // duplicate. Example: marked rows a, b, c go to list 1, list 2 and
                                // list 1.
                                if (x == 1) {
                                    if (doppelteVermeiden && (schonVorhanden(myArray[i][3], 12))) {
                                        wl[1]++;
                                    } else {
                                        wl[0]++;
                                        //------------------------------------------------------
                                        database1.insertMP3(myArray[i][3], myArray[i][4], myArray[i][7], myArray[i][8], i);
                                    }
                                    // x changes only inside the marked branch, so unmarked rows do
                                    // not affect the alternation.
                                    x = 2;
                                } else {
                                    if (doppelteVermeiden && (schonVorhanden(myArray[i][3], 12))) {
                                        wl[1]++;
                                    } else {
                                        wl[0]++;
                                        //------------------------------------------------------
                                        database2.insertMP3(myArray[i][3], myArray[i][4], myArray[i][7], myArray[i][8], i);
                                    }
                                    x = 1;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace(System.out);
                        }

                    }
                }

                VarGlobal.setkommVonMA(true);
                database1.close();
                database2.close();

                pd[0].dismiss();
                handler.post(() -> {
                    if (notfree[0]) {
                        String strM = "<font color=" + "#F78181" + ">" + getString(R.string.strNotFreeMessage3) + "</font>" + "<br><br>" + getString(R.string.strNotFreeMessageGooglePlay);
                        showDialogNotFree(strM);
                    } else {
                        String ws = getString(R.string.strTiteladdPl1u2) + "\n\n"
                                + getString(R.string.strHinzugefuegt) + ": " + wl[0] + "\n"
                                + getString(R.string.strDoppelt) + ": " + wl[1];
                        showDialogM(ws);
                    }
                });
            }).start();
        });
    }


    /**
     * Inserts each path of myFileList with a horizontal progress bar that has a cancel button. The
     * worker stops when cancelled or when the archive reaches six rows. It then reloads the full
     * list, shows the add summary, restores the browse items and, at the limit, adds the not-free
     * dialog.
     */
    private void ProgressaddMP3fileToDBAsync() {

        final ProgressDialog[] pd = new ProgressDialog[1];

        // Neuer Handler um Runnables auszuführen...
        final boolean[] ds = {false};
        final boolean[] notfree = {false};

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            pd[0] = new ProgressDialog(ActivityMA.this);
            pd[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            pd[0].setTitle(getString(R.string.strMP3DateienEinlesen));
            pd[0].setMessage(getString(R.string.strBitteWarten) + "...");

            pd[0].setCancelable(false);
            // Cancel only sets a flag; the file being read finishes and the loop stops at its next
            // check.
            pd[0].setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.strAbbrechen), (dialog, which) -> ds[0] = true);

            // The bar's maximum is the number of scanned files, and progress is the count of paths
            // handled so far.
            pd[0].setMax(myFileList.size());
            //-----------------------------------------------------
            String Ws = getString(R.string.strUpdateDBgestartet);
            pd[0].setTitle(Ws + "...");
            pd[0].show();
            //-----------------------------------------------------

            new Thread(() -> {

                try {
                    //DB------------------------------------------------------
                    database.open();

                    int j = 0;
                    while (j < myFileList.size()) {
                        // The cancel flag is tested first, so a cancel wins over the limit
                        // message.
                        if (ds[0]) break;
                        // The limit check is made before each file, just as in the multi-file
                        // branch of onActivityResult.
                        if (database.DBcount() >= 6) {
                            notfree[0] = true;
                            break;
                        }

                        //-----------------------------------------------
                        String Pfad = myFileList.get(j);
                        addMP3fileToDB(Pfad);

                        j = j + 1;
                        pd[0].setProgress(j);

                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace(System.out);
                        }
                    }

                    database.close();
                    //---------------------------------------------------------------------------

                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }

                // The dialog is dismissed from the worker, and the refresh runs later on the main
                // thread.
                pd[0].dismiss();
                //listrefressh------------------------------------------------------
                handler.post(() -> {
                    //---------------------------------------------------------------------------
                    DBtoList(false);
                    //---------------------------------------------------------------------------
                    Auswertung();
                    //---------------------------------------------------------------------------
                    itemDeleteAll.setVisible(true);
                    itemSearch.setVisible(true);
                    itemSortierung.setVisible(true);
                    itemPruefung.setVisible(true);
                    //---------------------------------------------------------------------------
                    itemFavoritNo.setVisible(true);
                    itemFavoritYes.setVisible(false);
                    showNurFavoriten = false;

                    // The limit message is shown after the summary dialog, so it appears on top.
                    if (notfree[0]) {
                        String strM = "<font color=" + "#F78181" + ">" + getString(R.string.strNotFreeMessage1) + "</font>" + "<br><br>" + getString(R.string.strNotFreeMessageGooglePlay);
                        showDialogNotFree(strM);
                    }
                });
            }).start();
        });
    }


    /**
     * Tries to open a stream for each shown row and deletes rows whose file cannot be opened,
     * counting them. The worker can be cancelled between rows. With no failures an info dialog
     * appears; otherwise the list is reloaded with the current filter and the count is reported.
     */
    private void MAPruefenAsync() {

        final ProgressDialog[] pd = new ProgressDialog[1];

        // Neuer Handler um Runnables auszuführen...
        final boolean[] ds = {false};
        final int[] iFehler = {0};
        final int[] do1 = new int[1];

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // The row count is read on the main thread and sets both the loop end and the bar
            // maximum.
            do1[0] = lv1.getCount();
            //---------------------------------------------------------------------------
            pd[0] = new ProgressDialog(ActivityMA.this);
            pd[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Anzeigestil als horizontale Leiste

            pd[0].setTitle(getString(R.string.strMAwirdGeprueft));
            pd[0].setMessage(getString(R.string.strBitteWarten) + "...");

            pd[0].setCancelable(false);
            pd[0].setMax(do1[0]);
            pd[0].setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.strAbbrechen), (dialog, which) -> ds[0] = true);

            pd[0].show();

            new Thread(() -> {

                try {
                    //DB------------------------------------------------------
                    database.open();

                    int j = 0;
                    // Rows are checked by position in myArray, which is not reloaded during the
                    // loop, so deletions do not shift later rows.
                    while (j < do1[0]) {
                        if (ds[0]) break;

                        //------------------------------------
                        chanPR = mp3.StreamCreate(chanPR, myArray[j][3]);

                        // A zero handle from StreamCreate means the path failed to open, and that
                        // row is deleted by its id.
                        if (chanPR == 0) {
                            database.deleteMP3(Integer.parseInt(myArray[j][0]));
                            iFehler[0] = iFehler[0] + 1;
                        }

                        //-----------------------------------------------
                        j = j + 1;
                        pd[0].setProgress(j);

                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace(System.out);
                        }
                    }

                    database.close();
                    //---------------------------------------------------------------------------

                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }

                pd[0].dismiss();
                //listrefressh------------------------------------------------------
                handler.post(() -> {
                    // Without failures the list is left as it was; reloading is only needed after
                    // deletions.
                    if (iFehler[0] == 0) {
                        showDialogErgebnisY(this.getResources().getString(R.string.strKeineFehlerInMAgefunden));

                    } else {
                        DBtoList(showNurFavoriten);
                        //---------------------------------------------------------------------------
                        String sM = this.getResources().getString(R.string.strFehlerInMAgefunden);
                        showDialogErgebnisN(iFehler[0] + " " + sM);
                    }
                });
            }).start();
        });

    }

    /**
     * Information dialog with one close button, used for the add summary and a clean check.
     */
    private void showDialogErgebnisY(String msg) {
        //---------------------------------------------------------------
        AlertDialog.Builder dialog = new AlertDialog.Builder(dialogContext);
        dialog.setTitle(R.string.strInfoX)
                .setIcon(R.drawable.info32)
                .setMessage(msg)
                .setNegativeButton(R.string.strSchliessen, (dialogInterface, i) -> dialogInterface.cancel());
        //---------------------------------------------------------------
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }


    /**
     * Warning dialog with one close button, used to report rows removed by the archive check.
     */
    private void showDialogErgebnisN(String msg) {
        //---------------------------------------------------------------
        AlertDialog.Builder dialog = new AlertDialog.Builder(dialogContext);
        dialog.setTitle(R.string.strAchtung)
                .setIcon(R.drawable.remove32)
                .setMessage(msg)
                .setNegativeButton(R.string.strSchliessen, (dialogInterface, i) -> dialogInterface.cancel());
        //---------------------------------------------------------------
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }


    /**
     * Tells whether a path is already in either target list. Modes 1, 2 and 12 differ only in
     * which list is searched first, and a hit in either returns true. Any other mode returns
     * false. A failing query shows a toast and returns true, so the caller skips that row as a
     * duplicate.
     */
    public boolean schonVorhanden(String fp, int Funktion) {
        try {
            // As in addMP3fileToDB, apostrophes are replaced by "%" before the path reaches the
            // query.
            String fn = fp.replaceAll("'", "%");

            // Mode 1 looks in list 1, then list 2.
            if (Funktion == 1) {

                cursor = database1.getSucheFilePfad(fn);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();

                cursor = database2.getSucheFilePfad(fn);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            // Mode 2 looks in list 2, then list 1.
            if (Funktion == 2) {

                cursor = database2.getSucheFilePfad(fn);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();

                cursor = database1.getSucheFilePfad(fn);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            // Mode 12 uses the same order as mode 2.
            if (Funktion == 12) {

                cursor = database2.getSucheFilePfad(fn);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();

                cursor = database1.getSucheFilePfad(fn);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            // Reached for a path found in neither list, or for a mode other than 1, 2 or 12.
            return false;
        } catch (Exception ex) {
            // The exports call this from worker threads, and the toast is shown from that thread.
            Toast.makeText(ctx, ex.toString(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace(System.out);
            return true;
        }
    }


    //------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling t ends all scheduled display updates, so none run after the activity is gone;
        // the detail path in Global is then cleared.
        t.cancel();
        VarGlobal.setid3DetailPath("");
    }

    //------------------------------------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
    }

    //------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
    }

    //------------------------------------------------------------------------------
}
