/*
 * Stores, lists and deletes the user's recordings in the MYRECORDINGS table through
 * DatabaseHelper, and deletes recording files from storage. Each method creates and opens its own
 * DatabaseHelper from the held Context, so no database handle is shared between calls. Saving
 * inserts a row stamped with the current local time and the global user ID. Listing reads every
 * row newest first into LocalRecordingEntry objects. Deleting reads a row's filename, deletes that
 * file and then the row. When the database cannot be opened, an alert is shown and the method
 * returns an empty string, null or false.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;

import com.ixdavia.common.common;
import com.ixdavia.helpers.Alerter;
import com.ixdavia.helpers.DatabaseHelper;
import com.ixdavia.helpers.Logger;
import com.ixdavia.rkinterface.LocalRecordingEntry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class LocalRecordings {

		private final Context thisContext;
	
		public LocalRecordings(Context cntxt)
		{
			thisContext = cntxt;			
		}

		/**
		 * Returns strFilename once the insert has run. A false result from executeSQL is only
		 * logged, so the filename is still returned in that case. An SQLException from the insert,
		 * or a failure to open the database, returns an empty string instead. The artist argument
		 * is stored in the song_usertitle column.
		 */
		public String saveLocalRecording(String strSongID, String strSongTitle, String strSongArtist, int iRecType, String strFilename, int iLength)
		{
			String strSQL;
	    	DatabaseHelper myDb = new DatabaseHelper(this.thisContext);
				
			try
			{
				myDb.openDataBase();
			}
			catch (SQLException eSQL)
			{
				Alerter.ShowAlert(thisContext, R.string.database, R.string.cannotopendatabase);
				return "";
			}

			// The fields are zero-padded from year down to second, so text order matches time
			// order, which the ORDER BY recording_date DESC in getLocalRecordings relies on.
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = dt.format(new Date());

			// Each quoted value has its single quotes doubled, so a title like rock'n'roll becomes
			// 'rock''n''roll' inside the SQL literal. iLength goes in unquoted as a number.
			strSQL = "insert into MYRECORDINGS (song_id, song_title, song_usertitle, recording_filename, recording_length, userid, recording_date) values ('" + strSongID.replace("'", "''") + "','" + strSongTitle.replace("'", "''") + "','" + strSongArtist.replace("'", "''") + "','" + strFilename.replace("'", "''") + "'," + iLength
					+ ",'" + common.g_strUserID + "','" + date + "')";
			try
			{
				if (!myDb.executeSQL(strSQL))
				{
					Logger.i("savelocalrecording", "Recording not saved in database");
				}
			}
			catch (android.database.SQLException e)
			{
				Logger.e("SQL INSERT", e.getMessage());
				Logger.e("SQL INSERT", strSQL);
				myDb.close();
				return "";
			}
			myDb.close();
			return strFilename;
		}


		/**
		 * Static, so it needs only a Context and the row id. The filename must be read before the
		 * row is deleted, because the row is the only place the path is kept. The return value
		 * reflects the row delete only; the result of File.delete is ignored.
		 */
		public static boolean DeleteLocalRecording(Context aContext, int id)
		{
			String strFilename;
	    	DatabaseHelper myDb = new DatabaseHelper(aContext);
			Cursor c;
	    	
			try
			{
				myDb.openDataBase();		
				c = myDb.executeSelectSQL("select recording_filename from MYRECORDINGS where id=" + id);
				// Positions the cursor on the matching row so getString(0) below reads its
				// recording_filename.
				c.moveToFirst();
			}
			catch (SQLException eSQL)
			{
				Alerter.ShowAlert(aContext, R.string.database, R.string.cannotopendatabase);
				return false;
			}
			
			strFilename = c.getString(0);
			c.close();
			File fileToDelete = new File(strFilename);
			fileToDelete.delete();
			// SQLite table names are case-insensitive, so myrecordings names the same MYRECORDINGS
			// table.
			boolean bRet = myDb.executeSQL("delete from myrecordings where id=" + id);
			myDb.close();
			return bRet;
		}


		/**
		 * An empty table yields an empty Vector. Null is returned only when opening the database
		 * or running the query throws SQLException.
		 */
		public Vector<LocalRecordingEntry> getLocalRecordings()
		{
			LocalRecordingEntry pRecordingEntry;
	    	DatabaseHelper myDb = new DatabaseHelper(this.thisContext);
			Vector<LocalRecordingEntry> vectorRecordingEntries;
			Cursor c;
				
			try
			{
				myDb.openDataBase();
				c = myDb.executeSelectSQL("select song_id, song_title, song_usertitle, recording_filename, recording_length, recording_date, id from MYRECORDINGS  ORDER BY recording_date DESC");
				c.moveToFirst();				
			}
			catch (SQLException eSQL)
			{
				Alerter.ShowAlert(this.thisContext, R.string.database, R.string.cannotopendatabase);
				return null;
			}
			
			vectorRecordingEntries = new Vector<LocalRecordingEntry>();
			
			// Column indexes follow the SELECT list: 0 song_id through 6 id. Each pass copies the
			// current row and then advances the cursor.
			for (int i=0; i < c.getCount(); i++)
			{
				pRecordingEntry = new LocalRecordingEntry();			
				pRecordingEntry.strSongID = c.getString(0);
				pRecordingEntry.strSongTitle = c.getString(1);		
				pRecordingEntry.strSongArtist = c.getString(2);
				pRecordingEntry.strFilename = c.getString(3);
				pRecordingEntry.iRecordingLength = c.getInt(4);
				pRecordingEntry.strRecordingDate = c.getString(5);
				pRecordingEntry.id = c.getInt(6);
				vectorRecordingEntries.add(pRecordingEntry);
				c.moveToNext();
			}
			c.close();
			myDb.close();
			return vectorRecordingEntries;
		}

         /**
          * With ".wav" this deletes <external storage>/Musicalizer/mstmp.wav. An extension given
          * without a dot, such as "wav", produces mstmpwav.
          */
         public void deleteTmpFile(String strExtension)
         {
        	String strFile;
      		strFile = sanitizePath("/Musicalizer/mstmp", strExtension);
      		File f = new File(strFile);
	        f.delete();
         }
         
         /**
          * The extension is appended only when no dot appears anywhere in the path, including in
          * directory names. The relative path is always placed under the external storage root.
          */
         private String sanitizePath(String  path, String extension) {
              if (!path.startsWith("/")) {
                   path = "/" + path;
              }
              if (!path.contains(".")) {
                   path += extension;
              }
              return Environment.getExternalStorageDirectory().getAbsolutePath()+path;
         }
}
