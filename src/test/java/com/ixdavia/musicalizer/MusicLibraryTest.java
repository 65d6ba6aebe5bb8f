/*
 * Exercises the music library: the section list, picking free, already downloaded and paid songs,
 * demo preview playback, and purchase signature checking. Most tests go through MusicSongActivity,
 * built by section with an "Order" extra and driven by pick, which clicks a row view the adapter
 * builds. status reads a song's STATUS and its PRELOADED row count from the local database to show
 * what a pick left behind. The paid-song test installs fake purchases in the billing stub and
 * clears them in a finally block so later tests start with none.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.ixdavia.common.common;
import com.ixdavia.helpers.DatabaseHelper;
import com.ixdavia.util.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

	@Before
	public void setUp() throws Exception {
		Env.server();
		Env.startApp();
	}

	private MusicSongActivity section(int iOrder) {
		Intent intent = new Intent().putExtra("Order", iOrder);
		return Robolectric.buildActivity(MusicSongActivity.class, intent).setup().get();
	}

	/**
	 * Builds a fresh row view with no convertView and clicks it, which fires the row's own click
	 * handler rather than the list's item click.
	 */
	private void pick(Activity activity, int iPosition) {
		ListView list = activity.findViewById(R.id.listView);
		list.getAdapter().getView(iPosition, null, list).performClick();
	}

	/**
	 * Returns "STATUS/count", for example "pre/1" for status pre with one PRELOADED row. The
	 * database is opened with common.myMusicActivity as context, so that field must be set before
	 * calling this.
	 */
	private String status(String strSongID) {
		DatabaseHelper db = new DatabaseHelper(common.myMusicActivity);
		db.openDataBase();
		Cursor c = db.executeSelectSQL("SELECT STATUS, (SELECT COUNT(*) FROM PRELOADED WHERE SONG_ID = '" + strSongID + "') FROM SONGS WHERE SONG_ID = '" + strSongID + "'");
		c.moveToFirst();
		String strStatus = c.getString(0) + "/" + c.getInt(1);
		c.close();
		db.close();
		return strStatus;
	}

	@Test
	public void libraryListsTheSectionsInOrderAndOpensOne() throws Exception {
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
		ListView list = music.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.textTitle);
		TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.textTitle);
		assertEquals("I am happy", first.getText().toString());
		assertEquals("I am sad", second.getText().toString());
		Shadows.shadowOf(list).performItemClick(1);
		Intent next = Shadows.shadowOf(music).getNextStartedActivity();
		assertEquals(MusicSongActivity.class.getName(), next.getComponent().getClassName());
		// The second row, at position 1, opens its songs with Order 4, which is the value the
		// paid-song test passes to section.
		assertEquals(4, next.getIntExtra("Order", 0));
	}

	@Test
	public void freeSongDownloadsAndBecomesTheCurrentSong() throws Exception {
		common.myMusicActivity = Robolectric.buildActivity(MusicActivity.class).setup().get();
		final MusicSongActivity songs = section(1);
		pick(songs, 1);
		// Picking a free song downloads it in the background, and the section activity finishes
		// when the download is done.
		Env.waitFor(() -> songs.isFinishing());
		assertTrue(new File(common.g_dirFiles, "12.ogg").length() > 0);
		assertTrue(new File(common.g_dirFiles, "12.mid").length() > 0);
		assertEquals("12", common.g_strSongID);
		assertEquals("12.ogg", common.g_sFileMusic);
		assertEquals("12.mid", common.g_sFileMid);
		assertTrue(common.procResumeListen);
		// Gives status a live context, since the music activity set earlier may no longer be
		// usable.
		common.myMusicActivity = songs;
		assertEquals("pre/1", status("12"));
	}

	@Test
	public void downloadedSongBecomesCurrentWithoutDownload() throws Exception {
		common.g_strSongID = "12";
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
		MusicSongActivity songs = section(1);
		// Song 11 is already on the device, so both activities finish at once without waiting for
		// a download.
		pick(songs, 0);
		assertEquals("11", common.g_strSongID);
		assertEquals("11.ogg", common.g_sFileMusic);
		assertTrue(songs.isFinishing());
		assertTrue(music.isFinishing());
	}

	@Test
	public void paidSongStaysUnboughtWithoutAVerifiedPurchase() throws Exception {
		final MusicSongActivity songs = section(4);
		common.myMusicActivity = songs;
		assertTrue(ReflectionHelpers.getField(songs, "mService") != null);
		String strData = "{\"productId\":\"musicalizer_13\",\"orderId\":\"1\"}";
		// The signature "AAAA" cannot verify against the app's key, so restore must skip this
		// purchase.
		IInAppBillingService.Stub.setPurchases(new ArrayList<String>(Arrays.asList("musicalizer_13")),
				new ArrayList<String>(Arrays.asList(strData)), new ArrayList<String>(Arrays.asList("AAAA")));
		try {
			// first time: the restore question; restoring skips a purchase whose signature does not verify
			pick(songs, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
			Env.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK) == null);
		} finally {
			IInAppBillingService.Stub.setPurchases(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
		}
		// then the purchase itself, which the billing service refuses, or which the user cancels
		pick(songs, 0);
		assertEquals(null, Shadows.shadowOf(songs).getNextStartedActivity());
		// Request code 1001 goes to the activity's result handler, first as a cancel and then as a
		// success whose signature fails.
		songs.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		// and a bought item whose signature does not verify
		songs.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", strData).putExtra("INAPP_DATA_SIGNATURE", "AAAA"));
		Env.waitFor(() -> true);
		assertFalse(new File(common.g_dirFiles, "13.ogg").exists());
		// Neither path may download the file or change the song from "pay" or add a PRELOADED row.
		assertEquals("pay/0", status("13"));
	}

	@Test
	public void demoPreviewPlaysAgainAfterLeavingWhileItPrepared() throws Exception {
		// Every data source reports 30000 ms of length and takes 1000 ms to prepare, so the pause
		// and resume below happen while the first preview is still preparing.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 1000));
		ActivityController<MusicSongActivity> controller = Robolectric.buildActivity(MusicSongActivity.class, new Intent().putExtra("Order", 1)).setup();
		ListView list = controller.get().findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.layoutPlay).performClick();
		controller.pause().resume();
		list.getAdapter().getView(0, null, list).findViewById(R.id.layoutPlay).performClick();
		// Idling for 1500 ms covers the 1000 ms preparation of the second click.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(controller.get(), "mediaPlayer")).isPlaying());
	}

	@Test
	public void purchaseSignatureIsCheckedAgainstThePublicKey() throws Exception {
		// A fresh RSA pair lets the test sign the data itself. The public key is passed
		// Base64-encoded in its standard X.509 form.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String strKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String strData = "{\"productId\":\"musicalizer_13\"}";
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(keys.getPrivate());
		sig.update(strData.getBytes("UTF-8"));
		String strSignature = Base64.getEncoder().encodeToString(sig.sign());

		assertTrue(Security.verifyPurchase(strKey, strData, strSignature));
		// A changed payload, an empty payload, an empty signature and a signature that is not
		// Base64 must all fail verification.
		assertFalse(Security.verifyPurchase(strKey, strData.replace("13", "12"), strSignature));
		assertFalse(Security.verifyPurchase(strKey, "", strSignature));
		assertFalse(Security.verifyPurchase(strKey, strData, ""));
		assertFalse(Security.verifyPurchase(strKey, strData, "not base64!"));
	}
}
