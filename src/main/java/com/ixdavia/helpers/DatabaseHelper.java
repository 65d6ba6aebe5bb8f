package com.ixdavia.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "musicalizer.db";
	private static final int DB_VERSION = 1;
	private SQLiteDatabase myDataBase;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE SONGS (SONG_ID TEXT PRIMARY KEY, TITLE TEXT, ARTIST TEXT, STATUS TEXT, LANGUAGE TEXT, MP3URL TEXT, MIDIURL TEXT, SECTION_ORDER INTEGER, SECTION_NAME TEXT)");
		db.execSQL("CREATE TABLE PRELOADED (SONG_ID TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE MYRECORDINGS (ID INTEGER PRIMARY KEY AUTOINCREMENT, SONG_ID TEXT, SONG_TITLE TEXT, SONG_USERTITLE TEXT, RECORDING_FILENAME TEXT, RECORDING_LENGTH INTEGER, USERID TEXT, RECORDING_DATE TEXT)");
		// la cancion por defecto viene en assets: la app funciona sin red desde el primer arranque
		db.execSQL("INSERT INTO SONGS VALUES ('11', 'Musicalizer', 'Musicalizer', 'pre', 'en', 'http://www.musicapp.example/songs/11.mp3', 'http://www.musicapp.example/songs/11.mid', 1, 'I am happy')");
		db.execSQL("INSERT INTO PRELOADED VALUES ('11')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
			close();
		} catch (android.database.SQLException e) {
			throw new IOException(e);
		}
	}

	public void openDataBase() {
		myDataBase = getWritableDatabase();
	}

	public boolean executeSQL(String strSQL) {
		myDataBase.execSQL(strSQL);
		return true;
	}

	public Cursor executeSelectSQL(String strSQL) {
		return myDataBase.rawQuery(strSQL, null);
	}

	@Override
	public synchronized void close() {
		super.close();
		myDataBase = null;
	}
}
