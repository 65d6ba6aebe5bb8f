/*
 * Shows a splash screen while a background thread prepares shared startup state, then hands off to
 * MainActivity. onCreate takes a bright-screen wake lock, records connectivity in
 * common.g_isnotred, creates the local database and starts the thread. The thread refreshes the
 * SONGS table through updateDB at most once an hour when online, loads songs into
 * common.dataSongs, restores a login from saved preferences and places the music files in
 * common.g_dirFiles. Only then does it start MainActivity and finish. Results are written to
 * static fields of common rather than returned, and the wake lock is released in onDestroy.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixdavia.common.common;
import com.ixdavia.helpers.Alerter;
import com.ixdavia.helpers.DatabaseHelper;
import com.ixdavia.helpers.Functions;
import com.ixdavia.helpers.Logger;
import com.ixdavia.rkinterface.KaraokeSong;
import com.ixdavia.rkinterface.IxdaViaInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

import org.xiph.vorbis.decoder.VorbisDecoder;

public class PortadaActivity extends Activity {
	
	/**
	 * Kept so the anonymous Runnable can pass the activity as a Context.
	 */
	private Activity thisActivity;
	private Functions MyFunctions = new Functions();
	/**
	 * Held from onCreate until onDestroy, so the screen stays bright for the whole splash.
	 */
	PowerManager.WakeLock wl;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // permitAll turns off StrictMode thread checks on releases after Gingerbread, so disk and
        // network work is not flagged on whichever thread runs it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
          }

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"Playing Lock"); 
        this.wl.acquire();
        
        setContentView(R.layout.portada);
        thisActivity = this;

        // Must be set before the thread starts, because every asset path below is built from it.
        common.g_dirFiles = MyFunctions.getDirApp(thisActivity);

        
        // Connectivity is read once here, and the thread reuses the flag for every online or
        // offline choice, so a change during startup is not seen.
        boolean bIsInternetAvailable = (new Reachability()).IsInternetAvailable(this);
        if (bIsInternetAvailable == false)
        {
        	common.g_isnotred = true;
        }
        else
        {
        	common.g_isnotred = false;
        }
        
        
    	// If creation fails, the alert finishes the activity and the early return skips the
    	// thread, so MainActivity is never launched.
    	DatabaseHelper myDbHelper = new DatabaseHelper(getBaseContext());
        try 
        {
			myDbHelper.createDataBase();
		} 
        catch (IOException e1) 
        {
        	Alerter.ShowAlertAndFinish(this, R.string.database, R.string.cannotcreatedatabase);
        	return;
		}
        
        common.g_isIncrRatingAsk = false;
        
        // Runs the slow startup work off the UI thread; the splash lasts the time of that work
        // plus the 1.5 s sleep at its end.
        Thread t=new Thread(new Runnable() 
        {
				public void run() 
				{
					try
					{
			        	SharedPreferences prefs = new ObscuredSharedPreferences(thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));		
			        	// The key includes common.g_strLocalizationSearch, so each localization
			        	// has its own hourly timer; a missing key reads as 0 and forces a refresh.
			        	long timeToken = prefs.getLong("updatedb_time_" + common.g_strLocalizationSearch, 0);
			        	// refresh the song list at most once an hour
			        	if (timeToken == 0 || System.currentTimeMillis() - timeToken > DateUtils.HOUR_IN_MILLIS)
			        	{
			        		if (common.g_isnotred == false)
			        		{
			        			// The timestamp is saved before updateDB runs, so a failed refresh
			        			// still waits an hour. For example, with a token written at 10:00,
			        			// a start at 10:30 skips the refresh and a start at 11:01 performs
			        			// it.
			        			SharedPreferences.Editor edit = prefs.edit();
			        			edit.putLong("updatedb_time_" + common.g_strLocalizationSearch, System.currentTimeMillis());
			        			edit.commit();	
				        		updateDB();
			        		}
			        	}
			        	// A fresh vector replaces any earlier list before getSongs fills it.
			        	common.dataSongs = new Vector<KaraokeSong>();
			    		MyFunctions.getSongs(thisActivity);
			    		
			    		// Missing keys default to "", which the length checks below treat as
			    		// absent.
			    		String strUsername = prefs.getString("rk_username", "");
			    		String strPassword = prefs.getString("rk_password", "");
			    		String strFacebookId = prefs.getString("rk_facebookid", "");
			    		String strGoogleEmail = prefs.getString("rk_googleemail", "");
			    		String strUserId = prefs.getString("rk_userid", "");
			    		
			    		// Saved credentials are tried in order: username with password, then
			    		// username with Facebook id, then username with Google email; only the
			    		// first pair present is used.
			    		if (strUsername.length() > 0 && strPassword.length() > 0)
			    		{
			    			if (common.g_isnotred == false)
			    			{
				        		IxdaViaInterface pIxdaViaInterface = new IxdaViaInterface();
								boolean bSuccessful = pIxdaViaInterface.loginUser(strUsername, strPassword);
								if (bSuccessful == true)
								{
									Logger.i("Login", "Login successful");
									common.g_bIsLoggedIn = true;
									pIxdaViaInterface.getUserProfile(strUsername);
									common.g_strUserID = pIxdaViaInterface.pUserProfile.strUserProfileID;
									common.g_strUsername = strUsername;
									common.g_strLocalizationSearch = pIxdaViaInterface.pUserProfile.strUserProfileSite;
									common.g_strLocalizationUser = pIxdaViaInterface.pUserProfile.strUserProfileSite;
									common.g_isofflinemode = false;
									common.g_miperfil = pIxdaViaInterface.pUserProfile;
								}
								else
								{
									Logger.i("Login", "Login unsuccessful");
								}
			    			}
			    			else
			    			{
			    				// Offline with a saved password, the user is marked logged in from
			    				// stored values without contacting the server, and the search
			    				// localization is cleared.
			    				common.g_bIsLoggedIn = true;
				    			common.g_strUserID = strUserId;
				    			common.g_strUsername = strUsername;
				    			common.g_strLocalizationSearch = "";
				    			common.g_isofflinemode = true;
			    			}
			    		}
			    		else 
			    		{
			    			if (strUsername.length() > 0 && strFacebookId.length() > 0)
			    			{
			    				if (common.g_isnotred == false)
			    				{
			    					IxdaViaInterface pIxdaViaInterface = new IxdaViaInterface();
			    					pIxdaViaInterface.checkUserFacebook(strFacebookId);
			    					if (pIxdaViaInterface.pUserProfile != null)
			    					{
			    						// A social login counts only when the server's profile
			    						// name equals the stored username; otherwise the login
			    						// fields are left unchanged. Unlike the password path,
			    						// g_strLocalizationSearch is not updated here.
			    						if (pIxdaViaInterface.pUserProfile.strUserProfileName.equals(strUsername) == true)
			    						{
			    							common.g_bIsLoggedIn = true;
			    							common.g_strUserID = pIxdaViaInterface.pUserProfile.strUserProfileID;
			    							common.g_strUsername = strUsername;
			    							common.g_strLocalizationUser = pIxdaViaInterface.pUserProfile.strUserProfileSite;
			    							common.g_isofflinemode = false;
			    							common.g_miperfil = pIxdaViaInterface.pUserProfile;
			    						}
			    					}
			    				}
			    			}
				    		else 
				    		{
				    			if (strUsername.length() > 0 && strGoogleEmail.length() > 0)
				    			{
				    				if (common.g_isnotred == false)
				    				{
				    					IxdaViaInterface pIxdaViaInterface = new IxdaViaInterface();
				    					pIxdaViaInterface.checkUserGooglePlus(strGoogleEmail);
				    					if (pIxdaViaInterface.pUserProfile != null)
				    					{
				    						if (pIxdaViaInterface.pUserProfile.strUserProfileName.equals(strUsername) == true)
				    						{
				    							common.g_bIsLoggedIn = true;
				    							common.g_strUserID = pIxdaViaInterface.pUserProfile.strUserProfileID;
				    							common.g_strUsername = strUsername;
				    							common.g_strLocalizationUser = pIxdaViaInterface.pUserProfile.strUserProfileSite;
				    							common.g_isofflinemode = false;
				    							common.g_miperfil = pIxdaViaInterface.pUserProfile;
				    						}
				    					}
				    				}
				    			}
				    		}
			    		}
			    		
			    		// Ice Cream Sandwich and later copy the ogg file as is; earlier releases
			    		// use a wav decoded from it, and decoding is skipped when the wav already
			    		// exists. Both branches copy the MIDI file.
			    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			    		{
				    		copyAsset(getAssets().open("11.ogg"), new File(common.g_dirFiles + "/11.ogg"));
				    		copyAsset(getAssets().open("11.mid"), new File(common.g_dirFiles + "/11.mid"));
			    		}
			    		else
			    		{
			    			// older devices get the ogg decoded to wav
			    			common.g_sFileMusic = "11.wav";
							  InputStream ogg = getAssets().open("11.ogg");
							  File wav = new File(common.g_dirFiles + "/11.wav");
							  if (!wav.exists()) {
							  VorbisWav decoder = new VorbisWav(ogg, wav);
							  VorbisDecoder.startDecoding(decoder);
							  }
				    		copyAsset(getAssets().open("11.mid"), new File(common.g_dirFiles + "/11.mid"));
			    		}
			        	
					}
					catch (IOException e)
					{
						// An IOException skips the rest of the try block, but the thread still
						// sleeps and launches MainActivity.
						e.printStackTrace();
					}
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
			        Intent myIntent = new Intent(thisActivity, MainActivity.class);
			        // The activity finishes right after starting MainActivity, so no result is
			        // ever delivered back here.
			        startActivityForResult(myIntent, 0);
			        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			        finish();
				}

		});
		t.start();
        
        // Runs on the UI thread alongside the background work; failure to create the folder is
        // only logged.
        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Musicalizer/");
        if(!myDir.exists())
        {
            if (!myDir.mkdirs())
            {
                Logger.e("startMedia", "FILE CANNOT BE CREATED");
            }
        }
    }
    
    protected void onPause() 
    {
        super.onPause(); 
    }

    protected void onDestroy() 
    {
        super.onDestroy(); 
        // The guard avoids releasing a lock that is no longer held, which WakeLock reports as an
        // error.
        if (this.wl.isHeld())
        {
        	this.wl.release();
        }        
    }

    protected void onResume() 
    {
         super.onResume(); 
    }
    
    /**
     * Copies every top-level asset into common.g_dirFiles, skipping files that already exist; a
     * failure on one file is logged and the loop moves on to the next.
     */
    private void copyAssets() 
    {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try 
        {
            files = assetManager.list("");
        } catch (IOException e) 
        {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for(String filename : files) 
        {
            InputStream in = null;
            OutputStream out = null;
            try 
            {
                in = assetManager.open(filename);
                File outFile = new File(common.g_dirFiles, filename);
                if (outFile.exists() == false)
                {
	                out = new FileOutputStream(outFile);
	                copyFile(in, out);
	                out.flush();
	                out.close();
	                out = null;
                }
                in.close();
                in = null;
            }
            catch(IOException e) 
            {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }       
        }
    }     
    
    /**
     * Copies only when the target is missing, and closes the input on the success path either way.
     * On an IOException after the output was opened, the partial file is deleted so a later start
     * copies it again.
     */
    private void copyAsset(InputStream in, File outFile) 
    {
        OutputStream out = null;
        try 
        {
            if (outFile.exists() == false)
            {
	            out = new FileOutputStream(outFile);
	            copyFile(in, out);
	            out.flush();
	            out.close();
	            out = null;
            }
            in.close();
            in = null;
        }
        catch(IOException e) 
        {
        	// a partial copy is not kept, so the next start copies it again
        	if (out != null)
        	{
        		outFile.delete();
        	}
        }       
    }     
    /**
     * Doubles single quotes so the value fits inside a '...' SQL literal, e.g. rock'n'roll becomes
     * rock''n''roll; null is passed through as null.
     */
    private static String quoteSQL(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Streams in 1024-byte chunks until read returns -1; neither stream is closed here, so callers
     * close them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException 
    {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) 
        {
          out.write(buffer, 0, read);
        }
    }
    
    /**
     * Returns true only when the final status update reports success; it returns false when the
     * database cannot be opened, when getSongs returns -1, or when the delete or the update
     * throws.
     */
    public boolean updateDB()
    {
    	boolean bretval = false;
    	DatabaseHelper dbHelper = new DatabaseHelper(this);
        try 
        {
        	dbHelper.openDataBase();
        } 
        catch (SQLException e) 
        {
    		Alerter.ShowAlert(this, R.string.database, R.string.cannotopendatabase);
        	return bretval;
        }
    	
		IxdaViaInterface pIxdaViaInterface = new IxdaViaInterface();
		Vector<HashMap<String, Object>> dataSongs = new Vector<HashMap<String,Object>>();
		// A result of -1 leaves the existing rows untouched; any other value replaces the table.
		int retInt = pIxdaViaInterface.getSongs();
		if (retInt != -1)
		{
			// All rows are deleted before inserting, so the table mirrors the downloaded list.
			// Insert failures below are only printed, so a failing row is simply missing
			// afterwards.
			String strSQL = "DELETE FROM SONGS";
				try
				{
					dbHelper.executeSQL(strSQL);
				} 
				catch (SQLException e) 
				{
					Logger.e("SQL INSERT", e.getMessage());
					Logger.e("SQL INSERT", strSQL);
					dbHelper.close();
					return bretval;
				}
			for (int i = 0; i < pIxdaViaInterface.getArrayResults().length; i++)
			{
				KaraokeSong k = (KaraokeSong)pIxdaViaInterface.getArrayResultsElement(i);
				if (k != null)
				{
					String strSQL2 = "";
					// These three fields are escaped in place on the KaraokeSong object itself,
					// while the others are escaped through quoteSQL; the int iSectionOrder is
					// rendered by %8$s.
					k.strSongArtist = k.strSongArtist.replace("'", "''");
					k.strSongTitle = k.strSongTitle.replace("'", "''");
					k.strSectionName = k.strSectionName.replace("'", "''");
					strSQL2 = String.format("INSERT INTO SONGS (SONG_ID, TITLE, ARTIST, STATUS, LANGUAGE, MP3URL, MIDIURL, SECTION_ORDER, SECTION_NAME)" + 
							" VALUES('%1$s', '%2$s', '%3$s', '%4$s', '%5$s', '%6$s', '%7$s', '%8$s', '%9$s')", 
							quoteSQL(k.strSongID), 
							k.strSongTitle,
							k.strSongArtist,
							quoteSQL(k.strSongStatus),
							quoteSQL(k.strSongLanguage),
							quoteSQL(k.strSongFile),
							quoteSQL(k.strMidiFile),
							k.iSectionOrder,
							k.strSectionName);
					try 
					{
						dbHelper.executeSQL(strSQL2);
				    } 
					catch (SQLException sqle) 
				    {
				    	sqle.printStackTrace();
				    }
				}
			}
			// Songs whose id is in the preloaded table get status 'pre', overriding the downloaded
			// status.
			String strSQL3 = "update songs set status='pre' where song_id in (select song_id from preloaded)";

				try 
				{
					bretval = dbHelper.executeSQL(strSQL3);
				} 
				catch (SQLException e) 
				{
					Logger.e("SQL UPDATE", e.getMessage());
					Logger.e("SQL UPDATE", strSQL3);
					dbHelper.close();
					return bretval;
				}
			if (!bretval)
			{
				Logger.i("delete karaokes", "ko");
			}
		}
		dbHelper.close();
        
        return bretval;
    }
    
	@Override
	  protected void onStart() {
	    super.onStart();

	    // The session is opened here and closed in onStop, pairing it with the activity being
	    // visible.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);

	  }
}
