/*
 * waitFor polls up to 300 times, 50 ms apart, idling the main looper each round so posted work
 * runs, and fails with timed out after about 15 seconds. nextStarted builds on it to catch the
 * next activity an activity starts, and startApp on that to return the screen PortadaActivity
 * opens. tone and record together make a timed recording with real-time microphone input.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.ixdavia.common.common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.MusicappServer;

/** Test helpers: the service replacement, waiting on the app's threads, the app's start. */
class Env {
	static MusicappServer server() throws Exception {
		MusicappServer server = MusicappServer.get();
		server.clear();
		return server;
	}

	static SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		// Values go through ObscuredSharedPreferences, so tests read and write them by plain keys
		// such as rk_username.
		return new ObscuredSharedPreferences(context, context.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// A last check after the loop, so a timeout fails the test instead of returning.
		assertTrue("timed out", condition.call());
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the caller receives
				// each started intent once.
				next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	// the microphone: a sine tone delivered at the real sample rate, as a device does
	static ShadowAudioRecord.AudioRecordSource tone(final double dFreq) {
		return new ShadowAudioRecord.AudioRecordSource() {
			long lStart = 0;
			long lSamples = 0;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				if (lStart == 0) {
					lStart = System.nanoTime();
				}
				// Two bytes per sample, low byte first, at amplitude 8000 of the 32767 range; e.g.
				// at 220 Hz one cycle spans about 200.5 samples.
				for (int i = 0; i + 1 < size; i += 2, lSamples++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * dFreq * lSamples / 44100));
					data[offset + i] = (byte) v;
					data[offset + i + 1] = (byte) (v >> 8);
				}
				// Blocks until the time these samples take at 44100 Hz has passed; e.g. 4410
				// samples in total are due 100 ms after the first read, so recordings last as long
				// as the press.
				long lDue = lStart + lSamples * 1000000000L / 44100;
				while (System.nanoTime() < lDue) {
					Thread.yield();
				}
				return size;
			}
		};
	}

	// holds the record circle for iMillis
	static void record(MainActivity main, long iMillis) throws Exception {
		View drawer = main.findViewById(R.id.layoutCDrawer);
		float x = drawer.getWidth() / 2f;
		float y = drawer.getHeight() / 2f;
		drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles the main looper every 20 ms while held so the activity's UI work keeps running
		// during the press.
		long lEnd = System.currentTimeMillis() + iMillis;
		while (System.currentTimeMillis() < lEnd) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	// PortadaActivity as the launcher starts it; returns the intent it opens
	static Intent startApp() throws Exception {
		common.g_bIsLoggedIn = false;
		common.g_strUserID = "";
		common.g_strUsername = "";
		// Fixes the selected song to 11 with its audio and MIDI files before each start.
		common.g_strSongID = "11";
		common.g_sFileMusic = "11.ogg";
		common.g_sFileMid = "11.mid";
		common.procResumeListen = false;
		return nextStarted(Robolectric.buildActivity(PortadaActivity.class).create().start().resume().get());
	}
}
