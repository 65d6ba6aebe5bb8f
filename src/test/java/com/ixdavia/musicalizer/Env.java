package com.ixdavia.musicalizer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixdavia.common.common;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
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

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	// PortadaActivity as the launcher starts it; returns the intent it opens
	static Intent startApp() throws Exception {
		common.g_bIsLoggedIn = false;
		common.g_strUserID = "";
		common.g_strUsername = "";
		common.g_strSongID = "11";
		common.g_sFileMusic = "11.ogg";
		common.g_sFileMid = "11.mid";
		common.procResumeListen = false;
		return nextStarted(Robolectric.buildActivity(PortadaActivity.class).create().start().resume().get());
	}
}
