package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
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

import stubserver.MusicappServer;

@RunWith(RobolectricTestRunner.class)
public class MySongsAndShowcaseTest {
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
		GoogleApiClient.setAccount(null);
	}

	private MusicappServer.Recording upload(String strUser, String strTitle, String strDate) {
		MusicappServer.Recording r = new MusicappServer.Recording();
		r.id = "yt" + server.recordings.size();
		r.userId = strUser;
		r.title = strTitle;
		r.songId = "11";
		r.date = strDate;
		server.recordings.add(0, r);
		return r;
	}

	private String title(ExpandableListAdapter adapter, int iGroup) {
		return ((TextView) adapter.getGroupView(iGroup, false, null, null).findViewById(R.id.textTitle)).getText().toString();
	}

	private void confirm(ExpandableListAdapter adapter, int iGroup, int idAction) {
		adapter.getChildView(iGroup, 0, true, null, null).findViewById(idAction).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
	}

	@Test
	public void mySongsListsLocalAndUploadedNewestFirstAndDeletesEach() throws Exception {
		File mp4 = new File(common.g_dirFiles, "local.mp4");
		new FileOutputStream(mp4).close();
		new LocalRecordings(RuntimeEnvironment.getApplication()).saveLocalRecording("11", "Local", "Musicalizer", 1, mp4.getPath(), 3);
		upload(strAna, "Uploaded", "01/02/2020 10:00:00");
		upload(strBea, "Not mine", "01/02/2021 10:00:00");

		MyMusicActivity mine = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
		ExpandableListAdapter adapter = ((AnimatedExpandableListView) mine.findViewById(R.id.listView)).getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Local", title(adapter, 0));
		assertEquals("Uploaded", title(adapter, 1));

		// an old upload plays in the YouTube player
		adapter.getChildView(1, 0, true, null, null).findViewById(R.id.layoutPlay).performClick();
		Intent play = Shadows.shadowOf(mine).getNextStartedActivity();
		assertEquals(PlayerViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("yt0", play.getStringExtra("strYoutubeId"));

		confirm(adapter, 0, R.id.layoutRemove);
		assertFalse(mp4.exists());
		assertEquals(0, new LocalRecordings(mine).getLocalRecordings().size());
		assertEquals(1, adapter.getGroupCount());
		confirm(adapter, 0, R.id.layoutRemove);
		assertEquals(0, adapter.getGroupCount());
		assertEquals(1, server.recordings.size());
		assertEquals("Not mine", server.recordings.get(0).title);
	}

	@Test
	public void showcasePagesUpToTheTotalAndOpensAUsersPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			upload(i % 3 == 0 ? strBea : strAna, "Song " + i, "01/02/2020 10:00:00");
		}
		ShowcaseActivity showcase = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
		final AnimatedExpandableListView list = showcase.findViewById(R.id.listView);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Env.waitFor(() -> adapter.getGroupCount() == MusicappServer.PAGE_SIZE);
		assertEquals("Song 11", title(adapter, 0));

		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, 5, 5, 10);
		Env.waitFor(() -> adapter.getGroupCount() == 12);
		scroll.onScroll(list, 7, 5, 12);
		Env.waitFor(() -> true);
		assertEquals(12, adapter.getGroupCount());

		adapter.getGroupView(0, false, null, list).findViewById(R.id.imgavatar).performClick();
		Intent user = Shadows.shadowOf(showcase).getNextStartedActivity();
		assertEquals(strAna, user.getStringExtra("userId"));
		ShowcaseActivity page = Robolectric.buildActivity(ShowcaseActivity.class, user).setup().get();
		final ExpandableListAdapter userAdapter = ((AnimatedExpandableListView) page.findViewById(R.id.listView)).getExpandableListAdapter();
		Env.waitFor(() -> userAdapter.getGroupCount() == 8);
	}

	@Test
	public void loveAddsALikeThroughYouTube() throws Exception {
		final MusicappServer.Recording r = upload(strBea, "Lovely", "01/02/2020 10:00:00");
		GoogleApiClient.setAccount("ana@example.org");
		Env.prefs().edit().putString(ShowcaseActivity.EXTRA_ACCOUNTNAME, "ana@example.org").commit();
		ShowcaseActivity showcase = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
		final ExpandableListAdapter adapter = ((AnimatedExpandableListView) showcase.findViewById(R.id.listView)).getExpandableListAdapter();
		Env.waitFor(() -> adapter.getGroupCount() == 1);
		adapter.getChildView(0, 0, true, null, null).findViewById(R.id.layoutLove).performClick();
		Env.waitFor(() -> r.likes == 1);
		IxdaViaInterface api = new IxdaViaInterface();
		api.getShowcase(0);
		assertEquals("1", ((RecordingEntry) api.getArrayResultsElement(0)).strlikes);
	}
}
