/*
 * Keeps music files in one SQLite table. Each row holds file name, length, path, play time,
 * bitrate, track, artist, title, album, year, genre, comment and a favourite flag of "ja" or
 * "nein", all stored as text. Callers construct the adapter, call open before any other method,
 * and close when finished. Every query and change goes through the handle that open sets. Sort
 * requests accept six tag column names and fall back to Artist for any other value.
 */
package de.th.mp3_djfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapterMA {
    /**
     * Auto-incremented primary key; the row IDs passed to deleteMP3, getMP3 and updateFavorit
     * refer to this column.
     */
    public static final String KEY_ROWID = "_id";
    // die ausgewerteten ID3_Tags
    public static final String KEY_FILENAME = "fileName",     //Name mp3
            KEY_FILELENGTH = "fileLength",     //Länge mp3
            KEY_FILEPATH = "filePath",         //Pfad mp3
            KEY_SPIELZEIT = "Spielzeit",       //MM:SS
            KEY_BITRATE = "Bitrate",           //in Kilo-Bit pro Sekunde
            KEY_TRACK = "Track",               //Titel 1 . . n
            KEY_ARTIST = "Artist",             //Ausführender
            KEY_TITLE = "Title",               //Titel
            KEY_ALBUM = "Album",               //von welchem Album
            KEY_YEAR = "Year",                 //aus welchen Jahr
            KEY_GENRE = "Genre",
            KEY_COMMENT = "Comment",
            KEY_ISFAVORIT = "isFavorit";       //Lieblingsstück ja oder nein?
    private static final String TAG = "DBAdapter";
    private static final String DATABASE_NAME = "musikarchiv.db";
    private static final String DATABASE_TABLE = "connections";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on the next open, which drops the
     * table and every stored entry.
     */
    private static final int DATABASE_VERSION = 1;

    //SQL-Structure in Datenbank
    private static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_FILENAME + " TEXT, " +
                    KEY_FILELENGTH + " TEXT, " +
                    KEY_FILEPATH + " TEXT, " +
                    KEY_SPIELZEIT + " TEXT, " +
                    KEY_BITRATE + " TEXT, " +
                    KEY_TRACK + " TEXT, " +
                    KEY_ARTIST + " TEXT, " +
                    KEY_TITLE + " TEXT, " +
                    KEY_ALBUM + " TEXT, " +
                    KEY_YEAR + " TEXT, " +
                    KEY_GENRE + " TEXT, " +
                    KEY_COMMENT + " TEXT, " +
                    KEY_ISFAVORIT + " TEXT);";
    private final DatabaseHelper DBHelper;
    /**
     * Null until open is called; inserts, updates, deletes and queries all use it.
     */
    private SQLiteDatabase db;

    //Konstruktor
    public DBAdapterMA(Context ctx) {
        this.DBHelper = new DatabaseHelper(ctx);
    }

    //database öffnen
    public DBAdapterMA open() throws SQLException {
        // On first use of the file, getWritableDatabase creates the table through
        // DatabaseHelper.onCreate; returning this allows new DBAdapterMA(ctx).open() in one
        // expression.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //database schliessen
    public void close() {
        // Closing the helper also closes the handle from open, so open must be called again before
        // further use.
        DBHelper.close(); //closed Instanz der Klasse DBHelper
    }

    //einlesen Daten aktuelles MP3-File in Datenbank
    public void insertMP3(String fileName, String fileLength, String filePath, String Spielzeit, String Bitrate, String Track,
                          String Artist, String Title, String Album, String Year, String Genre, String Comment, String isFavorit) {

        // Each call adds a new row with a fresh _id; nothing here checks for duplicates, so
        // inserting the same file twice gives two rows.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FILENAME, fileName);
        initialValues.put(KEY_FILELENGTH, fileLength);
        initialValues.put(KEY_FILEPATH, filePath);
        initialValues.put(KEY_SPIELZEIT, Spielzeit);
        initialValues.put(KEY_BITRATE, Bitrate);
        initialValues.put(KEY_TRACK, Track);
        initialValues.put(KEY_ARTIST, Artist);
        initialValues.put(KEY_TITLE, Title);
        initialValues.put(KEY_ALBUM, Album);
        initialValues.put(KEY_YEAR, Year);
        initialValues.put(KEY_GENRE, Genre);
        initialValues.put(KEY_COMMENT, Comment);
        initialValues.put(KEY_ISFAVORIT, isFavorit);

        db.insert(DATABASE_TABLE, null, initialValues);
    }

    //löschen track nach ID
    public void deleteMP3(int rowId) {
        // Removes at most one row, since _id is the primary key; an unknown ID changes nothing.
        db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null);
    }

    //löschen ganze db
    public void deleteAll() {
        // A null WHERE clause removes every row but keeps the table, and AUTOINCREMENT keeps
        // counting from the highest ID used before.
        db.delete(DATABASE_TABLE, null, null);
    }

    //suchen alles
    public Cursor getAllMP3(String s) {
        //sortieren Ascending (Default Artist) nach Artist, Title, Year, Album, Genre, Comment
        String order = "Artist";
        // Only these six names change the sort column; any other value, e.g. "Bitrate", keeps the
        // default Artist.
        if (s.equals("Artist")) order = "Artist";
        if (s.equals("Title")) order = "Title";
        if (s.equals("Genre")) order = "Genre";
        if (s.equals("Year")) order = "Year";
        if (s.equals("Album")) order = "Album";
        if (s.equals("Comment")) order = "Comment";

        // Columns come back in the order _id, file name, length, path, play time, bitrate, track,
        // artist, title, album, year, genre, comment, favourite, so cursor index 7 is Artist.
        // Unlike the other queries, this cursor is not moved to the first row.
        return db.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                        KEY_FILENAME,
                        KEY_FILELENGTH,
                        KEY_FILEPATH,
                        KEY_SPIELZEIT,
                        KEY_BITRATE,
                        KEY_TRACK,
                        KEY_ARTIST,
                        KEY_TITLE,
                        KEY_ALBUM,
                        KEY_YEAR,
                        KEY_GENRE,
                        KEY_COMMENT,
                        KEY_ISFAVORIT},
                null, null,
                null, null, order.concat(" Collate NOCASE ASC"));
    }

    //sammeln aller MP3 Stücke mit Flag-Eintrag = 'ja', sortiert
    public Cursor getFavoriten(String sortieren) throws SQLException {

        //sortieren Ascending (Default Artist) nach Artist, Title, Comment, Album, Genre
        String order = "Artist";
        // Same fallback as getAllMP3: the chosen name goes straight into the ORDER BY text, so
        // only these fixed column names can reach it.
        if (sortieren.equals("Artist")) order = "Artist";
        if (sortieren.equals("Title")) order = "Title";
        if (sortieren.equals("Genre")) order = "Genre";
        if (sortieren.equals("Year")) order = "Year";
        if (sortieren.equals("Album")) order = "Album";
        if (sortieren.equals("Comment")) order = "Comment";

        // SELECT * returns columns in table order, matching getAllMP3; COLLATE NOCASE sorts "abba"
        // and "ABBA" together.
        Cursor mCursor =
                db.rawQuery(
                        "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_ISFAVORIT + " = 'ja' ORDER BY " + order + " COLLATE NOCASE",
                        null);

        // The cursor is moved to its first row before it is returned; with no matches moveToFirst
        // returns false and the cursor is empty.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //suche nach Filenamen und Filen-Länge
    public Cursor getSucheFilename(String fileName, String fileLength) throws SQLException {
        // Both values are bound as parameters and wrapped in %, so they match as substrings:
        // "song" also finds "mysong.mp3", and a length of "400" also matches "14000".
        Cursor mCursor =
                db.rawQuery(
                        "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_FILENAME + " LIKE ? AND " + KEY_FILELENGTH + " LIKE ?",
                        new String[]{"%" + fileName + "%", "%" + fileLength + "%"});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //suche nach uebergebenem Suchwort und boolean Favorit
    public Cursor getSuche(String s, String sortieren, Boolean bFavoriten) throws SQLException {

        //Hochkommas im Suchbegriff werden durch % ersetzt, damit die SQL-Zeichenkette nicht unterbrochen wird;
        //das Prozentzeichen ist dann ein Platzhalter für beliebige Zeichen
        s = s.replace("'", "%");

        //Nach welchen Spalten Sortiert werden soll
        String order = "Artist";
        if (sortieren.equals("Artist")) order = "Artist";
        if (sortieren.equals("Title")) order = "Title";
        if (sortieren.equals("Genre")) order = "Genre";
        if (sortieren.equals("Year")) order = "Year";
        if (sortieren.equals("Album")) order = "Album";
        if (sortieren.equals("Comment")) order = "Comment";
        Cursor mCursor;
        // Without the favourite filter, the term is matched as a substring in artist, title,
        // genre, album, comment and year; e.g. "rock" finds the genre "Hardrock". Because quotes
        // became %, "Don't" also matches "Donut".
        if (!bFavoriten) {
            //Alle Spalten in die gesucht werden soll
            String spalten = "Artist LIKE '%" + s + "%' OR Title LIKE '%" + s + "%' OR Genre LIKE '%" + s + "%' OR Album LIKE '%" + s + "%' OR Comment LIKE '%" + s + "%' OR Year LIKE '%" + s + "%' ORDER BY " + order + " Collate NOCASE ASC";
            mCursor = db.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + spalten, null);
        }
        else
        {
            //Alle Spalten in die gesucht werden soll
            String spalten = "(Artist LIKE '%" + s + "%' OR Title LIKE '%" + s + "%' OR Album LIKE '%" + s + "%' OR Comment LIKE '%" + s + "%' OR Genre LIKE '%" + s + "%' OR Year LIKE '%" + s + "%') ORDER BY " + order + " Collate NOCASE ASC";
            // Here the OR group is in parentheses, so the 'ja' condition applies to every
            // alternative and not just to the first LIKE.
            mCursor = db.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_ISFAVORIT + " = 'ja' AND " + spalten, null);
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //suchen nach ID
    public Cursor getMP3(int rowId) throws SQLException {
        //distinct (true)
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                KEY_FILENAME,     //String
                                KEY_FILELENGTH,   //String
                                KEY_FILEPATH,     //String
                                KEY_SPIELZEIT,    //String
                                KEY_BITRATE,      //String
                                KEY_TRACK,        //String
                                KEY_ARTIST,       //String
                                KEY_TITLE,        //String
                                KEY_ALBUM,        //String
                                KEY_YEAR,         //String
                                KEY_GENRE,        //String
                                KEY_COMMENT,      //String
                                KEY_ISFAVORIT},   //String
                KEY_ROWID + "=" + rowId, null, null, null, null, null);
        // The cursor holds at most one row, because _id is unique, and is positioned on it; for an
        // unknown ID it is empty.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //update Flag isFavorit je nach Betätigung des Buttons aktualisieren
    public void updateFavorit(Integer rowId, Boolean favorit) {
        ContentValues args = new ContentValues();
        // true stores "ja", the value that getFavoriten and the favourite search select; false
        // stores "nein".
        if (favorit) args.put(KEY_ISFAVORIT, "ja");
        else args.put(KEY_ISFAVORIT, "nein");
        db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
    }

    public long DBcount() {
        // Counts all rows, favourites or not.
        return DatabaseUtils.queryNumEntries(db, DATABASE_TABLE);
    }

    /**
     * Creates the table on first open and recreates it empty when DATABASE_VERSION rises.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        //Konstruktor
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        //create database
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        //upgrade database
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion +
                    " to " + newVersion + ", which will destroy all old data");

            // The drop must come before onCreate because CREATE TABLE fails on an existing table;
            // all stored entries are lost.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
