/*
 * Keeps a second playlist in its own file, playlist2.db, in the table wlzwei, with the same
 * columns and the same methods as the first playlist store, so the two lists never share rows. The
 * nested helper creates the table on first use and drops it on a version change. Call open()
 * first, because only open() sets the db handle that every other method works on; close() releases
 * it, and each returned Cursor must be closed by its reader.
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

public class DBAdapterWL2 {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FILEPATH = "filePath";
	public static final String KEY_SPIELZEIT = "Spielzeit";
	public static final String KEY_ARTIST = "Artist";
	public static final String KEY_TITLE = "Title";
	public static final String KEY_SORTIERSCHLUESSEL = "Sortierschluessel";
	
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "playlist2.db";
	private static final String DATABASE_TABLE = "wlzwei";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * The _id column is the cursor key that Android list adapters require. AUTOINCREMENT stops ids
	 * of deleted rows from being reused, also after deleteAll.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE wlzwei (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"filePath TEXT, " +
			"Spielzeit TEXT, " +
			"Artist TEXT, " +
			"Title TEXT, " +
			"Sortierschluessel INTEGER);";

	
	private final DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	/**
	 * The database is not touched until open() asks the helper for a writable handle.
	 */
	public DBAdapterWL2(Context ctx){
		DBHelper = new DatabaseHelper(ctx);
	}
	
	
	private static class DatabaseHelper extends SQLiteOpenHelper{
		
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL(DATABASE_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version "
					+ oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	public DBAdapterWL2 open() throws SQLException{
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		DBHelper.close();
	}
	
	/**
	 * Inserts one row; SQLite picks the _id, and this method does not report it.
	 */
	public void insertMP3(String filePath,String Spielzeit, String Artist, String Title,int Sortierschluessel){
		ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FILEPATH, filePath);
        initialValues.put(KEY_SPIELZEIT, Spielzeit);
        initialValues.put(KEY_ARTIST, Artist);
        initialValues.put(KEY_TITLE, Title);
        initialValues.put(KEY_SORTIERSCHLUESSEL, Sortierschluessel);
        db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Returns true only if at least one row had that _id and was deleted.
	 */
	public boolean deleteMP3 (int Id) {
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + Id, null) > 0;
	}
	
	public void deleteAll() {
	    db.delete(DATABASE_TABLE, null, null);
	}
	
	/**
	 * STitel selects the sort column and must be non-null. Artist, Title and Sortierschluessel are
	 * honoured, and anything else sorts by Artist, so "" sorts by artist too. The ascending order
	 * ignores case.
	 */
	public Cursor getAllMP3(String STitel){
		String sOrderBy = KEY_ARTIST;
		
		if (STitel.equals(KEY_ARTIST)) 
			sOrderBy = KEY_ARTIST;
		
		if (STitel.equals(KEY_TITLE)) 
			sOrderBy = KEY_TITLE;
		
		if (STitel.equals(KEY_SORTIERSCHLUESSEL)) 
			sOrderBy = KEY_SORTIERSCHLUESSEL;
		
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, 
				KEY_FILEPATH,
				KEY_SPIELZEIT, 
				KEY_ARTIST, 
				KEY_TITLE,
				KEY_SORTIERSCHLUESSEL
				}, 
				null,
				null,
				null,
				null,
				sOrderBy.concat(" Collate NOCASE ASC"));
	}
	
	public Cursor getSucheFilePfad(String theInput) throws SQLException {
	    // The search text is bound, not spliced into the SQL, and the surrounding % signs make it
	    // a substring match: "live" matches /sd/Live/x.mp3. Wildcard characters in the input keep
	    // their LIKE meaning.
	    String mQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_FILEPATH + " LIKE ?" ;
		
		Cursor mCursor = db.rawQuery(mQuery, new String[] {"%" + theInput + "%"});
	    // Moves to the first match; an empty result leaves a cursor with count 0.
	    if (mCursor != null) 
	        mCursor.moveToFirst();

	    return mCursor;
		}
	
	/**
	 * Fetches the row with this _id, positioned on it, or an empty cursor when no such row exists.
	 */
	public Cursor getMP3(int theInput) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, 
				KEY_FILEPATH,
				KEY_SPIELZEIT, 
				KEY_ARTIST, 
				KEY_TITLE,
				KEY_SORTIERSCHLUESSEL
				}, 
				KEY_ROWID + "=" + theInput, 
				null,
				null,
				null,
				null,
				null);
		
		if (mCursor != null) 
	        mCursor.moveToFirst();
	    
		return mCursor;
	}
	
	public long DBcount(){
		// Row count of the table, computed by SQLite.
		return DatabaseUtils.queryNumEntries(db, DATABASE_TABLE);
	}
	
}
