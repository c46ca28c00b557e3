/*
 * Runs a two-deck MP3 player screen. Each deck's playlist lives in its own database table, is
 * copied into a string array that feeds a drag-sortable list, and is played through a BASS stream
 * handle. Three timers post work to the main thread: one draws the VU meters, one updates the
 * position text and progress bars, and one crossfades automatically by starting the other deck's
 * next marked title a set time before the current one ends. Settings, equalizer gains and saved
 * playlists share one private preferences file. Lists are rebuilt from the databases after
 * shuffling, clearing, loading a playlist or returning from the music selection screen, and each
 * rebuild resets every row's selection and play markers.
 */
package de.th.mp3_djfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.un4seen.bass.BASS;

import hotchemi.android.rate.AppRate;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Deck state is kept in fields shared by the UI callbacks and the timer runnables. The timers hand
 * their work to runOnUiThread, so those runnables read and write these fields on the main thread.
 * LoadWL is the exception: it runs on a worker thread and writes through database1 and database2.
 */
public class MainActivity extends AppCompatActivity {

    Context ctx;
    /**
     * Each adapter is opened and closed around every use in this class. DBtoList1 and DBtoList2
     * read them ordered by Sortierschluessel, whose values are the last argument given to
     * insertMP3.
     */
    DBAdapterWL1 database1;
    DBAdapterWL2 database2;
    /**
     * DBtoList1 and DBtoList2 share this cursor, and each closes it before returning when no
     * exception occurs.
     */
    Cursor cursor;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Obtained with the same getPreferences call as prefs, so both fields address one preferences
     * file. Playlist entries are told apart from setting keys only because their key contains
     * ".wil".
     */
    SharedPreferences prefsWL;

    Animation animFadein;
    /**
     * This is the application object, cast. It carries the cover path, the last playlist name, the
     * tablet flag and the flag read in onResume between screens.
     */
    Global VarGlobal;
    MP3 mp3;
    DragSortListView lv1, lv2;
    ListView lv3;
    ArrayAdapterWL1 adapter1;
    ArrayAdapterWL2 adapter2;

    ImageView imgCover;
    ImageButton btnInfo;
    ImageButton btnMenu;
    ImageButton btnMenu1, btnMenu2;
    ImageButton btnStop1, btnStop2, btnPlay1, btnPlay2;
    RelativeLayout LayMitte;
    TableLayout tblBooster;
    Button button;
    ToggleButton tglAutoMix, tglBooster;

    SeekBar seekVolume;
    SeekBar barFortschritt1;
    SeekBar barFortschritt2;
    ProgressBar VUleft1, VUright1;
    ProgressBar VUleft2, VUright2;
    TextView txtPos1, txtPos2;
    TextView txtRest1, txtRest2;
    TextView txtTitle1, txtArtist1;
    TextView txtTitle2, txtArtist2;
    TextView txtVolume;
    /**
     * The on-screen equalizer sliders store each band gain as progress minus 4. Slider progress 10
     * therefore means gain 6, and progress 0 means gain -4.
     */
    VerticalSeekBar seek80, seek320, seek1000, seek8000, seek16000;
    TextView txt80, txt320, txt1000, txt8000, txt16000;

    Context dialogContext;
    /**
     * The VU, position and mix timers are scheduled in onCreate and cancelled in onDestroy.
     */
    Timer timerVUmeter, timerFOmeter, timerMixer;

    /**
     * These are BASS stream handles, and 0 stands for a stream that could not be created, which
     * Play1 and Play2 check. chanTest is a scratch handle that findNextTitel and showDialogInfoWL
     * overwrite only to test whether a file opens.
     */
    int chanWL1, chanWL2, chanTest;
    /**
     * A deck's paused flag is set only by pausing with its play button and is cleared by any new
     * start or stop. While it is set, Play1 or Play2 resume the existing stream instead of opening
     * a row, and the timers keep showing that deck's meters and position. isPermissions follows
     * the last permission check.
     */
    boolean isChanWL1Paused, isChanWL2Paused, isPermissions = false;
    /**
     * Each deck row has eight columns: 0 and 5 are copied from the cursor, 1 is the file path, 2
     * is the duration text summed by showDialogInfoWL, 3 is the artist, 4 is the title, 6 is the
     * selection mark "markiert" or "nix", and 7 is the play marker "play" or "nix". myArray3 rows
     * hold a saved playlist key, its count header and its timestamp.
     */
    String[][] myArray1, myArray2, myArray3;
    /**
     * The scroll listeners update these values. Setting a new adapter scrolls a list back to the
     * top, so callers pass the saved value to setSelection afterwards.
     */
    int FirstVisibleItem1, FirstVisibleItem2;
    /**
     * Index of the row most recently given the "play" marker on each deck, kept so that the marker
     * can be cleared later.
     */
    int itemPos1, itemPos2;
    /**
     * Volume is a percentage from 0 to 100. FadStart is the remaining time at which automix hands
     * over. FadIn and FadOut are passed to mp3.FadeIn and mp3.FadeOut; the settings dialog labels
     * all three in seconds.
     */
    int Volume, FadStart, FadIn, FadOut;
    /**
     * Band gains are the slider progress minus 4. They are read by boosterOn and saved by
     * saveVariable.
     */
    int Gain80, Gain320, Gain1000, Gain8000, Gain16000;
    /**
     * boosterOn stores five effect handles per deck here, one per band, and boosterOff removes
     * them again using these handles.
     */
    int[] fx1 = new int[5];
    int[] fx2 = new int[5];
    boolean isAutoMix = false;
    boolean isBooster = false;
    /**
     * Each use of the select menu item on a deck flips that deck's flag: when it is false all rows
     * get marked, when it is true all marks are cleared.
     */
    boolean isMarkiertWL1 = false;
    boolean isMarkiertWL2 = false;
    String PlaylistName;
    /**
     * onCreate sets this at its very end, and the first onStart clears it, so the empty-list check
     * in onStart runs once per creation.
     */
    boolean isStarted = false;

    /**
     * Separators of the saved playlist string: delAll splits the header, the timestamp and the two
     * lists, delWL splits entries, and delWLi splits the fields within an entry. String.split
     * reads them as regular expressions, and none of their characters has a special meaning there.
     */
    String delAll = "#%";
    String delWL = "#§";
    String delWLi = "#&";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Returns exactly one permission, chosen by SDK level: audio media access on Android 13 and
     * later, read storage on Android 11 and 12, and write storage below Android 11.
     */
    public static String[] getPermissionsString() {
        String[] strings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            strings = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            strings = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            strings = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return strings;
    }

    /*
     * check user has permision to access external storage like SD-Card
     */
    private boolean checkPermissions(boolean ShowDialog) {
        // Collects the permissions not yet granted. With ShowDialog false the method only reports,
        // which lets onRequestPermissionsResult check again without opening another request.
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : MainActivity.getPermissionsString()) {
            result = ActivityCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        // Returns false whenever anything is missing, even when a request dialog was just opened;
        // the user's answer arrives later in onRequestPermissionsResult.
        if (!listPermissionsNeeded.isEmpty()) {
            if (ShowDialog) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), MULTIPLE_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    /*
     * Reaction to the user's choice
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                // Only the first result is inspected, and then checkPermissions(false) checks the
                // whole list again. txtVolume turns red while access is missing. If the user
                // denies, neither branch runs and the colour set in onStart stays.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermissions(false)) {
                        isPermissions = true;
                        txtVolume.setTextColor(getResources().getColor(R.color.colText));
                    } else {
                        isPermissions = false;
                        txtVolume.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*===========================================================================
    =                                Oncreate ()                                =
    ===========================================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration mConfig = getResources().getConfiguration();
        // Screens narrower than 600 dp run full screen without a title. The window feature has to
        // be requested before setContentView is called.
        if (mConfig.smallestScreenWidthDp < 600) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);

        ctx = getApplicationContext();
        // Keeps the display on while this activity's window is showing, so playback control stays
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Edge-to-edge layout is applied only from SDK level 36 on.
        if (Build.VERSION.SDK_INT >= 36) {
            ActivityLayouts.applyEdgeToEdge(this, R.id.lay_activity_main);
        }

        //--- BASS
        if (!BASS.BASS_Init(-1, 44100, 0)) {
            // BASS_Init is called with device -1, the default output, at 44100 Hz. If it fails,
            // onCreate returns right after the toast, so none of the views, lists or timers below
            // get set up.
            Toast.makeText(ctx, getString(R.string.strMP3initialize), Toast.LENGTH_LONG).show();
            return;
        }
        // Makes BASS hand floating-point sample data to DSP and effects, which the parametric EQ
        // bands of boosterOn work on.
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_FLOATDSP, 1);

        mp3 = new MP3();
        VarGlobal = (Global) getApplicationContext();
        // prefs and prefsWL come from the same call, so settings and saved playlists live in one
        // file.
        prefs = getPreferences(MODE_PRIVATE);
        prefsWL = getPreferences(MODE_PRIVATE);

        animFadein = AnimationUtils.loadAnimation(this, R.anim.bounce);
        dialogContext = this;
        // getVariable must run after VarGlobal and prefs are assigned and before Volume and
        // isAutoMix are read further down.
        getVariable();

        // ----------------   DB
        VarGlobal.setid3CoverPath("");
        database1 = new DBAdapterWL1(this);
        database2 = new DBAdapterWL2(this);

        //----  WL Audio
        VUleft1 = findViewById(R.id.VUleft1);
        VUright1 = findViewById(R.id.VUright1);
        VUleft2 = findViewById(R.id.VUleft2);
        VUright2 = findViewById(R.id.VUright2);

        barFortschritt1 = findViewById(R.id.barFortschritt1);
        // The listener keeps the last progress value. Touching the thumb pauses deck 1; releasing
        // it seeks to that value and resumes unless the user had paused with the play button. For
        // example, a release at 95 calls SetPos(chanWL1, 95). Timer_FO does not move the bar while
        // it is pressed.
        barFortschritt1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                                       int progress = 0;

                                                       @Override
                                                       public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                                           progress = progresValue;
                                                       }

                                                       @Override
                                                       public void onStartTrackingTouch(SeekBar seekBar) {
                                                           mp3.Pause(chanWL1);
                                                       }

                                                       @Override
                                                       public void onStopTrackingTouch(SeekBar seekBar) {
                                                           mp3.SetPos(chanWL1, progress);
                                                           if (!isChanWL1Paused) mp3.Play(chanWL1, false);
                                                       }
                                                   }
        );
        // Deck 2's bar seeks the same way on chanWL2 and honours isChanWL2Paused.
        barFortschritt2 = findViewById(R.id.barFortschritt2);
        barFortschritt2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                                       int progress = 0;

                                                       @Override
                                                       public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                                           progress = progresValue;
                                                       }

                                                       @Override
                                                       public void onStartTrackingTouch(SeekBar seekBar) {
                                                           mp3.Pause(chanWL2);
                                                       }

                                                       @Override
                                                       public void onStopTrackingTouch(SeekBar seekBar) {
                                                           mp3.SetPos(chanWL2, progress);
                                                           if (!isChanWL2Paused) mp3.Play(chanWL2, false);
                                                       }
                                                   }
        );

        //--- verticaler SeekBars
        seek80 = findViewById(R.id.seek80);
        seek320 = findViewById(R.id.seek320);
        seek1000 = findViewById(R.id.seek1000);
        seek8000 = findViewById(R.id.seek8000);
        seek16000 = findViewById(R.id.seek16000);

        // Each band slider stores its progress minus 4 and shows the result, so progress 10 gives
        // Gain80 = 6. A new gain takes effect the next time boosterOn runs, and onDestroy saves
        // it.
        seek80.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain80 = (progresValue - 4);
                txt80.setText("" + Gain80);
            }
        });
        seek320.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain320 = (progresValue - 4);
                txt320.setText("" + Gain320);
            }
        });
        seek1000.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain1000 = (progresValue - 4);
                txt1000.setText("" + Gain1000);
            }
        });
        seek8000.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain8000 = (progresValue - 4);
                txt8000.setText("" + Gain8000);
            }
        });
        seek16000.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain16000 = (progresValue - 4);
                txt16000.setText("" + Gain16000);
            }
        });

        //--- normale
        VarGlobal.setisTablet(mConfig.smallestScreenWidthDp >= 600);    // Tablets
        // Placeholder labels that stay until Play1 or Play2 write the row's artist and title here.
        txtArtist1 = findViewById(R.id.artist1);
        txtArtist1.setText("Artist");
        txtArtist2 = findViewById(R.id.artist2);
        txtArtist2.setText("Artist");
        txtTitle1 = findViewById(R.id.title1);
        txtTitle1.setText("Title");
        txtTitle2 = findViewById(R.id.title2);
        txtTitle2.setText("Title");
        txtPos1 = findViewById(R.id.txtPos1);
        txtPos2 = findViewById(R.id.txtPos2);
        txtRest1 = findViewById(R.id.txtRest1);
        txtRest2 = findViewById(R.id.txtRest2);

        txt80 = findViewById(R.id.txt80);
        txt320 = findViewById(R.id.txt320);
        txt1000 = findViewById(R.id.txt1000);
        txt16000 = findViewById(R.id.txt16000);
        txt8000 = findViewById(R.id.txt8000);

        btnPlay1 = findViewById(R.id.btnPlay1);
        btnPlay2 = findViewById(R.id.btnPlay2);
        btnStop1 = findViewById(R.id.btnStop1);
        btnStop2 = findViewById(R.id.btnStop2);

        btnInfo = findViewById(R.id.btnInfo);
        // Opens the info screen with the application context.
        btnInfo.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), ActivityInfo.class)));

        btnMenu = findViewById(R.id.btnMenu);
        // Each click builds a new popup, forces its icons through reflection, and routes the
        // chosen item by its id. Every branch returns true, so the click always counts as handled.
        btnMenu.setOnClickListener(v -> {
            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(MainActivity.this, btnMenu);
            setForceShowIcon(popup);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.action_open_wl) {
                    showDialogOpenWL();
                    return true;
                } else if (id == R.id.action_save_wl) {
                    // Saving needs at least one row on either deck; otherwise the item does
                    // nothing.
                    if (lv1.getCount() < 1 && lv2.getCount() < 1) return true;
                    showDialogSaveWL();
                    return true;
                } else if (id == R.id.action_settings) {
                    showDialogSettings();
                    return true;
                } else if (id == R.id.action_datenschutz) {
                    startActivity(new Intent(getApplicationContext(), ActivityDatenschutz.class));
                    return true;
                }
                return true;
            });
            popup.show(); //showing popup menu
        });

        btnMenu1 = findViewById(R.id.btnMenu1);
        // The deck 1 menu offers details, clear all, shuffle and select all, and each of these
        // does nothing when the list is empty.
        btnMenu1.setOnClickListener(v -> {
            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(MainActivity.this, btnMenu1);
            setForceShowIcon(popup);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.menu_wl1, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.action_DetailWL1) {
                    if (lv1.getCount() < 1) return true;
                    showDialogInfoWL("1");
                    return true;
                } else if (id == R.id.action_deleteWL1) {
                    if (lv1.getCount() < 1) return true;
                    showDialogDelAll("1");
                    return true;
                } else if (id == R.id.action_mischeWL1) {
                    if (lv1.getCount() < 1) return true;
                    // Shuffling rewrites the table: all rows are deleted and inserted again with a
                    // random sort key, then DBtoList1 reads them back ordered by that key.
                    // Reloading resets every mark to "markiert" and every play marker to "nix",
                    // even though the current stream keeps playing.
                    database1.open();
                    if (lv1.getCount() > 0) {
                        database1.deleteAll();
                        for (int i = 0; i < lv1.getCount(); i++) {
                            // The sort key ranges from 1 to 2000: for example, Math.random() =
                            // 0.4567 gives (int) 913.4 + 1 = 914. Two rows can draw the same key,
                            // and the database decides their order.
                            int zufall = (int) (Math.random() * 2000) + 1;
                            try {
                                // Only columns 1 to 4 are passed back into the table. A row that
                                // fails to insert is printed and skipped.
                                database1.insertMP3(myArray1[i][1], myArray1[i][2], myArray1[i][3], myArray1[i][4], zufall);
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                            }
                        }
                    }
                    database1.close();
                    DBtoList1();
                    Toast.makeText(ctx, "Playlist 1 gemischt", Toast.LENGTH_SHORT).show();
                    return true;
                } else if (id == R.id.action_selectWL1) {
                    if (lv1.getCount() < 1) return true;
                    // After a load every row is already marked while isMarkiertWL1 is false, so
                    // the first use leaves the rows marked and the second use clears them all.
                    // Both branches also reset the play markers, and a new adapter redraws the
                    // rows.
                    if (!isMarkiertWL1) {
                        isMarkiertWL1 = true;
                        for (int i = 0; i < lv1.getCount(); i++) {
                            try {
                                myArray1[i][6] = "markiert";
                                myArray1[i][7] = "nix";
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                            }
                        }
                    } else {
                        isMarkiertWL1 = false;
                        for (int i = 0; i < lv1.getCount(); i++) {
                            try {
                                myArray1[i][6] = "nix";
                                myArray1[i][7] = "nix";
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                            }
                        }
                    }
                    lv1.setAdapter(new ArrayAdapterWL1(this, myArray1));
                    return true;
                }
                return true;
            });
            popup.show(); //showing popup menu
        });

        btnMenu2 = findViewById(R.id.btnMenu2);
        // Mirrors the deck 1 menu with database2, myArray2, lv2 and isMarkiertWL2.
        btnMenu2.setOnClickListener(v -> {
            //Creating the instance of PopupMenu
            PopupMenu popup = new PopupMenu(MainActivity.this, btnMenu2);
            setForceShowIcon(popup);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.menu_wl2, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.action_DetailWL2) {
                    if (lv2.getCount() < 1) return true;
                    showDialogInfoWL("2");
                    return true;
                } else if (id == R.id.action_deleteWL2) {
                    if (lv2.getCount() < 1) return true;
                    showDialogDelAll("2");
                    return true;
                } else if (id == R.id.action_mischeWL2) {
                    if (lv2.getCount() < 1) return true;
                    database2.open();
                    if (lv2.getCount() > 0) {
                        database2.deleteAll();
                        for (int i = 0; i < lv2.getCount(); i++) {
                            int zufall = (int) (Math.random() * 2000) + 1;
                            try {
                                database2.insertMP3(myArray2[i][1], myArray2[i][2], myArray2[i][3], myArray2[i][4], zufall);
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                            }
                        }
                    }
                    database2.close();
                    DBtoList2();
                    Toast.makeText(ctx, "Playlist 2 gemischt", Toast.LENGTH_SHORT).show();
                    return true;
                } else if (id == R.id.action_selectWL2) {
                    if (lv2.getCount() < 1) return true;
                    if (!isMarkiertWL2) {
                        isMarkiertWL2 = true;
                        for (int i = 0; i < lv2.getCount(); i++) {
                            try {
                                myArray2[i][6] = "markiert";
                                myArray2[i][7] = "nix";
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                            }
                        }
                    } else {
                        isMarkiertWL2 = false;
                        for (int i = 0; i < lv2.getCount(); i++) {
                            try {
                                myArray2[i][6] = "nix";
                                myArray2[i][7] = "nix";
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                            }
                        }
                    }
                    lv2.setAdapter(new ArrayAdapterWL2(this, myArray2));
                    return true;
                }
                return true;
            });
            popup.show(); //showing popup menu
        });

        txtVolume = findViewById(R.id.txtVolume);

        imgCover = findViewById(R.id.imgCover);
        // A tap on the cover opens the cover screen.
        imgCover.setOnClickListener(v -> startActivity(new Intent(this, ActivityCover.class)));

        LayMitte = findViewById(R.id.mitte);
        tblBooster = findViewById(R.id.tblBooster);
        seekVolume = findViewById(R.id.seekVolume);
        // The range is 0 to 100 percent, mapped to BASS's global volume from 0 to 1, so 75 becomes
        // 0.75. It is applied here once from the saved value.
        seekVolume.setMax(100);
        seekVolume.setProgress(Volume);
        BASS.BASS_SetVolume(Volume / 100f);
        txtVolume.setText("Volume: " + seekVolume.getProgress() + "%");
        // The label follows the thumb, but the output volume and the saved Volume field change
        // only when the thumb is released.
        seekVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                                  int progress = 0;

                                                  @Override
                                                  public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                                      progress = progresValue;
                                                      txtVolume.setText("Volume: " + progress + "%");
                                                  }

                                                  @Override
                                                  public void onStartTrackingTouch(SeekBar seekBar) {
                                                  }

                                                  @Override
                                                  public void onStopTrackingTouch(SeekBar seekBar) {
                                                      BASS.BASS_SetVolume(progress / 100f);
                                                      Volume = progress;
                                                  }
                                              }
        );

        button = findViewById(R.id.button);
        // Opens the music selection screen with the flag cleared, so onResume then applies the
        // tablet layout instead of reloading.
        button.setOnClickListener(view -> {
            VarGlobal.setkommVonMA(false);
            startActivity(new Intent(this, ActivityMA.class));
        });

        // The tag records what the button will do next, "play" or "pause", and always matches the
        // icon set beside it.
        btnPlay1.setTag("play");
        isChanWL1Paused = false;
        // findNextTitel(1) first decides whether deck 1 has any marked, playable row, and it is
        // evaluated again to get the row to play. With tag "play" the click starts the row or
        // resumes a pause through Play1. With tag "pause" it pauses the stream and sets the flag,
        // so the next Play1 resumes instead of opening a row. If no row qualifies, a toast appears
        // and even pausing is refused.
        btnPlay1.setOnClickListener(view -> {
            if (findNextTitel(1) >= 0) {
                if (btnPlay1.getTag().equals("play")) {
                    Play1(findNextTitel(1));
                    isChanWL1Paused = false;
                    btnPlay1.setImageResource(R.drawable.pause32);
                    btnPlay1.setTag("pause");
                } else {
                    mp3.Pause(chanWL1);
                    isChanWL1Paused = true;
                    btnPlay1.setImageResource(R.drawable.play32);
                    btnPlay1.setTag("play");
                }
            } else {
                Toast.makeText(ctx, getString(R.string.strMP3nichtAbspielbar), Toast.LENGTH_LONG).show();
            }
        });

        btnPlay2.setTag("play");
        isChanWL2Paused = false;
        btnPlay2.setOnClickListener(view -> {
            if (findNextTitel(2) >= 0) {
                if (btnPlay2.getTag().equals("play")) {
                    Play2(findNextTitel(2));
                    isChanWL2Paused = false;
                    btnPlay2.setImageResource(R.drawable.pause32);
                    btnPlay2.setTag("pause");
                } else {
                    mp3.Pause(chanWL2);
                    isChanWL2Paused = true;
                    btnPlay2.setImageResource(R.drawable.play32);
                    btnPlay2.setTag("play");
                }
            } else {
                Toast.makeText(ctx, getString(R.string.strMP3nichtAbspielbar), Toast.LENGTH_LONG).show();
            }
        });

        // Stop lets the stream run out instead of freeing it. The channel is muted, the paused
        // flag is cleared, and playback restarts 50000 bytes before the end; once the stream is no
        // longer active, Timer_FO resets the display and the play button. For example, a length of
        // 8,000,000 bytes gives a position of 7,950,000.
        btnStop1.setOnClickListener(view -> {
            if (lv1.getCount() < 1) return;
            mp3.setChanVolume(chanWL1, 0f);
            isChanWL1Paused = false;
            long EndPos = BASS.BASS_ChannelGetLength(chanWL1, BASS.BASS_POS_BYTE) - 50000L;
            mp3.Play(chanWL1, false);
            BASS.BASS_ChannelSetPosition(chanWL1, EndPos, BASS.BASS_POS_BYTE);
            int Stelle = FirstVisibleItem1; // aktuelle Stelle UP in der Liste speichern
            // Clears the play marker of the row last started on this deck, then redraws the list
            // at the saved scroll position.
            myArray1[itemPos1][7] = "nix";
            lv1.setAdapter(new ArrayAdapterWL1(this, myArray1));
            try {
                lv1.setSelection(Stelle);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        });
        btnStop2.setOnClickListener(view -> {
            if (lv2.getCount() < 1) return;
            mp3.setChanVolume(chanWL2, 0f);
            isChanWL2Paused = false;
            long EndPos = BASS.BASS_ChannelGetLength(chanWL2, BASS.BASS_POS_BYTE) - 50000L;
            mp3.Play(chanWL2, false);
            BASS.BASS_ChannelSetPosition(chanWL2, EndPos, BASS.BASS_POS_BYTE);

            int Stelle = FirstVisibleItem2; // aktuelle Stelle UP in der Liste speichern
            myArray2[itemPos2][7] = "nix";
            lv2.setAdapter(new ArrayAdapterWL2(this, myArray2));
            try {
                lv2.setSelection(Stelle);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        });

        // Rows can be dragged only by their handle view, removal by swiping is off, and a drop
        // calls onDrop1. Plain clicks do nothing, and a long press plays the pressed row.
        lv1 = findViewById(R.id.Playlist1);
        lv1.setDropListener(onDrop1);
        DragSortController controller = new DragSortController(lv1);
        controller.setDragHandleId(R.id.drag_handle1);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        lv1.setFloatViewManager(controller);
        lv1.setOnTouchListener(controller);
        lv1.setDragEnabled(true);
        lv1.setLongClickable(true);
        lv1.setClickable(false);
        lv1.setOnItemClickListener((parent, v, pos, id) -> {
        });
        lv1.setOnItemLongClickListener((parent, v, pos, id) -> {
            // The catch covers an itemPos1 that does not fit the current array, for instance on an
            // empty or rebuilt shorter list.
            try {
                myArray1[itemPos1][7] = "nix";  // erstmal den alten mit "nix" belegen
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            // The paused flag is cleared before Play1 so that it opens the pressed row instead of
            // only resuming a paused stream.
            isChanWL1Paused = false;
            Play1(pos);
            btnPlay1.setImageResource(R.drawable.pause32);
            btnPlay1.setTag("pause");
            return true;
        });
        // Records the first visible row so that code which replaces the adapter can scroll back to
        // it.
        lv1.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                FirstVisibleItem1 = firstVisibleItem;
            }
        });

        // Deck 2's list is set up like deck 1, with its own drag handle id, onDrop2, and Play2 on
        // a long press.
        lv2 = findViewById(R.id.Playlist2);
        lv2.setDropListener(onDrop2);
        DragSortController controller2 = new DragSortController(lv2);
        controller2.setDragHandleId(R.id.drag_handle2);
        controller2.setRemoveEnabled(false);
        controller2.setSortEnabled(true);
        lv2.setFloatViewManager(controller2);
        lv2.setOnTouchListener(controller2);
        lv2.setDragEnabled(true);
        lv2.setLongClickable(true);
        lv2.setClickable(false);
        lv2.setOnItemClickListener((parent, v, pos, id) -> {
        });
        lv2.setOnItemLongClickListener((parent, v, pos, id) -> {
            try {
                myArray2[itemPos2][7] = "nix";  // erstmal den alten mit "nix" belegen
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            isChanWL2Paused = false;
            Play2(pos);
            btnPlay2.setImageResource(R.drawable.pause32);
            btnPlay2.setTag("pause");
            return true;
        });
        lv2.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                FirstVisibleItem2 = firstVisibleItem;
            }
        });

        // The toggle starts from the saved value. A click writes isAutoMix, which Timer_MX reads
        // on every tick.
        tglAutoMix = findViewById(R.id.tglAutoMix);
        if (isAutoMix) tglAutoMix.setChecked(true);
        tglAutoMix.setOnClickListener(view -> isAutoMix = ((ToggleButton) view).isChecked());

        // A click always ends with the toggle unchecked: it shows the not-free dialog and removes
        // the EQ effects from both channels.
        tglBooster = findViewById(R.id.tglBooster);
        tglBooster.setChecked(false);
        tglBooster.setOnClickListener(v -> {
            showDialogNotFree("<font color=#F78181>" + getString(R.string.strNotFreeMessage2) + "</font><br><br>"
                    + getString(R.string.strNotFreeMessageGooglePlay));
            tglBooster.setChecked(false);
            boosterOff();
        });

        // The first fill has to come after lv1 and lv2 are assigned, because DBtoList1 and
        // DBtoList2 set their adapters.
        DBtoList1();
        DBtoList2();

        // -------   VU - Meter
        timerVUmeter = new Timer();
        // Each timer ticks on its own background thread and only posts a runnable to the main
        // thread: the VU meters every 20 ms, the position display every 500 ms and the automix
        // check every 900 ms. All three start at once.
        timerVUmeter.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerVUMethod();
            }
        }, 0, 20);

        // -------   Fortschrittsanzeige
        timerFOmeter = new Timer();
        timerFOmeter.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerFOMethod();
            }
        }, 0, 500);

        // -------   Mixer
        timerMixer = new Timer();
        timerMixer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMXMethod();
            }
        }, 0, 900);

        // ---  AppRate ------------------------------------------
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(10)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(which -> Log.d(MainActivity.class.getName(), Integer.toString(which)))
                .monitor();
        // The rating prompt appears only after both 10 installed days and 10 launches, with a
        // reminder interval of 1; button choices are only logged.
        AppRate.showRateDialogIfMeetsConditions(this);

        isStarted = true;   // damit onstart das prüft

    }
    /*=====  End of Oncreate ()  ======================================*/

    // Setzt die Layouts um für Tablets
    public void setTabletLayouts() {
        // On tablets, sizes are given in dp and converted to pixels. At a density of 2.0, for
        // example, 208 dp becomes 416 px, so the cover is 408 by 408 px and the button 160 by 160
        // px. The side equalizer sliders are then set from the gains with progress = gain + 4. On
        // phones the booster toggle and its table are hidden.
        if (VarGlobal.getisTablet()) {
            // DP zu PX konvertieren
            final int ImageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 208, getResources().getDisplayMetrics());
            final int ImageLayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 208, getResources().getDisplayMetrics());
            // imgCover im Center der Activity Layoutmäßig setzten
            LayMitte.requestLayout();
            LayMitte.getLayoutParams().width = ImageLayWidth;
            imgCover.getLayoutParams().height = ImageSize - 8;
            imgCover.getLayoutParams().width = ImageLayWidth - 8;
            imgCover.setScaleType(ImageView.ScaleType.FIT_XY);  // setzt das Bild sauber auf den veränderten Rand
            // Button Layoutmäßig setzten
            final int ButtonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            button.requestLayout();
            button.getLayoutParams().height = ButtonSize;
            button.getLayoutParams().width = ButtonSize;

            // Booster einstellen Anzeige
            seek80.setProgress(Gain80 + 4);
            txt80.setText("" + Gain80 + "");
            seek320.setProgress(Gain320 + 4);
            txt320.setText("" + Gain320 + "");
            seek1000.setProgress(Gain1000 + 4);
            txt1000.setText("" + Gain1000 + "");
            seek8000.setProgress(Gain8000 + 4);
            txt8000.setText("" + Gain8000 + "");
            seek16000.setProgress(Gain16000 + 4);
            txt16000.setText("" + Gain16000 + "");

        } else {
            // Booster ausblenden
            tglBooster.setVisibility(View.GONE);
            tblBooster.setVisibility(View.GONE);
        }

    }

    // ################################################################
    //		Array mit Daten der WL
    //#################################################################
    public void DBtoList1() {
        // Array fuer Anzeige in der Listview bilden
        try {
            // Rebuilds myArray1 from all rows ordered by Sortierschluessel, with every row marked
            // and none playing. If an exception occurs, a toast shows it, and myArray1 keeps
            // whatever it held at that point, which is the previous array when opening or querying
            // failed.
            database1.open();  // DB oeffnen
            cursor = database1.getAllMP3("Sortierschluessel");
            myArray1 = new String[cursor.getCount()][8];
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    myArray1[i][0] = cursor.getString(0);
                    myArray1[i][1] = cursor.getString(1);
                    myArray1[i][2] = cursor.getString(2);
                    myArray1[i][3] = cursor.getString(3);
                    myArray1[i][4] = cursor.getString(4);
                    myArray1[i][5] = cursor.getString(5);
                    myArray1[i][6] = "markiert";
                    myArray1[i][7] = "nix";        // playmarker
                }
            }
            cursor.close();
            database1.close();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            database1.close();
            Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG).show();
        }
        // The adapter is set outside the try, so the list is redrawn from myArray1 even after a
        // failure.
        lv1.setAdapter(new ArrayAdapterWL1(this, myArray1));
    }

    /**
     * Mirrors DBtoList1 for database2, myArray2 and lv2.
     */
    public void DBtoList2() {
        // Array fuer Anzeige in der Listview bilden
        try {
            database2.open();  // DB oeffnen
            cursor = database2.getAllMP3("Sortierschluessel");
            myArray2 = new String[cursor.getCount()][8];
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.moveToPosition(i)) {
                    myArray2[i][0] = cursor.getString(0);
                    myArray2[i][1] = cursor.getString(1);
                    myArray2[i][2] = cursor.getString(2);
                    myArray2[i][3] = cursor.getString(3);
                    myArray2[i][4] = cursor.getString(4);
                    myArray2[i][5] = cursor.getString(5);
                    myArray2[i][6] = "markiert";
                    myArray2[i][7] = "nix";         // playmarker
                }
            }
            cursor.close();
            database2.close();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            database2.close();
            Toast.makeText(ctx, e.toString(), Toast.LENGTH_LONG).show();
        }
        lv2.setAdapter(new ArrayAdapterWL2(this, myArray2));
    }

    // ################################################################
    //		  Onclick Selected
    //#################################################################
    public void ClickSelected1(View v) {
        // The clicked view's tag holds the row index as text. The mark in column 6 flips, and the
        // check image, its background and the bounce animation are updated in place without
        // rebuilding the adapter. findNextTitel considers only marked rows.
        ImageView imgHacken = v.findViewById(R.id.imgHacken);
        int ArraySP = Integer.parseInt(v.getTag().toString());
        if (myArray1[ArraySP][6].equals("markiert")) {
            myArray1[ArraySP][6] = "nix";
            imgHacken.setImageResource(R.drawable.keinhagen);
            imgHacken.setBackground(new ColorDrawable(getResources().getColor(R.color.primary_dark)));
            imgHacken.startAnimation(animFadein);
        } else {
            myArray1[ArraySP][6] = "markiert";
            imgHacken.setImageResource(R.drawable.hagen);
            imgHacken.setBackground(new ColorDrawable(getResources().getColor(R.color.green)));
            imgHacken.startAnimation(animFadein);
        }
    }

    /**
     * Mirrors ClickSelected1 for deck 2, flipping column 6 of myArray2.
     */
    public void ClickSelected2(View v) {
        ImageView imgHacken = v.findViewById(R.id.imgHacken);
        int ArraySP = Integer.parseInt(v.getTag().toString());
        if (myArray2[ArraySP][6].equals("markiert")) {
            myArray2[ArraySP][6] = "nix";
            imgHacken.setImageResource(R.drawable.keinhagen);
            imgHacken.setBackground(new ColorDrawable(getResources().getColor(R.color.primary_dark)));
            imgHacken.startAnimation(animFadein);
        } else {
            myArray2[ArraySP][6] = "markiert";
            imgHacken.setImageResource(R.drawable.hagen);
            imgHacken.setBackground(new ColorDrawable(getResources().getColor(R.color.green)));
            imgHacken.startAnimation(animFadein);
        }
    }

    // ################################################################
    //		Abspiel zeug usw.
    //#################################################################
    public void Play1(int itemPos) {
        // Path, artist and title are read before the paused check, so itemPos must be a valid row
        // even when the call only resumes deck 1.
        int Stelle1, Stelle2;
        String path = myArray1[itemPos][1];
        String artist = myArray1[itemPos][3];
        String title = myArray1[itemPos][4];

        // While paused, the existing stream continues, and the markers, cover, progress maximum
        // and fades are left unchanged.
        if (isChanWL1Paused) {
            mp3.Play(chanWL1, false);
            return;
        }

        // The new handle replaces chanWL1. A result of 0 means the file did not open; deck 1 then
        // holds no usable stream and nothing else changes.
        chanWL1 = mp3.StreamCreate(chanWL1, path);
        if (chanWL1 == 0) {
            Toast.makeText(ctx, getString(R.string.strMP3nichtAbspielbar), Toast.LENGTH_LONG).show();
            return;
        }
        Stelle1 = FirstVisibleItem1; // aktuelle Stelle UP in der Liste speichern
        Stelle2 = FirstVisibleItem2; // aktuelle Stelle DOWN in der Liste speichern

        itemPos1 = itemPos;   // Merken für anderes item mit play zu identifizieren
        try {
            // Setting the adapter scrolls the list back, so the first visible row saved above is
            // restored afterwards.
            myArray1[itemPos][7] = "play";
            lv1.setAdapter(new ArrayAdapterWL1(this, myArray1));
            lv1.setSelection(Stelle1);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        // andere Liste auf "nix" setzen
        if (lv2.getCount() > 0) {
            // Clears the play marker of deck 2's last started row so that it no longer shows as
            // playing; an invalid itemPos2 is caught.
            try {
                myArray2[itemPos2][7] = "nix";
                lv2.setAdapter(new ArrayAdapterWL2(this, myArray2));
                lv2.setSelection(Stelle2);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }

        txtArtist1.setText(artist);
        txtTitle1.setText(title);
        // Posting queues the cover decoding behind the current main-thread work; when called from
        // the main thread it runs later on that same thread.
        runOnUiThread(() -> zeigeCover(path));

        // The bar's maximum uses the same GetDuration value that Timer_FO subtracts positions
        // from, so bar and text stay in step.
        barFortschritt1.setMax(mp3.GetDuration(chanWL1));
        mp3.Play(chanWL1, true);

        // When isBooster is set, each start adds a new set of EQ bands to both channels and
        // overwrites the handles in fx1 and fx2.
        if (isBooster) {
            boosterOn();
        }

        // The volume is set to 0 before the fade, so deck 1 rises from silence to 0.99 over FadIn
        // while deck 2 fades out over FadOut; with the defaults both take 6.
        mp3.setChanVolume(chanWL1, 0f);
        mp3.FadeIn(chanWL1, FadIn, 0.99f);
        // Mixer Fade out für noch aktiven St2 c2
        mp3.FadeOut(chanWL2, FadOut);

    }

    /**
     * Mirrors Play1 with the decks swapped: it opens a row of myArray2 on chanWL2, clears deck 1's
     * marker, and fades deck 1 out while deck 2 fades in.
     */
    public void Play2(int itemPos) {
        int Stelle1, Stelle2;
        String path = myArray2[itemPos][1];
        String artist = myArray2[itemPos][3];
        String title = myArray2[itemPos][4];

        if (isChanWL2Paused) {
            mp3.Play(chanWL2, false);
            return;
        }

        chanWL2 = mp3.StreamCreate(chanWL2, path);
        if (chanWL2 == 0) {
            Toast.makeText(ctx, getString(R.string.strMP3nichtAbspielbar), Toast.LENGTH_LONG).show();
            return;
        }
        Stelle1 = FirstVisibleItem1; // aktuelle Stelle UP in der Liste speichern
        Stelle2 = FirstVisibleItem2; // aktuelle Stelle DOWN in der Liste speichern

        itemPos2 = itemPos;   // Merken für andere
        try {
            myArray2[itemPos][7] = "play";
            lv2.setAdapter(new ArrayAdapterWL2(this, myArray2));
            lv2.setSelection(Stelle2);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        // andere Liste auf "nix" setzen
        if (lv1.getCount() > 0) {
            try {
                myArray1[itemPos1][7] = "nix";
                lv1.setAdapter(new ArrayAdapterWL1(this, myArray1));
                lv1.setSelection(Stelle1);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        txtArtist2.setText(artist);
        txtTitle2.setText(title);
        runOnUiThread(() -> zeigeCover(path));

        barFortschritt2.setMax(mp3.GetDuration(chanWL2));
        mp3.Play(chanWL2, true);

        if (isBooster) {
            boosterOn();
        }
        mp3.setChanVolume(chanWL2, 0f);
        mp3.FadeIn(chanWL2, FadIn, 0.99f);
        // Mixer Fade out für noch aktiven St2 c1
        mp3.FadeOut(chanWL1, FadOut);

    }

    public void zeigeCover(String path) {
        Bitmap bitmap;
        // The path is stored before decoding, even when no art is found. The default picture is
        // shown first, and only an album image that decodes replaces it.
        VarGlobal.setid3CoverPath(path);
        imgCover.setImageResource(R.drawable.mp3dj);
        /// GetBitmap aus ID3Tag
        try {
            // mp3agic reads the tags. A missing or unreadable file, an unsupported tag or bad data
            // lands in the catch and leaves the default picture, and so does image data that
            // BitmapFactory cannot decode.
            Mp3File mp3file = new Mp3File(path);
            if (mp3file.hasId3v2Tag()) { // Damit er nicht nachsucht wenn er ein Tag hat
                byte[] albumImageData = mp3file.getId3v2Tag().getAlbumImage();
                if (albumImageData != null) {
                    bitmap = BitmapFactory.decodeByteArray(albumImageData, 0, albumImageData.length);
                    if (bitmap != null) {
                        imgCover.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (IOException | UnsupportedTagException | InvalidDataException e) {
            e.printStackTrace(System.out);
        }
    }

    private void TimerVUMethod() {
        // This method is called directly by the timer
        // and runs in the same thread as the timer.
        // We call the method that will work with the UI
        // through the runOnUiThread method.
        runOnUiThread(Timer_VU);
    }

    private void TimerFOMethod() {
        // This method is called directly by the timer
        // and runs in the same thread as the timer.
        // We call the method that will work with the UI
        // through the runOnUiThread method.
        runOnUiThread(Timer_FO);
    }

    private void TimerMXMethod() {
        // This method is called directly by the timer
        // and runs in the same thread as the timer.
        // We call the method that will work with the UI
        // through the runOnUiThread method.
        runOnUiThread(Timer_MX);
    }

    // ################################################################
    //		private final Runnables
    //#################################################################
    private final Runnable Timer_VU = new Runnable() {
        // A deck shows levels while BASS reports its channel in any active state, or while its
        // paused flag is set; otherwise both of its meters drop to 0.
        public void run() {
            int level; // gets the current level
            double dBCounted;
            // ChanWL1 L+R Channel counting
            if ((BASS.BASS_ChannelIsActive(chanWL1) > 0) || (isChanWL1Paused)) { // Wenn es läuft, gleich VU zeigen
                // The level packs the left channel into the low word and the right channel into
                // the high word. Each is divided by 327.68 to give a percentage: 16384 gives 50
                // and 32768 gives 100, and anything larger is clamped to 100.
                level = BASS.BASS_ChannelGetLevel(chanWL1);
                dBCounted = (BASS.Utils.LOWORD(level) / 327.68);
                dBCounted = (dBCounted > 100) ? 100 : dBCounted;
                VUleft1.setProgress((int) dBCounted);
                dBCounted = (BASS.Utils.HIWORD(level) / 327.68);
                dBCounted = (dBCounted > 100) ? 100 : dBCounted;
                VUright1.setProgress((int) dBCounted);
            } else {
                VUleft1.setProgress(0);
                VUright1.setProgress(0);
            }

            // ChanWL2 L+R Channel counting
            if ((BASS.BASS_ChannelIsActive(chanWL2) > 0) || (isChanWL2Paused)) { // Wenn es läuft, gleich VU zeigen
                level = BASS.BASS_ChannelGetLevel(chanWL2);
                dBCounted = (BASS.Utils.LOWORD(level) / 327.68);
                dBCounted = (dBCounted > 100) ? 100 : dBCounted;
                VUleft2.setProgress((int) dBCounted);
                dBCounted = (BASS.Utils.HIWORD(level) / 327.68);
                dBCounted = (dBCounted > 100) ? 100 : dBCounted;
                VUright2.setProgress((int) dBCounted);
            } else {
                VUleft2.setProgress(0);
                VUright2.setProgress(0);
            }
        }
    };

    /**
     * Shows elapsed and remaining time per deck and moves the bar unless its thumb is held. When a
     * deck is neither active, flagged as paused, nor paused in BASS, its display returns to zero
     * and its button to "play"; this is how the button resets after a track ends or a stop runs
     * out.
     */
    private final Runnable Timer_FO = new Runnable() {
        public void run() {
            int iPos;
            int iRest;
            String scrPos;
            String scrRest;
            // ChanWL1
            // A stream that the progress bar pauses while its thumb is held counts as loaded, and
            // the bar stays where the finger holds it.
            if ((mp3.isChanActive(chanWL1)) || (isChanWL1Paused) || (BASS.BASS_ChannelIsActive(chanWL1) == BASS.BASS_ACTIVE_PAUSED)) {
                // For example, a position of 75 and a duration of 200 give a remaining 125, shown
                // as "-" followed by formatSeconds(125).
                iPos = mp3.GetPos(chanWL1);
                iRest = mp3.GetDuration(chanWL1) - iPos;
                scrPos = mp3.formatSeconds(iPos);
                scrRest = "-" + mp3.formatSeconds(iRest);
                txtPos1.setText(scrPos);
                txtRest1.setText(scrRest);
                if (!barFortschritt1.isPressed()) barFortschritt1.setProgress(mp3.GetPos(chanWL1));
            } else {
                scrPos = mp3.formatSeconds(0);
                scrRest = "-" + mp3.formatSeconds(0);
                txtPos1.setText(scrPos);
                txtRest1.setText(scrRest);
                barFortschritt1.setProgress(0);
                btnPlay1.setImageResource(R.drawable.play32);
                btnPlay1.setTag("play");
            }
            // ChanWL2
            if ((mp3.isChanActive(chanWL2)) || (isChanWL2Paused) || (BASS.BASS_ChannelIsActive(chanWL2) == BASS.BASS_ACTIVE_PAUSED)) {
                iPos = mp3.GetPos(chanWL2);
                iRest = mp3.GetDuration(chanWL2) - iPos;
                scrPos = mp3.formatSeconds(iPos);
                scrRest = "-" + mp3.formatSeconds(iRest);
                txtPos2.setText(scrPos);
                txtRest2.setText(scrRest);
                if (!barFortschritt2.isPressed()) barFortschritt2.setProgress(mp3.GetPos(chanWL2));
            } else {
                scrPos = mp3.formatSeconds(0);
                scrRest = "-" + mp3.formatSeconds(0);
                txtPos2.setText(scrPos);
                txtRest2.setText(scrRest);
                barFortschritt2.setProgress(0);
                btnPlay2.setImageResource(R.drawable.play32);
                btnPlay2.setTag("play");
            }
        }
    };

    /**
     * Performs the automix on each tick for each deck, but only while isAutoMix is set and that
     * deck's channel is active. If the other deck has a marked, playable row, the other deck
     * starts when the remaining time equals FadStart; if it has none, the same deck moves on to
     * its own next marked row when 1 is left.
     */
    private final Runnable Timer_MX = new Runnable() {
        int Pos1, Pos2;
        int Rest1, Rest2;
        // Handle of the stream on each deck that has already handed over, so that a second tick
        // within the same second does not hand over again.
        int HandedOver1, HandedOver2;

        public void run() {
            // ###########   Mixer  #############
             if ((mp3.isChanActive(chanWL1)) && (isAutoMix) && (findNextTitel(2) >= 0)) {
                // With a duration of 200 and FadStart 10, for example, the handover happens when
                // the position reads 190. Ticks are 900 ms apart, so the same remaining value can
                // be seen on two ticks, and HandedOver1 stops a second start for the same stream.
                Pos1 = mp3.GetPos(chanWL1);
                Rest1 = mp3.GetDuration(chanWL1) - Pos1;
                if (Rest1 == FadStart && chanWL1 != HandedOver1) {
                    HandedOver1 = chanWL1;
                    // Deck 1's first marked, playable row loses its mark so that a later
                    // findNextTitel(1) moves past it. Deck 2 is then shown as playing, and Play2
                    // opens its next row, which also fades deck 1 out.
                    try {
                        // Das Markierungs Tag ins nächste Lied setzen
                        myArray1[findNextTitel(1)][6] = "nix";    // im anderen
                        isChanWL2Paused = false;
                        btnPlay2.setImageResource(R.drawable.pause32);
                        btnPlay2.setTag("pause");
                        Play2(findNextTitel(2));   // starten im play mit flag
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            } else if ((mp3.isChanActive(chanWL1)) && (isAutoMix) && (findNextTitel(2) < 0)) {
                // Example: rows 0 and 1 are marked and row 0 is playing. The first two
                // findNextTitel(1) calls both return 0 and clear row 0's play marker and mark, and
                // the third call returns 1, so Play1 opens row 1.
                Pos1 = mp3.GetPos(chanWL1);
                Rest1 = mp3.GetDuration(chanWL1) - Pos1;
                if (Rest1 == 1) {
                    try {
                        myArray1[findNextTitel(1)][7] = "nix";    // playmarker auf "nix"
                        myArray1[findNextTitel(1)][6] = "nix";    // Markierung auf "nix"
                        isChanWL1Paused = false;
                        btnPlay1.setImageResource(R.drawable.pause32);
                        btnPlay1.setTag("pause");
                        Play1(findNextTitel(1));   // starten im play mit flag
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            }

             // Deck 2 mirrors deck 1: it hands over to deck 1 at FadStart when deck 1 has a
             // candidate, guarded by HandedOver2; otherwise it moves on to its own next row when 1
             // is left.
             if ((mp3.isChanActive(chanWL2)) && (isAutoMix) && (findNextTitel(1) >= 0)) {
                Pos2 = mp3.GetPos(chanWL2);
                Rest2 = mp3.GetDuration(chanWL2) - Pos2;
                if (Rest2 == FadStart && chanWL2 != HandedOver2) {
                    HandedOver2 = chanWL2;
                    try {
                        // Das Markierungs Tag ins nächste Lied setzen
                        myArray2[findNextTitel(2)][6] = "nix";    // im anderen
                        isChanWL1Paused = false;
                        btnPlay1.setImageResource(R.drawable.pause32);
                        btnPlay1.setTag("pause");
                        Play1(findNextTitel(1));   // starten im play mit flag
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            } else if ((mp3.isChanActive(chanWL2)) && (isAutoMix) && (findNextTitel(1) < 0)) {
                 Pos2 = mp3.GetPos(chanWL2);
                 Rest2 = mp3.GetDuration(chanWL2) - Pos2;
                 if (Rest2 == 1) {
                     try {
                         myArray2[findNextTitel(2)][7] = "nix";    // playmarker
                         myArray2[findNextTitel(2)][6] = "nix";    // Markierung auf "nix"
                         isChanWL2Paused = false;
                         btnPlay2.setImageResource(R.drawable.pause32);
                         btnPlay2.setTag("pause");
                         Play2(findNextTitel(2));   // starten im play mit flag
                     } catch (Exception e) {
                         e.printStackTrace(System.out);
                     }
                 }
             }
        }
    };

    // ################################################################
    //		 findNextTitel(Liste) Abspieltliste = 1 oder 2
    //#################################################################
    public int findNextTitel(int Abspieltliste) {
        // Returns the first index on the given deck whose mark is "markiert" and whose file gives
        // a non-zero handle in chanTest, or -1 if there is none. Marks [nix, markiert, markiert]
        // where row 1 cannot be opened return 2. A row that throws, for example through a null
        // mark, is skipped, and any deck number other than 1 or 2 returns -1.
        if (Abspieltliste == 1) {
            if (lv1.getCount() > 0) {
                for (int i = 0; i < lv1.getCount(); i++) {
                    try {
                        if (myArray1[i][6].equals("markiert")) {
                            String path = myArray1[i][1];
                            chanTest = mp3.StreamCreate(chanTest, path);
                            if (chanTest != 0) {   // true wenn playbar
                                return i;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            }
        }

        if (Abspieltliste == 2) {
            if (lv2.getCount() > 0) {
                for (int i = 0; i < lv2.getCount(); i++) {
                    try {
                        if (myArray2[i][6].equals("markiert")) {
                            String path = myArray2[i][1];
                            chanTest = mp3.StreamCreate(chanTest, path);
                            if (chanTest != 0) {   // true wenn playbar
                                return i;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            }
        }
        return -1;   // bei fehler oder leerer liste
    }

    // #################################################################
    //	Booster
    //#################################################################
    public void boosterOn() {
        // Adds five parametric EQ effects to each deck's current stream and keeps their handles.
        // The centres are 80, 320, 1400, 6000 and 14000 Hz for the gains named 80, 320, 1000, 8000
        // and 16000. A single parameter object is reused: gain and centre change before each pair
        // of FXSetParameters calls.
        fx1[0] = BASS.BASS_ChannelSetFX(chanWL1, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx1[1] = BASS.BASS_ChannelSetFX(chanWL1, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx1[2] = BASS.BASS_ChannelSetFX(chanWL1, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx1[3] = BASS.BASS_ChannelSetFX(chanWL1, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx1[4] = BASS.BASS_ChannelSetFX(chanWL1, BASS.BASS_FX_DX8_PARAMEQ, 0);

        fx2[0] = BASS.BASS_ChannelSetFX(chanWL2, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx2[1] = BASS.BASS_ChannelSetFX(chanWL2, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx2[2] = BASS.BASS_ChannelSetFX(chanWL2, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx2[3] = BASS.BASS_ChannelSetFX(chanWL2, BASS.BASS_FX_DX8_PARAMEQ, 0);
        fx2[4] = BASS.BASS_ChannelSetFX(chanWL2, BASS.BASS_FX_DX8_PARAMEQ, 0);

        // All bands share a bandwidth of 10, which is set once on the shared parameter object.
        BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
        p.fBandwidth = 10f;

        p.fGain = Gain80;        // Bass
        p.fCenter = 80;
        BASS.BASS_FXSetParameters(fx1[0], p);
        BASS.BASS_FXSetParameters(fx2[0], p);

        p.fGain = Gain320;        // Mitte / Gitarre
        p.fCenter = 320;
        BASS.BASS_FXSetParameters(fx1[1], p);
        BASS.BASS_FXSetParameters(fx2[1], p);

        p.fGain = Gain1000;        // Stimme
        p.fCenter = 1400;
        BASS.BASS_FXSetParameters(fx1[2], p);
        BASS.BASS_FXSetParameters(fx2[2], p);

        p.fGain = Gain8000;        // Höhen 1 / Hi-Hat
        p.fCenter = 6000;
        BASS.BASS_FXSetParameters(fx1[3], p);
        BASS.BASS_FXSetParameters(fx2[3], p);

        p.fGain = Gain16000;        // Höhen 2 / Becken
        p.fCenter = 14000;
        BASS.BASS_FXSetParameters(fx1[4], p);
        BASS.BASS_FXSetParameters(fx2[4], p);

    }

    /**
     * Removes the effects whose handles boosterOn stored last. Until boosterOn has run, both
     * arrays hold zeros.
     */
    public void boosterOff() {
        BASS.BASS_ChannelRemoveFX(chanWL1, fx1[0]);
        BASS.BASS_ChannelRemoveFX(chanWL1, fx1[1]);
        BASS.BASS_ChannelRemoveFX(chanWL1, fx1[2]);
        BASS.BASS_ChannelRemoveFX(chanWL1, fx1[3]);
        BASS.BASS_ChannelRemoveFX(chanWL1, fx1[4]);

        BASS.BASS_ChannelRemoveFX(chanWL2, fx2[0]);
        BASS.BASS_ChannelRemoveFX(chanWL2, fx2[1]);
        BASS.BASS_ChannelRemoveFX(chanWL2, fx2[2]);
        BASS.BASS_ChannelRemoveFX(chanWL2, fx2[3]);
        BASS.BASS_ChannelRemoveFX(chanWL2, fx2[4]);
    }

    // #################################################################
    //		Dialoge
    //#################################################################
    private void showDialogInfoWL(String WLNr) {
        // For one deck, counts the rows, the rows whose file fails to open, and the total playing
        // time taken from the column 2 text, then shows them as HTML. For example, rows worth 200
        // and 250 seconds give iZeit 450 for formatSeconds2. Any WLNr other than "1" selects deck
        // 2, and the playlist name comes from VarGlobal rather than from the deck.
        int iAnzahl = 0;
        int iZeit = 0;
        int iError = 0;
        String scrAnzahl;
        String strWL;
        String strMessage;
        String scrZeit;

        if (WLNr.equals("1")) {
            for (int i = 0; i < lv1.getCount(); i++) {
                try {
                    String path = myArray1[i][1];
                    chanTest = mp3.StreamCreate(chanTest, path);
                    if (chanTest == 0)
                        iError++;
                    String iSec = myArray1[i][2];
                    iZeit += mp3.getSecFromString(iSec);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
            iAnzahl = lv1.getCount();
            scrAnzahl = "" + iAnzahl;
            strWL = getString(R.string.strPlaylist1Detail);

        } else {
            for (int i = 0; i < lv2.getCount(); i++) {
                try {
                    String path = myArray2[i][1];
                    chanTest = mp3.StreamCreate(chanTest, path);
                    if (chanTest == 0)
                        iError++;
                    String iSec = myArray2[i][2];
                    iZeit += mp3.getSecFromString(iSec);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
            iAnzahl = lv2.getCount();
            scrAnzahl = "" + iAnzahl;
            strWL = getString(R.string.strPlaylist2Detail);
        }
        scrZeit = mp3.formatSeconds2(iZeit);
        if (iError > 0) {
            strMessage = "Playlistname: <strong>" + VarGlobal.getLastPlaylistName() + "</strong>" + "<br>" +
                    getString(R.string.strAnzahlTitel) + ": <strong>" + scrAnzahl + "</strong><br>" +
                    getString(R.string.strSpielzeit) + ": <strong>" + scrZeit + "</strong><br>" +
                    "<font color=#F78181>" + getString(R.string.strFehlerTitel) + ": <strong>" + iError + "</strong></font>";
        } else {
            strMessage = "Playlistname: <strong>" + VarGlobal.getLastPlaylistName() + "</strong>" + "<br>" +
                    getString(R.string.strAnzahlTitel) + ": <strong>" + scrAnzahl + "</strong><br>" +
                    getString(R.string.strSpielzeit) + ": <strong>" + scrZeit + "</strong><br>" +
                    getString(R.string.strFehlerTitel) + ": <strong>" + iError + "</strong>";
        }

        // Dialogs are built on dialogContext, the activity itself, rather than on the application
        // context held in ctx.
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(strWL)
                .setIcon(R.drawable.ic_toolbar_info)
                .setMessage(Html.fromHtml(strMessage))
                .setNegativeButton(R.string.strSchliessen, (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * After confirmation, deletes every row of the chosen deck's table and rebuilds that list; any
     * value other than "1" means deck 2.
     */
    private void showDialogDelAll(String aktPlaylist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(R.string.strAchtung)
                .setIcon(R.drawable.remove32)
                .setMessage(R.string.strGesPlaylistLoeschen)
                .setNegativeButton(R.string.strAbbrechen, (dialog, id) -> dialog.cancel())
                .setPositiveButton(R.string.strLoeschen, (dialog, id) -> {
                    if (aktPlaylist.equals("1")) {
                        database1.open();
                        database1.deleteAll();
                        database1.close();
                        DBtoList1();
                    } else {
                        database2.open();
                        database2.deleteAll();
                        database2.close();
                        DBtoList2();
                    }
                    Toast.makeText(ctx, R.string.strGesPlaylistgeloescht, Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The sliders write straight into the fields as they move, so changes are live and there is no
     * cancel; only the close button leaves, because cancelling by tapping outside is off. Fade
     * sliders map progress directly to seconds, and the EQ sliders use progress = gain + 4.
     */
    public void showDialogSettings() {
        View v = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_settings, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setView(v);
        final TextView txtFadeStartS = v.findViewById(R.id.txtFadeStartS);
        final TextView txtFadeInS = v.findViewById(R.id.txtFadeInS);
        final TextView txtFadeOutS = v.findViewById(R.id.txtFadeOutS);
        final TextView txt80S = v.findViewById(R.id.txt80S);
        final TextView txt320S = v.findViewById(R.id.txt320S);
        final TextView txt1000S = v.findViewById(R.id.txt1000S);
        final TextView txt16000S = v.findViewById(R.id.txt16000S);
        final TextView txt8000S = v.findViewById(R.id.txt8000S);
        Button btnSetDefault = v.findViewById(R.id.btnSetDefault);

        final SeekBar seek80S = v.findViewById(R.id.seek80S);
        seek80S.setProgress(Gain80 + 4);
        txt80S.setText("" + Gain80 + "");
        final SeekBar seek320S = v.findViewById(R.id.seek320S);
        seek320S.setProgress(Gain320 + 4);
        txt320S.setText("" + Gain320 + "");
        final SeekBar seek1000S = v.findViewById(R.id.seek1000S);
        seek1000S.setProgress(Gain1000 + 4);
        txt1000S.setText("" + Gain1000 + "");
        final SeekBar seek8000S = v.findViewById(R.id.seek8000S);
        seek8000S.setProgress(Gain8000 + 4);
        txt8000S.setText("" + Gain8000 + "");
        final SeekBar seek16000S = v.findViewById(R.id.seek16000S);
        seek16000S.setProgress(Gain16000 + 4);
        txt16000S.setText("" + Gain16000 + "");

        // This toggle behaves like the main booster toggle: each click shows the not-free dialog,
        // unchecks it and removes the EQ effects.
        final ToggleButton tglBoosterS = v.findViewById(R.id.tglBoosterS);
        tglBoosterS.setOnClickListener(u -> {
            showDialogNotFree("<font color=#F78181>" + getString(R.string.strNotFreeMessage2) + "</font>"
                    + "<br>"
                    + "<br>"
                    + getString(R.string.strNotFreeMessageGooglePlay));
            tglBoosterS.setChecked(false);
            boosterOff();
        });

        // FadStart is shown as a negative offset, the time before the track's end at which automix
        // hands over.
        final SeekBar seekFadeStartS = v.findViewById(R.id.seekFadeStartS);
        seekFadeStartS.setProgress(FadStart);
        txtFadeStartS.setText("FadeStart: -" + FadStart + " sec");
        final SeekBar seekFadeInS = v.findViewById(R.id.seekFadeInS);
        seekFadeInS.setProgress(FadIn);
        txtFadeInS.setText("FadeIn: " + FadIn + " sec");
        final SeekBar seekFadeOutS = v.findViewById(R.id.seekFadeOutS);
        seekFadeOutS.setProgress(FadOut);
        txtFadeOutS.setText("FadeOut: " + FadOut + " sec");

        seekFadeStartS.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                FadStart = progresValue;
                txtFadeStartS.setText("FadeStart: -" + FadStart + " sec");
            }
        });
        seekFadeInS.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                FadIn = progresValue;
                txtFadeInS.setText("FadeIn: " + FadIn + " sec");
            }
        });
        seekFadeOutS.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                FadOut = progresValue;
                txtFadeOutS.setText("FadeOut: " + FadOut + " sec");
            }
        });

        seek80S.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain80 = (progresValue - 4);
                txt80S.setText("" + Gain80 + "");
            }
        });
        seek320S.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain320 = (progresValue - 4);
                txt320S.setText("" + Gain320 + "");
            }
        });
        seek1000S.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain1000 = (progresValue - 4);
                txt1000S.setText("" + Gain1000 + "");
            }
        });
        seek8000S.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain8000 = (progresValue - 4);
                txt8000S.setText("" + Gain8000 + "");
            }
        });
        seek16000S.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                Gain16000 = (progresValue - 4);
                txt16000S.setText("" + Gain16000 + "");
            }
        });

        // Restores the same defaults as getVariable: gains 6, 2, -2, 5 and 8, which are slider
        // positions 10, 6, 2, 9 and 12, FadStart 10, and FadIn and FadOut 6.
        btnSetDefault.setOnClickListener(u -> {
            Gain80 = 6;
            Gain320 = 2;
            Gain1000 = -2;
            Gain8000 = 5;
            Gain16000 = 8;
            FadStart = 10;
            FadIn = 6;
            FadOut = 6;
            seek80S.setProgress(Gain80 + 4);
            txt80S.setText("" + Gain80 + "");
            seek320S.setProgress(Gain320 + 4);
            txt320S.setText("" + Gain320 + "");
            seek1000S.setProgress(Gain1000 + 4);
            txt1000S.setText("" + Gain1000 + "");
            seek8000S.setProgress(Gain8000 + 4);
            txt8000S.setText("" + Gain8000 + "");
            seek16000S.setProgress(Gain16000 + 4);
            txt16000S.setText("" + Gain16000 + "");
            seekFadeStartS.setProgress(FadStart);
            txtFadeStartS.setText("FadeStart: -" + FadStart + " sec");
            seekFadeInS.setProgress(FadIn);
            txtFadeInS.setText("FadeIn: " + FadIn + " sec");
            seekFadeOutS.setProgress(FadOut);
            txtFadeOutS.setText("FadeOut: " + FadOut + " sec");
            // Only tablets have the side sliders in use, since setTabletLayouts hides the booster
            // controls on phones.
            if (VarGlobal.getisTablet()) {
                seek80.setProgress(Gain80 + 4);
                txt80.setText("" + Gain80 + "");
                seek320.setProgress(Gain320 + 4);
                txt320.setText("" + Gain320 + "");
                seek1000.setProgress(Gain1000 + 4);
                txt1000.setText("" + Gain1000 + "");
                seek8000.setProgress(Gain8000 + 4);
                txt8000.setText("" + Gain8000 + "");
                seek16000.setProgress(Gain16000 + 4);
                txt16000.setText("" + Gain16000 + "");
            }
        });

        // On close, tablets copy the gains into the side sliders and copy the dialog's booster
        // state to the main toggle.
        builder.setTitle(R.string.action_settings)
                .setIcon(R.drawable.ic_toolbar_settings)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.strSchliessen), (dialog, id) -> {
                    // Wenn auf dem Tablet dann die Einstellungen in die Schieber umtragen wie sie sein sollen
                    if (VarGlobal.getisTablet()) {
                        seek80.setProgress(Gain80 + 4);
                        txt80.setText("" + Gain80 + "");
                        seek320.setProgress(Gain320 + 4);
                        txt320.setText("" + Gain320 + "");
                        seek1000.setProgress(Gain1000 + 4);
                        txt1000.setText("" + Gain1000 + "");
                        seek8000.setProgress(Gain8000 + 4);
                        txt8000.setText("" + Gain8000 + "");
                        seek16000.setProgress(Gain16000 + 4);
                        txt16000.setText("" + Gain16000 + "");
                        tglBooster.setChecked(tglBoosterS.isChecked());
                    }
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // ******************   Open + Speichern Wurzelliste  *****************
    public void showDialogOpenWL() {
        // Lists the saved playlists from prefsWL, sorted on the timestamp column; the empty-state
        // text appears when there are none. Picking one clears both deck tables, records the name,
        // and loads the entry on a worker thread while a spinner shows.
        View v = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_wlopen, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setView(v);
        lv3 = v.findViewById(R.id.Playlist3);
        TextView txtTest = v.findViewById(R.id.txtTest);

        OpenWL();
        if (myArray3.length > 0) {
            txtTest.setVisibility(View.GONE);
            Comparator comp = new ColumnComparator(2, false);
            Arrays.sort(myArray3, comp);
        } else {
            txtTest.setVisibility(View.VISIBLE);
        }
        lv3.setAdapter(new ArrayAdapterWL3(dialogContext, myArray3));

        builder.setTitle(R.string.strWLopen)
                .setIcon(R.drawable.ic_toolbar_open)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.strSchliessen), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        // For example, the key "Party.wil" is kept whole in PlaylistName for LoadWL and shortened
        // by four characters to "Party" as the name shown by the info dialog.
        lv3.setOnItemClickListener((parent, v1, position, id) -> {
            database1.open();
            database1.deleteAll();
            database1.close();
            database2.open();
            database2.deleteAll();
            database2.close();
            // String Vorbereiten /Chop letzte 4 Zeichen = ".wil"
            String strWL = myArray3[position][0];
            PlaylistName = strWL;
            strWL = strWL.substring(0, strWL.length() - 4);
            VarGlobal.setLastPlaylistName(strWL);
            // ----------- wegen dem Ladebalken als Thread
            PlaylistOpenAsync();
            alert.cancel();
        });
        alert.show();
    }

    public void showDialogSaveWL() {
        // The save button gets its real listener only after show(), because getButton returns it
        // only from then on. This replaces the default closing behaviour, so a name under 2
        // characters shows a toast and leaves the dialog open. The length test counts the
        // untrimmed text, while the save uses the trimmed name.
        View v = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_wlspeichern, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setView(v);
        EditText editWLName = v.findViewById(R.id.editWLName);
        builder.setTitle(R.string.strWLspeichern)
                .setIcon(R.drawable.ic_toolbar_save)
                .setCancelable(false)
                .setPositiveButton(R.string.strWLspeichern, (dialog, id) -> {
                })  // NICHTS
                .setNegativeButton(getString(R.string.strAbbrechen), (dialog, id) -> dialog.cancel());
        final AlertDialog d = builder.create();
        d.show();
        Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(view -> {
            if (editWLName.getText().toString().length() < 2) {
                Toast.makeText(ctx, R.string.strKeinWLname, Toast.LENGTH_SHORT).show();
                return;
            } else {
                SaveWL(editWLName.getText().toString().trim());
                Toast.makeText(ctx, R.string.strWLgespeichert, Toast.LENGTH_SHORT).show();
            }
            d.cancel();
        });
    }

    // ----------- SHAREDPREF
    public void SaveWL(String NewWLName) {
        // Writes both decks as one string under the key name + ".wil", overwriting any entry with
        // the same name. One track on deck 1 and none on deck 2 gives "1#0", delAll, the
        // timestamp, delAll, the five fields joined by delWLi with a trailing delWLi and then
        // delWL, and finally two delAll.
        VarGlobal.setLastPlaylistName(NewWLName);
        String datei = NewWLName + ".wil";
        String strInhalt = lv1.getCount() + "#" + lv2.getCount();
        String strTimestamp = mp3.getCurTimestamp();
        editor = prefsWL.edit();

        StringBuilder sbWL = new StringBuilder(strInhalt);
        sbWL.append(delAll).append(strTimestamp).append(delAll);
        // The array index i is stored as the sort key, so LoadWL restores the current on-screen
        // order, including rows moved by dragging.
        for (int i = 0; i < lv1.getCount(); i++) {
            sbWL.append(myArray1[i][1]).append(delWLi).append(myArray1[i][2]).append(delWLi)
                    .append(myArray1[i][3]).append(delWLi).append(myArray1[i][4]).append(delWLi)
                    .append(i).append(delWLi).append(delWL);
        }
        sbWL.append(delAll);
        for (int i = 0; i < lv2.getCount(); i++) {
            sbWL.append(myArray2[i][1]).append(delWLi).append(myArray2[i][2]).append(delWLi)
                    .append(myArray2[i][3]).append(delWLi).append(myArray2[i][4]).append(delWLi)
                    .append(i).append(delWLi).append(delWL);
        }
        sbWL.append(delAll);

        editor.putString(datei, sbWL.toString());
        editor.apply();
    }

    /**
     * Parses an entry written by SaveWL and inserts its rows into both deck tables without
     * clearing them first. split drops trailing empty strings: with deck 2 empty the parts are
     * only the counts, the timestamp and deck 1, so reading index 3 throws and is caught after
     * strWL1 is set. With both decks empty, or with a missing key, nothing is inserted.
     */
    public void LoadWL(String Playlist) {
        String[] strAllInhalt = new String[0];
        String strWL1 = "";
        String strWL2 = "";

        String strInhalt = prefsWL.getString(Playlist, "");

        try {
            strAllInhalt = strInhalt.split(delAll);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        try {
            strWL1 = strAllInhalt[2];
            strWL2 = strAllInhalt[3];
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        if (!strWL1.isEmpty()) {
            String tmp1[] = strWL1.split(delWL);
            database1.open();
            for (String s : tmp1) {
                // Each entry splits into path, duration text, artist, title and index; the empty
                // text after the last delWLi is dropped. The parsed index becomes the sort key.
                String info[] = s.split(delWLi);
                database1.insertMP3(info[0], info[1], info[2], info[3], Integer.parseInt(info[4]));
            }
            database1.close();
        }
        if (!strWL2.isEmpty()) {
            String tmp1[] = strWL2.split(delWL);
            database2.open();
            for (String s : tmp1) {
                String info[] = s.split(delWLi);
                database2.insertMP3(info[0], info[1], info[2], info[3], Integer.parseInt(info[4]));
            }
            database2.close();
        }
    }

    /**
     * Passes over the map twice: the first pass counts the keys containing ".wil" to size the
     * array, and the second fills key, count header and timestamp. A header of "12#7" means 12
     * rows on deck 1 and 7 on deck 2.
     */
    public void OpenWL() {   // Abspiellisten in der Liste auflisten
        Map<String, ?> keys = prefsWL.getAll();
        int count = 0;

        // alle Vorkommen von ".wil" zählen lassen
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().contains(".wil"))
                count++;
        }

        // Array Arraygröße festlegen
        myArray3 = new String[count][3];

        // Werte im Array abspeichern
        int a = 0;
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().contains(".wil")) {
                String strAllInhalt[] = entry.getValue().toString().split(delAll);
                myArray3[a][0] = entry.getKey();
                myArray3[a][1] = strAllInhalt[0];
                myArray3[a][2] = strAllInhalt[1];
                a++;
            }
        }
    }

    /**
     * Removes one saved playlist key; apply writes the change in the background.
     */
    public void DeleteWL(String DeletePlaylist) {
        editor = prefsWL.edit();
        editor.remove(DeletePlaylist);
        editor.apply();
    }

    /**
     * The tag holds the row index in myArray3 as it was sorted when the dialog's adapter was set.
     */
    public void ClickDelItemWL(View v) {
        int ArraySP = Integer.parseInt(v.getTag().toString());
        final String strDelete = myArray3[ArraySP][0];
        showDialogDelWL(strDelete);
    }

    /**
     * After deleting, the list is read again, sorted and reattached to lv3 so that the open
     * playlist dialog shows the change.
     */
    private void showDialogDelWL(String strDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(R.string.strAchtung)
                .setCancelable(false)
                .setIcon(R.drawable.remove32)
                .setMessage(R.string.strGesPlaylistLoeschen)
                .setNegativeButton(R.string.strAbbrechen, (dialog, id) -> dialog.cancel())
                .setPositiveButton(R.string.strLoeschen, (dialog, id) -> {
                    DeleteWL(strDelete);
                    OpenWL();
                    Comparator comp = new ColumnComparator(2, false);
                    Arrays.sort(myArray3, comp);
                    lv3.setAdapter(new ArrayAdapterWL3(dialogContext, myArray3));
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The message is rendered as HTML. Yes opens a market details URI through ACTION_VIEW, and No
     * only closes.
     */
    private void showDialogNotFree(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(getString(R.string.strNotFreeTitle))
                .setIcon(R.drawable.playstore)
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(R.string.strNein, (dialog, id) -> dialog.cancel())
                .setPositiveButton(R.string.strJa, (dialog, id) -> {
                    String urlMail = "market://details?id=de.th.mp3_dj";
                    Uri uriMail = Uri.parse(urlMail);
                    startActivity(new Intent(Intent.ACTION_VIEW, uriMail));
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Finds PopupMenu's private mPopup field by reflection and calls setForceShowIcon(true) on the
     * object it holds, so menu items show their icons. Any failure is printed and ignored, and the
     * method returns after the first matching field.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            for (Field fieldMPopup : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(fieldMPopup.getName())) {
                    fieldMPopup.setAccessible(true);
                    Object menuPopupHelper = fieldMPopup.get(popupMenu);
                    Class<?> cls = Class.forName(Objects.requireNonNull(menuPopupHelper).getClass().getName());
                    Method setForceIcons = cls.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    // #################################################################
    //		Globale Variabeln Holen / Putten
    //#################################################################
    public void getVariable() {
        // Reads every setting with its default, using the same keys that saveVariable writes. The
        // defaults include automix on, booster off, volume 100 and FadStart 10.
        VarGlobal.setMAStartpfad(prefs.getString("MASTARTPFAD", ""));
        VarGlobal.setMASortOrder(prefs.getString("MASORTORDER", "Artist"));
        VarGlobal.setLastPlaylistName(prefs.getString("LASTPLAYLISTNAME", "Default"));
        isAutoMix = prefs.getBoolean("ISAUTOMIX", true);
        isBooster = prefs.getBoolean("ISBOOSTER", false);
        Volume = prefs.getInt("VOLUME", 100);
        FadStart = prefs.getInt("FADSTART", 10);
        FadIn = prefs.getInt("FADIN", 6);
        FadOut = prefs.getInt("FADOUT", 6);
        Gain80 = prefs.getInt("GAIN80", 6);
        Gain320 = prefs.getInt("GAIN320", 2);
        Gain1000 = prefs.getInt("GAIN1000", -2);
        Gain8000 = prefs.getInt("GAIN8000", 5);
        Gain16000 = prefs.getInt("GAIN16000", 8);
    }

    /**
     * Called from onDestroy. apply saves in the background, and any exception is only logged.
     */
    public void saveVariable() {
        try {
            editor = prefs.edit();

            editor.putString("MASTARTPFAD", VarGlobal.getMAStartpfad());
            editor.putString("MASORTORDER", VarGlobal.getMASortOrder());
            editor.putString("LASTPLAYLISTNAME", VarGlobal.getLastPlaylistName());
            editor.putBoolean("ISAUTOMIX", isAutoMix);
            editor.putBoolean("ISBOOSTER", isBooster);
            editor.putInt("VOLUME", Volume);
            editor.putInt("FADSTART", FadStart);
            editor.putInt("FADIN", FadIn);
            editor.putInt("FADOUT", FadOut);
            editor.putInt("GAIN80", Gain80);
            editor.putInt("GAIN320", Gain320);
            editor.putInt("GAIN1000", Gain1000);
            editor.putInt("GAIN8000", Gain8000);
            editor.putInt("GAIN16000", Gain16000);

            editor.apply();
        } catch (Exception e) {
            Log.e("saveVariable:", e.toString());
        }
    }

    /*
     * ListView DragListener
     */
    private final DropListener onDrop1 = (from, to) -> {
        // A drop moves one row: rotating the sublist between the two positions by one step shifts
        // it. With rows A B C D and a drop from 1 to 3, the sublist [B, C, D] rotated by -1
        // becomes [C, D, B], giving A C D B; a drop from 3 to 1 rotates it by 1 to [D, B, C],
        // giving A D B C.
        if (from != to) {
            int firstVisiblePosition = lv1.getFirstVisiblePosition();
            View v = lv1.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - lv1.getPaddingTop());
            adapter1 = new ArrayAdapterWL1(MainActivity.this, myArray1);
            lv1.setAdapter(adapter1);
            try {
                // Arrays.asList writes through to myArray1, so the rotation changes that array.
                // toArray then builds a new array, which becomes myArray1, and the play index is
                // looked up in it.
                List list = Arrays.asList(myArray1);
                Collections.rotate(list.subList(Math.min(from, to), Math.max(to, from) + 1), from > to ? 1 : -1);
                myArray1 = (String[][]) list.toArray(new String[0][]);  // nicht vergessen!!!
                // The playing row has moved with the others, so its index is looked up again.
                for (int i = 0; i < myArray1.length; i++) {
                    if (myArray1[i][7].equals("play")) itemPos1 = i;
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
            }
            lv1.setSelectionFromTop(firstVisiblePosition, top);
        }
    };

    /**
     * Mirrors onDrop1 for lv2, myArray2 and itemPos2, keeping the list's scroll offset in pixels.
     */
    private final DropListener onDrop2 = (from, to) -> {
        if (from != to) {
            int firstVisiblePosition = lv2.getFirstVisiblePosition();
            View v = lv2.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - lv2.getPaddingTop());
            adapter2 = new ArrayAdapterWL2(MainActivity.this, myArray2);
            lv2.setAdapter(adapter2);
            try {
                List list = Arrays.asList(myArray2);
                Collections.rotate(list.subList(Math.min(from, to), Math.max(to, from) + 1), from > to ? 1 : -1);
                myArray2 = (String[][]) list.toArray(new String[0][]);  // nicht vergessen!!!
                // The playing row has moved with the others, so its index is looked up again.
                for (int i = 0; i < myArray2.length; i++) {
                    if (myArray2[i][7].equals("play")) itemPos2 = i;
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
            }
            lv2.setSelectionFromTop(firstVisiblePosition, top);
        }
    };

    /**************************************************
     * Threaded loading of the playlist
     **************************************************/
    private void PlaylistOpenAsync() {
        // A one-element array lets the lambdas share the dialog reference. The dialog is shown on
        // the main thread and LoadWL runs on a new thread. The lists are rebuilt back on the main
        // thread through the same handler, because DBtoList1 and DBtoList2 change views.
        final ProgressDialog[] pdWaiting = new ProgressDialog[1];
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            // prepare for a progress bar dialog
            pdWaiting[0] = new ProgressDialog(MainActivity.this);
            pdWaiting[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdWaiting[0].setMessage(getString(R.string.strBitteWarten) + "...");
            pdWaiting[0].setCancelable(false);
            pdWaiting[0].setTitle(getString(R.string.strPlaylistOpen) + "...");
            pdWaiting[0].show();

            new Thread(() -> {
                // Do in file reading in the background
                try {
                    LoadWL(PlaylistName);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
                // Here we're done with loading so dismiss the dialog and update the UI
                pdWaiting[0].dismiss();
                handler.post(() -> {
                    DBtoList1();
                    DBtoList2();
                });
            }).start();
        });
    }

    /*===================================================================
     =                              Activity life cycle                  =
       ===================================================================*/

    @Override
    public void onDestroy() {
        // The timers are cancelled before BASS_Free so that no further ticks are scheduled against
        // freed channels. The settings are saved in between.
        super.onDestroy();
        timerVUmeter.cancel();
        timerFOmeter.cancel();
        timerMixer.cancel();
        saveVariable();  // Einstellungen speichern
        BASS.BASS_Free();
    }

    @Override
    public void onStart() {
        // isStarted is true only for the first onStart after onCreate, and if both decks are empty
        // then, the music selection screen opens. The permission check runs on every start, may
        // open the system request, and colours txtVolume to match the result.
        super.onStart();
        if (isStarted) {
            isStarted = false;  // damit es nicht mehrfach startet
            // Hier nach dem Start mit Leer Playlisten zum Muskauswahl backe
            if ((lv1.getCount() < 1) && (lv2.getCount() < 1)) {
                // nur beim programmstart mit leeren Playlisten
                VarGlobal.setkommVonMA(false);
                startActivity(new Intent(this, ActivityMA.class));
            }
        }
        if (checkPermissions(true)) {
            isPermissions = true;
            txtVolume.setTextColor(getResources().getColor(R.color.colText));
        } else {
            isPermissions = false;
            txtVolume.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onResume() {
        // When the flag is set, both lists are rebuilt from the databases and the playlist name
        // goes back to "Default"; otherwise the tablet layout is applied. The two branches exclude
        // each other, and any error is only logged.
        super.onResume();
        try {
            if ((VarGlobal.getkommVonMA())) {
                VarGlobal.setkommVonMA(false);  // habe wir gesehen
                DBtoList1();    // Liste neu aufbauen
                DBtoList2();    // Liste neu aufbauen
                VarGlobal.setLastPlaylistName("Default");
            } else {
                setTabletLayouts();  // Tablets
            }
        } catch (Exception e) {
            Log.e("Mixer: 2115", e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //===========================================================================
    //	                             Activity Ende
    //===========================================================================

}
