/*
 * Robolectric tests of MainActivity, opened with the intent the app start produced: recording with
 * a fake 220 Hz microphone, the wake lock, the record button drawing, menu navigation and log out,
 * the rate prompt and push messages. Each test starts from a cleared stub server and a fresh app
 * start. Recording tests judge the result by the size of voz.wav in common.g_dirFiles.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.PowerManager;
import android.widget.TextView;

import com.ixdavia.common.common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Intent mainIntent;

	@Before
	public void setUp() throws Exception {
		Env.server();
		mainIntent = Env.startApp();
		// The stop test sets 5500 and expects about 5.5 s, so g_SizeVoice reads as milliseconds
		// and 120000 leaves every other recording unlimited.
		common.g_SizeVoice = 120000;
	}

	private MainActivity startMain() {
		// Reset before every build; secondStartAsksToRateTheApp expects the rate dialog on the
		// second call but not the first.
		common.g_isIncrRatingAsk = false;
		return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
	}

	@Test
	public void recordingOfSixSecondsIsKeptAndOpensListen() throws Exception {
		ShadowAudioRecord.setSource(Env.tone(220));
		MainActivity main = startMain();
		Env.record(main, 6200);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ListenActivity.class.getName(), next.getComponent().getClassName());
		// An already true condition just idles the main looper once, letting work posted by the
		// stop run before the file is measured.
		Env.waitFor(() -> true);
		// Seconds from the size, assuming one 16-bit channel at 44100 Hz; e.g. 6.2 s is 546840
		// bytes, and the 44-byte header is far inside the 0.5 s tolerance.
		double dSeconds = new File(common.g_dirFiles, "voz.wav").length() / 2.0 / 44100;
		assertEquals(6.2, dSeconds, 0.5);
	}

	@Test
	public void recordingStopsOnceAtTheSongLength() throws Exception {
		ShadowAudioRecord.setSource(Env.tone(220));
		MainActivity main = startMain();
		common.g_SizeVoice = 5500;
		Env.record(main, 6500);
		assertEquals(ListenActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A second started activity would mean the length limit and the release each ended the
		// recording.
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		assertEquals(5.5, new File(common.g_dirFiles, "voz.wav").length() / 2.0 / 44100, 0.3);
	}

	@Test
	public void screenIsKeptBrightOnlyWhileShown() throws Exception {
		common.g_isIncrRatingAsk = false;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause().stop();
		assertFalse(lock.isHeld());
		controller.start().resume();
		assertTrue(lock.isHeld());
		controller.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void recordButtonDrawingDrawsOnAScreenWiderThanItsBuffer() {
		CDrawerBurb burb = new CDrawerBurb(RuntimeEnvironment.getApplication(), null);
		// Lays the view out at 1200 by 1600 and draws onto a bitmap of that size; the test passes
		// if onDraw throws nothing.
		burb.layout(0, 0, 1200, 1600);
		burb.Restart();
		burb.mIsRecording = true;
		burb.onDraw(new Canvas(Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void recordingShorterThanFiveSecondsShowsTheAlert() throws Exception {
		ShadowAudioRecord.setSource(Env.tone(220));
		MainActivity main = startMain();
		Env.record(main, 2000);
		// A 2 s press is below the 5 s minimum, so no Listen screen opens and the alert's button
		// reads iunderstood.
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).findViewById(R.id.title);
		assertEquals(main.getString(R.string.iunderstood), button.getText().toString());
	}

	@Test
	public void menuEntriesOpenTheirScreensAndLogOutForgetsTheUser() throws Exception {
		MainActivity main = startMain();
		// Each menu entry and the type extra WebViewActivity must receive: help 3, other apps 2,
		// credits 1.
		int[][] web = { { R.id.menuHelp, 3 }, { R.id.menuOtherapps, 2 }, { R.id.menuCredits, 1 } };
		for (int[] entry : web) {
			main.findViewById(entry[0]).performClick();
			Intent next = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(entry[1], next.getIntExtra("type", 0));
		}
		main.findViewById(R.id.menuShowcase).performClick();
		assertEquals(ShowcaseActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// logged out: My songs asks to log in or sign up
		main.findViewById(R.id.menuMysongs).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals(1, common.g_iDestLogin);
		choice.findViewById(R.id.buttonSignup).performClick();
		Intent login = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("IsRegisterScreen", false));

		common.g_bIsLoggedIn = true;
		// Logged-in state plus stored credentials make My songs open MyMusicActivity directly.
		Env.prefs().edit().putString("rk_username", "ana").putString("rk_password", "pw").putString("rk_userid", "1").commit();
		main.findViewById(R.id.menuMysongs).performClick();
		assertEquals(MyMusicActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.menuLogout).performClick();
		assertFalse(common.g_bIsLoggedIn);
		assertEquals("", Env.prefs().getString("rk_username", ""));
		assertEquals("", Env.prefs().getString("rk_password", ""));
	}

	@Test
	public void secondStartAsksToRateTheApp() throws Exception {
		startMain();
		Dialog first = ShadowDialog.getLatestDialog();
		// The first start must not show the rate dialog, whether or not another dialog appears.
		assertTrue(first == null || first.findViewById(R.id.buttonRate) == null);
		MainActivity main = startMain();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertNotNull(rate.findViewById(R.id.buttonRate));
		rate.findViewById(R.id.buttonRate).performClick();
		// Rating opens a market URI for the app's package id.
		assertEquals("market://details?id=com.ixdavia.musicalizer", Shadows.shadowOf(main).getNextStartedActivity().getData().toString());
	}

	@Test
	public void pushMessageShowsOnceOnTheNextStart() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "New songs in the library");
		// Delivers a push as a C2DM RECEIVE broadcast; its message must show as an alert on the
		// next start and not on the one after.
		new C2DMReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		startMain();
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textAlert);
		assertEquals("New songs in the library", text.getText().toString());
		ShadowDialog.reset();
		startMain();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again == null || again.findViewById(R.id.textAlert) == null);
	}
}
