/*
 * Covers the My Songs list and the public showcase against the stub server, with two registered
 * users and ana logged in. upload puts recordings straight into the server's list at the front, so
 * the newest goes first. title and confirm drive the expandable list adapter's group and child
 * views. holdServer holds the server object's lock from another thread to check that screens stay
 * responsive while the service is busy. Loading and deleting happen asynchronously, so the tests
 * poll with Env.waitFor.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.ixdavia.common.common;
import com.ixdavia.rkinterface.IxdaViaInterface;
import com.ixdavia.rkinterface.RecordingEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import stubserver.MusicappServer;

@RunWith(RobolectricTestRunner.class)
public class MySongsAndShowcaseTest {
	/**
	 * The stub server whose recordings list the tests edit and inspect directly.
	 */
	private MusicappServer server;
	private String strAna;
	private String strBea;

	@Before
	public void setUp() throws Exception {
		server = Env.server();
		Env.startApp();
		IxdaViaInterface api = new IxdaViaInterface();
		strAna = api.registerByForm(null, "ana", "ana@example.org", "pw", "", "", "", "1", "", "", "en", null);
		strBea = api.registerByForm(null, "bea", "bea@example.org", "pw", "", "", "", "1", "", "", "en", null);
		common.g_strUserID = strAna;
		common.g_bIsLoggedIn = true;
	}

	@After
	public void tearDown() {
		// Clears the account set by loveAddsALikeThroughYouTube so later tests start without one.
		GoogleApiClient.setAccount(null);
	}

	private MusicappServer.Recording upload(String strUser, String strTitle, String strDate) {
		MusicappServer.Recording r = new MusicappServer.Recording();
		// The id uses the size before adding, so successive uploads get yt0, yt1 and so on.
		r.id = "yt" + server.recordings.size();
		r.userId = strUser;
		r.title = strTitle;
		r.songId = "11";
		r.date = strDate;
		// Inserting at index 0 puts the latest upload first, which the newest-first assertions
		// rely on.
		server.recordings.add(0, r);
		return r;
	}

	private String title(ExpandableListAdapter adapter, int iGroup) {
		return ((TextView) adapter.getGroupView(iGroup, false, null, null).findViewById(R.id.textTitle)).getText().toString();
	}

	/**
	 * Opens child 0 of the group, clicks the given action, and then accepts the confirmation
	 * dialog it shows.
	 */
	private void confirm(ExpandableListAdapter adapter, int iGroup, int idAction) {
		adapter.getChildView(iGroup, 0, true, null, null).findViewById(idAction).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
	}

	@Test
	public void mySongsListsLocalAndUploadedNewestFirstAndDeletesEach() throws Exception {
		File mp4 = new File(common.g_dirFiles, "local.mp4");
		new FileOutputStream(mp4).close();
		new LocalRecordings(RuntimeEnvironment.getApplication()).saveLocalRecording("11", "Local", "Musicalizer", 1, mp4.getPath(), 3);
		upload(strAna, "Uploaded $1", "01/02/2020 10:00:00");
		upload(strBea, "Not mine", "01/02/2021 10:00:00");

		MyMusicActivity mine = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
		final ExpandableListAdapter adapter = ((AnimatedExpandableListView) mine.findViewById(R.id.listView)).getExpandableListAdapter();
		// Bea's recording is not counted, so only the local file and ana's upload make two groups.
		Env.waitFor(() -> adapter.getGroupCount() == 2);
		assertEquals("Local", title(adapter, 0));
		assertEquals("Uploaded $1", title(adapter, 1));

		// a local file that does not play is not shown as playing
		TextView localPlay = adapter.getChildView(0, 0, true, null, null).findViewById(R.id.textPlay);
		((View) localPlay.getParent()).performClick();
		// The mp4 file is empty and cannot play, so the label must not switch to pause.
		assertFalse(localPlay.getText().toString().equals(mine.getString(R.string.pause)));

		// an old upload plays in the YouTube player, and is shared with its title as it is
		adapter.getChildView(1, 0, true, null, null).findViewById(R.id.layoutPlay).performClick();
		Intent play = Shadows.shadowOf(mine).getNextStartedActivity();
		assertEquals(PlayerViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("yt0", play.getStringExtra("strYoutubeId"));
		adapter.getChildView(1, 0, true, null, null).findViewById(R.id.layoutShare).performClick();
		Intent share = Shadows.shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The "$1" in the title must come through literally and not be treated as a replacement
		// pattern.
		assertEquals("Uploaded $1 by ana", share.getStringExtra(Intent.EXTRA_SUBJECT));

		confirm(adapter, 0, R.id.layoutRemove);
		// Removing the local entry deletes its file and its stored record. The group count drops
		// at once, because the delete happens on the device.
		assertFalse(mp4.exists());
		assertEquals(0, new LocalRecordings(mine).getLocalRecordings().size());
		assertEquals(1, adapter.getGroupCount());
		confirm(adapter, 0, R.id.layoutRemove);
		Env.waitFor(() -> adapter.getGroupCount() == 0);
		// Removing the upload goes through the server, leaving only bea's recording.
		assertEquals(1, server.recordings.size());
		assertEquals("Not mine", server.recordings.get(0).title);
	}

	// keeps the service busy for iMillis, from another thread
	private void holdServer(final long iMillis) throws Exception {
		final CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (server) {
				// The latch is released only after the lock is held, so the caller continues once
				// the server is already busy.
				held.countDown();
				try {
					Thread.sleep(iMillis);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
	}

	@Test
	public void mySongsWaitsForTheServiceOffTheUiThread() throws Exception {
		upload(strAna, "Uploaded", "01/02/2020 10:00:00");
		holdServer(3000);
		long lStart = System.currentTimeMillis();
		MyMusicActivity mine = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
		// The server is held for 3000 ms, so finishing under 2000 ms shows that creating the
		// screen did not wait for it.
		assertTrue(System.currentTimeMillis() - lStart < 2000);
		final ExpandableListAdapter adapter = ((AnimatedExpandableListView) mine.findViewById(R.id.listView)).getExpandableListAdapter();
		Env.waitFor(() -> adapter.getGroupCount() == 1);

		holdServer(3000);
		lStart = System.currentTimeMillis();
		confirm(adapter, 0, R.id.layoutRemove);
		// The delete, like the load, must not block the caller while the server is held.
		assertTrue(System.currentTimeMillis() - lStart < 2000);
		Env.waitFor(() -> adapter.getGroupCount() == 0);
	}

	@Test
	public void showcasePagesUpToTheTotalAndOpensAUsersPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Every third song, at i = 0, 3, 6 and 9, belongs to bea, so ana has 8 songs and bea
			// has 4.
			upload(i % 3 == 0 ? strBea : strAna, "Song " + i, "01/02/2020 10:00:00");
		}
		ShowcaseActivity showcase = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
		final AnimatedExpandableListView list = showcase.findViewById(R.id.listView);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Env.waitFor(() -> adapter.getGroupCount() == MusicappServer.PAGE_SIZE);
		// The last upload went in front, so "Song 11" comes first.
		assertEquals("Song 11", title(adapter, 0));

		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// A first row of 5 with 5 rows visible out of 10 reaches the end of the list and asks for
		// the next page, which brings in the remaining 2 of the 12.
		scroll.onScroll(list, 5, 5, 10);
		Env.waitFor(() -> adapter.getGroupCount() == 12);
		// At the end again with all 12 loaded, no further page is fetched and the count stays at
		// 12.
		scroll.onScroll(list, 7, 5, 12);
		Env.waitFor(() -> true);
		assertEquals(12, adapter.getGroupCount());

		adapter.getGroupView(0, false, null, list).findViewById(R.id.imgavatar).performClick();
		Intent user = Shadows.shadowOf(showcase).getNextStartedActivity();
		// Song 11 belongs to ana (11 % 3 = 2), so her avatar opens her page, which lists her 8
		// songs.
		assertEquals(strAna, user.getStringExtra("userId"));
		ShowcaseActivity page = Robolectric.buildActivity(ShowcaseActivity.class, user).setup().get();
		final ExpandableListAdapter userAdapter = ((AnimatedExpandableListView) page.findViewById(R.id.listView)).getExpandableListAdapter();
		Env.waitFor(() -> userAdapter.getGroupCount() == 8);
	}

	@Test
	public void loveAddsALikeThroughYouTube() throws Exception {
		final MusicappServer.Recording r = upload(strBea, "Lovely $1 \\", "01/02/2020 10:00:00");
		// The account is set on both the client and the saved preferences before the activity is
		// built, so the love action can run under ana's account.
		GoogleApiClient.setAccount("ana@example.org");
		Env.prefs().edit().putString(ShowcaseActivity.EXTRA_ACCOUNTNAME, "ana@example.org").commit();
		ShowcaseActivity showcase = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
		final ExpandableListAdapter adapter = ((AnimatedExpandableListView) showcase.findViewById(R.id.listView)).getExpandableListAdapter();
		Env.waitFor(() -> adapter.getGroupCount() == 1);
		adapter.getChildView(0, 0, true, null, null).findViewById(R.id.layoutLove).performClick();
		Env.waitFor(() -> r.likes == 1);
		adapter.getChildView(0, 0, true, null, null).findViewById(R.id.layoutShare).performClick();
		Intent share = Shadows.shadowOf(showcase).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Lovely $1 \\ by bea", share.getStringExtra(Intent.EXTRA_SUBJECT));
		IxdaViaInterface api = new IxdaViaInterface();
		api.getShowcase(0);
		// The like reaches the server's record and shows up as "1" in a new showcase query.
		assertEquals("1", ((RecordingEntry) api.getArrayResultsElement(0)).strlikes);
	}
}
