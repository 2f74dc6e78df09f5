package com.drataro.mtvstreaming;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper that keeps one row per box in the datas table, keyed by id and looked up by the
 * Cpu column.
 */
public class PixelMagicDB extends SQLiteOpenHelper {
	// Database Version
	private static final int DATABASE_VERSION = 1;
 
	// Database Name
	private static final String DATABASE_NAME = "dataManager";
 
	// datas table name
	private static final String TABLE_DATAS = "datas";
 
	// datas Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_MTVNAME = "MTVName";
	private static final String KEY_STREAMQUALITY = "StreamQuality";
	private static final String KEY_HOST = "Host";
	private static final String KEY_PORT = "StreamPort";
	private static final String KEY_AUTONETWORK = "AutoNetwork";
	private static final String KEY_CPU = "Cpu";
	private static final String KEY_AUTOHOST = "autohost";
	private static final String KEY_AUTOPORT = "autoport";
	private static final String KEY_WIFIQUAL = "WifiQual";
	
	/**
	 * Column positions in the order the table is created and queried. getInt and getEachData read
	 * by position, so these must follow the CREATE TABLE column order.
	 */
	public  static final int keyid = 0;
	public  static final int mtvname = 1;
	public  static final int streamquality = 2;
	public  static final int host = 3;
	public  static final int port = 4;
	public  static final int autonetwork = 5;
	public  static final int cpu = 6;
	public  static final int autohost = 7;
	public  static final int autoport = 8;
	public  static final int wifiqual = 9;	
	
	 
	public PixelMagicDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
 
	// Downgrading database
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATAS);
	 
		// Create tables again
		onCreate(db);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping the table first lets onUpgrade and onDowngrade rebuild it through this method.
		// Any version change therefore discards every stored row.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATAS);
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_DATAS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_MTVNAME + " TEXT,"
				+ KEY_STREAMQUALITY + " INTEGER," + KEY_HOST + " TEXT,"
				+ KEY_PORT + " INTEGER, " + KEY_AUTONETWORK + " INTEGER,"
				+ KEY_CPU + " TEXT, " + KEY_AUTOHOST + " TEXT,"
				+ KEY_AUTOPORT + " INTEGER," + KEY_WIFIQUAL + " INTEGER)";
		db.execSQL(CREATE_CONTACTS_TABLE);
	}
	@Override
	// Upgrading database
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATAS);
	 
		// Create tables again
		onCreate(db);
	}   
 
	private SQLiteDatabase m_db;
	private Cursor m_cursor;

	
	public int curr_stream_qual = -1;
	public int wifi_stream_qual = -1;
	/**
	 * Inserts a row only when no row has this cPU value yet. Returns 1 on insert and 0 when a row
	 * already exists, so a caller can add the result to its next free id.
	 */
	public int addData(int id, String mtvname, int streamQuality, String host, int streamPort, int autoNetwork
		,String cPU, String autohost, int autoport, int wifiqual) {
		// On a match this call also loads curr_stream_qual and wifi_stream_qual from the existing
		// row.
		int ava = CheckAva(cPU);
		if (ava >= 0 )
		{
			return(0);
		}
		// Open the database for writing
		SQLiteDatabase db = this.getWritableDatabase();
 
		// Create a ContentValues object and populate it
		ContentValues values = new ContentValues();
		values.put(KEY_ID, id);
		values.put(KEY_MTVNAME, mtvname);
		values.put(KEY_STREAMQUALITY, streamQuality);
		values.put(KEY_HOST, host);
		values.put(KEY_PORT, streamPort);
		values.put(KEY_AUTONETWORK, autoNetwork);
		values.put(KEY_CPU, cPU);
		values.put(KEY_AUTOHOST, autohost);
		values.put(KEY_AUTOPORT, autoport);
		values.put(KEY_WIFIQUAL, wifiqual);
		
 
		// Apply the new data to the database
		db.insert(TABLE_DATAS, null, values);
 
		// Close the database, freeing it to be used by other programs
		db.close();
		return(1);
	}
	
	/**
	 * Returns the id of the first row whose Cpu equals cPU, or -1 when there is none. On a match
	 * it also copies that row's StreamQuality and WifiQual into the public fields.
	 */
	public int CheckAva(String cPU){
		int ret = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery
				("SELECT   * FROM " + TABLE_DATAS
						+ " WHERE " + KEY_CPU + "= ?",
						new String[] {cPU});
		if (cursor == null) {
			return ret;
		}
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
			return ret;
		}		
		// Reads by column position, so SELECT * must return the columns in creation order.
		ret = cursor.getInt(keyid);
		curr_stream_qual = cursor.getInt(streamquality);
		wifi_stream_qual = cursor.getInt(wifiqual);

		//don't forget close cursor
		cursor.close();
		db.close();
		
		return(ret);
	}
	
	//query the data by unique id index
	//return the id, or -1 if not found
	public int getData(int idx ) {

		// Only one lookup stays open at a time, so the previous connection and cursor are closed
		// before a new query.
		if (m_db != null) {
			m_db.close();
		}
		// Open the database for reading
		m_db = this.getReadableDatabase();
		if (m_cursor != null) {
			m_cursor.close();
		}
		m_cursor = m_db.query(TABLE_DATAS, new String[] {
				KEY_ID, KEY_MTVNAME, KEY_STREAMQUALITY, KEY_HOST,
				KEY_PORT, KEY_AUTONETWORK, KEY_CPU, KEY_AUTOHOST,
				KEY_AUTOPORT, KEY_WIFIQUAL
				}, KEY_ID + "=?",
				new String[] { String.valueOf(idx) }, null, null,
				null, null);	
		if (m_cursor == null){
			return -1;
		}
		if (m_cursor.getCount() == 0) {
			return -1;
		}
		m_cursor.moveToFirst();
		// The cursor is left open on the found row so getEachData can read its columns until
		// finishQuery is called.
		int ret = m_cursor.getInt(keyid);
		
		//we don't close here but used outside
		
		return(ret);			
	}

	//return data string of each index
	public String getEachData(int index){	
		// Valid only after getData returned a non-negative id and before finishQuery. The index is
		// one of the column position constants.
		return(m_cursor.getString(index));
	}


	/**
	 * Ends a getData lookup. After this, getEachData cannot be used until the next getData.
	 */
	public void finishQuery(){
		if (m_cursor != null) {
			m_cursor.close();
			m_cursor = null;
		}
		if (m_db != null) {
			m_db.close();
		}		
		
	}    
 
 
   /**
    * Returns the MTVName of every row in table order, or an empty list when the table has no rows.
    */
   public List<String> getAllDatas(){
	   List<String> datas = new ArrayList<String>();
	   // Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DATAS;		 
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
			datas.add(cursor.getString(mtvname));
			} while (cursor.moveToNext());
		}

		//don't forget close cursor
		cursor.close();
		db.close();
		return(datas);
   }
	   
    // Updating single data
    public void updateDatas(int id, String mtvname, int streamQuality, String host, int streamPort, int autoNetwork
		,String cPU, String autohost, int autoport, int wifiqual) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ID, id);
		values.put(KEY_MTVNAME, mtvname);
		values.put(KEY_STREAMQUALITY, streamQuality);
		values.put(KEY_HOST, host);
		values.put(KEY_PORT, streamPort);
		values.put(KEY_AUTONETWORK, autoNetwork);
		values.put(KEY_CPU, cPU);
		values.put(KEY_AUTOHOST, autohost);
		values.put(KEY_AUTOPORT, autoport);
		values.put(KEY_WIFIQUAL, wifiqual);
		
		// The row is matched on id, and id is written back with the same value.
		db.update(TABLE_DATAS, values, KEY_ID + "=" + id, null);
		db.close(); // Closing database connection
    }

       
 
    /**
     * Returns one more than the largest stored id, or 1 for an empty table. For example, ids 3 and
     * 7 give 8.
     */
    public int generateUnique(){
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_DATAS;
		int unique = 0;		 
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows to find the highest id
		if (cursor.moveToFirst()) {
			do {
				int now = cursor.getInt(keyid);
				if (now > unique) {
					unique = now;
				}
			} while (cursor.moveToNext());
		}

		// return the next free id
		cursor.close();
		db.close();
		unique +=1;
		return(unique);
   }
   
 // Getting datas Count
	public int getDatasCount() {
		// Counts the rows by fetching all of them.
		String countQuery = "SELECT  * FROM " + TABLE_DATAS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
 
		// return count
		return count;
	}

 
 
}
