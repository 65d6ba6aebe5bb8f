/*
 * Home screen that records microphone audio while the user holds a central square of the CDrawer
 * view. Pressing in that square calls startRecording, which opens an AudioRecord at 44100 Hz,
 * mono, 16-bit PCM. It starts a background thread that writes the raw sample bytes to voz.wav
 * under common.g_dirFiles and passes each buffer to the drawer, while updateView redraws every 32
 * ms. Lifting the finger, or reaching the song length or 120 s, runs stopRecording, which joins
 * the thread, releases the recorder, and then opens ListenActivity or shows an alert. A slide-in
 * menu blocks input while open, and a screen wake lock is held while the activity is in the
 * foreground.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixdavia.common.common;
import com.ixdavia.common.constants;
import com.ixdavia.helpers.Alerter;
import com.ixdavia.helpers.Analytics;
import com.ixdavia.helpers.Functions;
import com.ixdavia.helpers.Logger;
import com.ixdavia.rkinterface.KaraokeSong;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {

	private RelativeLayout layouttr;
	private CDrawer mdrawer;
	private View menu;
	static int transition=0;

	/**
	 * Non-null only between startRecording and stopRecording; onDestroy uses that to decide
	 * whether a release is still owed.
	 */
	private AudioRecord recorder = null;

	private static final int RECORDER_BPP = 16; 
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	/**
	 * Must match the rate passed to getMinBufferSize in onCreate.
	 */
	private static final int RECORDER_SAMPLERATE = 44100;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";

	/**
	 * Minimum buffer size in bytes, computed once in onCreate; it sizes both the AudioRecord
	 * buffer and each chunk the writer thread reads.
	 */
	private int bufferSize = 0;
	private Thread recordingThread = null;
	/**
	 * Written on the UI thread and read in the writer thread's loop; volatile makes the loop see
	 * the cleared flag and exit, so join() in stopRecording returns.
	 */
	private volatile boolean isRecording = false;
	/**
	 * Opening the menu sets menuVisible and clears touchActive, and closing it reverses both; the
	 * buttons and the drawer act only when the menu is closed and touch is active.
	 */
	private boolean menuVisible = false;
	private boolean touchActive = true;
	private Activity thisActivity;
	private String filenameSpeech;
	private Dialog dialog;
	private AlertDialog alertDialog;

	PowerManager.WakeLock wl;
	
	Handler viewHandler = new Handler();

	/**
	 * Reschedules itself every 32 ms, about 31 redraws a second, while isRecording holds. After
	 * the flag clears it draws once more and stops.
	 */
	Runnable updateView = new Runnable() {
		public void run() {
			mdrawer.invalidate();
			if (isRecording)
				viewHandler.postDelayed(this, 32);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Disables StrictMode checks on the main thread for newer API levels, so main-thread disk
		// access such as the MediaPlayer prepare below is not reported.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
		}
			
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);    
		// Keeps the screen on and bright. It is acquired here and in onResume, and released in
		// onPause and onDestroy, each guarded by isHeld.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Playing Lock");
		wl.acquire();

		thisActivity = this;

		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, RECORDER_AUDIO_ENCODING);

		// Set before setContentView so any view that reads these globals in its constructor, as
		// MenuGeneric does, finds them already loaded.
		common.g_typeFace = Typeface.createFromAsset(getAssets(), "GothamRnd-Bold.otf");
		common.g_typeFaceMedium = Typeface.createFromAsset(getAssets(), "GothamRnd-Medium.otf");
		common.g_typeFaceIcon = Typeface.createFromAsset(getAssets(), "ICON.ttf");

			boolean bIsInternetAvailable = new Reachability().IsInternetAvailable(this);

		if (!bIsInternetAvailable) {
			common.g_isnotred =true;
		} else {
			common.g_isnotred = false;
		}
		setContentView(R.layout.main);


        TextView buttonMenu = (TextView) findViewById(R.id.buttonMenu);
        buttonMenu.setTypeface(common.g_typeFaceIcon);

		menu = findViewById(R.id.menu);
		layouttr = (RelativeLayout) findViewById(R.id.layouttr);

		mdrawer = (CDrawer) findViewById(R.id.layoutCDrawer);
		mdrawer.Restart();
		View buttonShowcase = findViewById(R.id.buttonShowcase);
		View buttonMusic = findViewById(R.id.buttonMusic);
		buttonShowcase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!menuVisible && touchActive) {
					Intent myIntent = new Intent(v.getContext(),
							ShowcaseActivity.class);
					startActivityForResult(myIntent, 0);
					overridePendingTransition(R.anim.activity_open_translate,
							R.anim.fade_out);
				}
			}
		});

		buttonMusic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!menuVisible && touchActive) {
					Intent myIntent = new Intent(v.getContext(),
							MusicActivity.class);
					startActivityForResult(myIntent, 0);
					overridePendingTransition(R.anim.activity_open_translate,
							R.anim.fade_out);
				}
			}
		});

		buttonMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!menuVisible && touchActive) {
					// Slides the menu in from its own width off the left edge over 550 ms.
					// Clearing touchActive keeps the drawer and the buttons underneath from
					// reacting.
					Animation animation = new TranslateAnimation(
							-menu.getWidth(), 0, 0, 0);
					animation.setDuration(550);
					menu.startAnimation(animation);
					menu.setVisibility(View.VISIBLE);
					layouttr.setVisibility(View.VISIBLE);
					menuVisible = true;
					touchActive = false;
				}
			}
		});

		// Returning false on an ACTION_DOWN outside the square means this view gets no further
		// events for that gesture. An ACTION_UP from any gesture that started inside the square
		// stops the recording.
		mdrawer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (!menuVisible && touchActive) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						Logger.e("touch", "UP");
						if (isRecording) {
							stopRecording();
						}
						return true;
					}

					// The square has side width/2 and is centred, with both bounds taken from the
					// width. For an 800x1200 view, x must lie in 200..600 and y in 400..800.
					if (event.getX() > v.getWidth() / 4
							&& event.getX() < v.getWidth() / 2 + v.getWidth()
									/ 4
							&& event.getY() > v.getHeight() / 2 - v.getWidth()
									/ 4
							&& event.getY() < v.getHeight() / 2 + v.getWidth()
									/ 4) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Logger.e("touch", "DOWN");
							if (!isRecording) {
								startRecording();
							}
							return true;
						}
					}
				}
				return false;
			}

		});

		View buttonBack = thisActivity.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menuVisible) {
					Animation animation = new TranslateAnimation(0,
							-menu.getWidth(), 0, 0);
					animation.setDuration(550);
					menu.startAnimation(animation);
					menu.setVisibility(View.INVISIBLE);
					layouttr.setVisibility(View.INVISIBLE);
					menuVisible = false;
					touchActive = true;
				}
			}
		});

		// Used only to read the backing track's duration in milliseconds into g_SizeVoice, which
		// caps the recording length in writeAudioDataToFile. If the file fails to load, the
		// previous value stays.
		MediaPlayer mplayer = new MediaPlayer();
		try {
			mplayer.setDataSource(common.g_dirFiles + "/"
					+ common.g_sFileMusic);
			mplayer.prepare();
			common.g_SizeVoice = mplayer.getDuration();
			mplayer.release();
			mplayer = null;
		} catch (Exception e) {
			mplayer.release();
		}
		
		SharedPreferences prefs = new ObscuredSharedPreferences(this,
				this.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));		
		String stringToken = prefs.getString(
				"c2dm_registrationId", "");
		float version_alm = prefs.getFloat("c2dm_registrationVersion", 0);
		
		// The version is saved before registering, so when a token is already stored, registration
		// repeats only after constants.VERSION_CONTROL increases.
		if (stringToken.equals("") || (float)constants.VERSION_CONTROL > version_alm) {
        SharedPreferences.Editor edit = prefs.edit();    		
        edit.putFloat("c2dm_registrationVersion", (float)constants.VERSION_CONTROL);
        edit.commit();
		Log.w("C2DM", "start registration process");
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0)); // boilerplate
		intent.putExtra("sender", "YOUR_C2DM_SENDER_ID"); 
		intent.setPackage("com.google.android.gsf");
		startService(intent);
		}
    
		String messagec2dm = prefs.getString("c2dm_message", "");
		long messagec2dmTime = prefs.getLong("c2dm_messageTime", 0);
		// A stored message with no timestamp has time 0, which fails the one-week test. A shown
		// message is cleared, so it appears once; an older message is neither shown nor cleared.
		if (messagec2dm.equals("") == false &&  (System.currentTimeMillis() - messagec2dmTime) < DateUtils.WEEK_IN_MILLIS /*Only if less than a week*/)
		{
			dialog  = Alerter.ShowAlert(this, "Musicalizer", messagec2dm);
	        SharedPreferences.Editor edit = prefs.edit();
	        edit.putString("c2dm_message", "");    		
	        edit.putLong("c2dm_messageTime", 0);    		
	        edit.commit();
		}

        Analytics.performCall(Analytics.RK_ANALYTICS_HOME_SCREEN, this);  //Report screen view for analytics
	}

	private void startRecording() {

		int recorderState;

		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING, bufferSize);
		recorderState = recorder.getState();
		// Even if the recorder did not initialize, the thread still starts, but read then returns
		// a negative error code, so nothing is written.
		if (recorderState == AudioRecord.STATE_INITIALIZED) {
			recorder.startRecording();
		}

		mdrawer.Restart();
		mdrawer.mIsRecording = true;
		// Must be set before the thread starts, or its while loop would exit at once.
		isRecording = true;

		recordingThread = new Thread(new Runnable() {

			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");

		recordingThread.start();
		viewHandler.postDelayed(updateView, 0);		
	}


	private void stopRecording() {
		long seconds;

		// Measured before the join and truncated to whole seconds: 4999 ms gives 4, which shows
		// the alert. Only 5 to 120 seconds inclusive open ListenActivity.
		seconds = (System.currentTimeMillis() - mdrawer.iMillis) / 1000;
		mdrawer.mIsRecording = false;

		if (null != recorder) {
			isRecording = false;
			// the recording thread ends before the recorder is released
			try {
				// Waits for the writer loop to finish and close the file before the recorder is
				// stopped and released underneath it. When the writer itself triggers the stop, it
				// has already cleared isRecording, so the join returns once its loop ends.
				recordingThread.join();
			} catch (InterruptedException e) {
			}

			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
				recorder.stop();
			recorder.release();

			recorder = null;
			recordingThread = null;
		}

		if (seconds >= 5 && seconds <= 120) {
			Intent myIntent = new Intent(thisActivity,
					ListenActivity.class);
			startActivityForResult(myIntent, 0);
		}
		else
		{
			Alerta();
		}
	}


	protected void onPause() {

		super.onPause();
		// Closes the menu on pause so the screen returns with touch enabled.
		if (wl.isHeld()) {
			wl.release();
		}
		if (menuVisible) {
			Animation animation = new TranslateAnimation(0,
					-menu.getWidth(), 0, 0);
			animation.setDuration(550);
			menu.startAnimation(animation);
			menu.setVisibility(View.INVISIBLE);
			layouttr.setVisibility(View.INVISIBLE);
			menuVisible = false;
			touchActive = true;
		}
	}
	
	
	
	protected void onDestroy()
	{
		super.onDestroy();	
		// Stops the writer and frees the microphone if the activity is destroyed mid-recording.
		if (null != recorder) {
			isRecording = false;
			try {
				recordingThread.join();
			} catch (InterruptedException e) {
			}
			recorder.release();
		}
		if (wl.isHeld())
		{
			wl.release();
		}
		// Both dialogs are dismissed so none stays attached to a destroyed window.
		if (alertDialog != null)
		{
			alertDialog.dismiss();
		}
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	protected void onResume() {

		int iNumExec;
		super.onResume();
		if (!wl.isHeld()) {
			wl.acquire();
		}

		Log.e("Resume", "1");
		Functions.Menu(thisActivity);

		mdrawer.Restart();
		thisActivity.runOnUiThread(new Runnable() {
			public void run() {
				mdrawer.invalidate();
			}
		});

		View layoutShowcase = findViewById(R.id.layoutShowcase);
		View layoutMusic = findViewById(R.id.layoutMusic);
		layoutShowcase.setVisibility(View.VISIBLE);
		layoutMusic.setVisibility(View.VISIBLE);
		mdrawer.setVisibility(View.VISIBLE);

		KaraokeSong mysong = findSong(common.g_strSongID);
		common.g_strTitleSong = mysong.strSongTitle;
		
		// g_isIncrRatingAsk is global, so the launch count goes up at most once while it stays
		// set. The rating prompt appears only when the stored count reaches exactly 2.
		if (!common.g_isIncrRatingAsk)
		{
			SharedPreferences prefs = new ObscuredSharedPreferences(this,
					this.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
	        common.g_isIncrRatingAsk = true;
	        iNumExec = prefs.getInt("numExecNew", 0);
	        SharedPreferences.Editor edit = prefs.edit();
	        edit.putInt("numExecNew", ++iNumExec);
	        edit.commit();
	        if (iNumExec == 2)
	        {
	        	dialog = Alerter.ShowAlertAndMarket(this);
	        }
		}
	        
		touchActive = true;
	}

	/**
	 * Copies each top-level asset into g_dirFiles unless a file of that name exists; an
	 * IOException on one asset is logged and the loop moves to the next.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		int l = files.length;
		for (int i = 0; i < l; i++) {
			String filename = files[i];
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				File outFile = new File(common.g_dirFiles, filename);
				if (!outFile.exists()) {
					out = new FileOutputStream(outFile);
					copyFile(in, out);
					out.flush();
					out.close();
					out = null;
				}
				in.close();
				in = null;
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			}
		}
	}

	private void copyAsset(InputStream in, File outFile) {
		OutputStream out = null;
		try {
			if (!outFile.exists()) {
				out = new FileOutputStream(outFile);
				copyFile(in, out);
				out.flush();
				out.close();
				out = null;
			}
			in.close();
			in = null;
		} catch (IOException e) {
			// a partial copy is not kept
			if (out != null) {
				outFile.delete();
			}
		}

	}

	/**
	 * Copies in 1 KB chunks until read returns -1. The caller owns both streams and closes them.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public void onBackPressed() {
		// While the menu is open, Back closes it instead of leaving the activity.
		if (menuVisible) {
			Animation animation = new TranslateAnimation(0, -menu.getWidth(), 0,
					0);
			animation.setDuration(550);
			menu.startAnimation(animation);
			menu.setVisibility(View.INVISIBLE);
			layouttr.setVisibility(View.INVISIBLE);
			menuVisible = false;
			touchActive = true;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs on the recording thread. Each pass reads up to bufferSize bytes and hands the buffer to
	 * the drawer. Only positive counts are written, so error codes are skipped. If the file cannot
	 * be opened, the loop never runs.
	 */
	private void writeAudioDataToFile() {
		String filename;

		byte data[] = new byte[bufferSize];
		filename = common.g_dirFiles + "/voz.wav";
		FileOutputStream os = null;

		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (null != os) {
			while (isRecording) {
				int read = recorder.read(data, 0, bufferSize);
				mdrawer.setBuffer(data);

				if (read > 0) {
					try {
						os.write(data, 0, read);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				long millis;
				millis = System.currentTimeMillis() - mdrawer.iMillis;
				// Stops at the song length or after 120000 ms, whichever comes first. For example,
				// with g_SizeVoice at 95000 the stop comes at about 95 s, which is in range for
				// ListenActivity. The flag is cleared here so this loop ends, and stopRecording is
				// posted because it touches views and starts an activity on the UI thread.
				if ((millis >= common.g_SizeVoice)
						|| (millis > 120 * 1000)) {
					isRecording = false;
					thisActivity.runOnUiThread(new Runnable() {
						public void run() {
							stopRecording();
						}
					});
				}
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void Alerta() {
		// Kept in the dialog field so onDestroy can dismiss it if it is still showing.
		dialog = new Dialog(thisActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.alert);
		TextView textAlert = (TextView) dialog.findViewById(R.id.textAlert);
		textAlert.setTypeface(common.g_typeFace);

		ButtonGeneric buttonCancel = (ButtonGeneric) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setContent(getString(R.string.iunderstood));
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}	
		});

		dialog.show();
	}
		
	/**
	 * Linear search of common.dataSongs by strSongID. Any exception during the scan returns null,
	 * the same as no match.
	 */
	public KaraokeSong findSong(String strSongID) {

		try {
			for (int i = 0; i < common.dataSongs.size(); i++) {
				if (common.dataSongs.elementAt(i).strSongID.equals(strSongID)) {
					return common.dataSongs.elementAt(i);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	
	@Override
	protected void onStart()
	{
	  super.onStart();
	  // Paired with onEndSession in onStop, so a Flurry session spans the time the activity is
	  // visible.
	  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	
	public void onStop()
	{
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}


}
