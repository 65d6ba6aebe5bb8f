/*
 * Calls IxdaViaInterface against the stub server to pin down the return values that callers test
 * for: registration and login, upload, listing and owner-only removal, and the values returned for
 * unknown users or when the server is stopped. The last test restarts the server in a finally
 * block so later tests find it running.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixdavia.common.common;
import com.ixdavia.rkinterface.IxdaViaInterface;
import com.ixdavia.rkinterface.RecordingEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.MusicappServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	@Test
	public void registeredUserLogsInOnlyWithTheRightPassword() throws Exception {
		Env.server();
		IxdaViaInterface api = new IxdaViaInterface();
		// As the asserts show, checkUsr returns 0 when both name and email are free, 1 when the
		// name is taken and 2 when the email is taken.
		assertEquals(0, api.checkUsr(null, "ana", "ana@example.org"));
		String strId = api.registerByForm(null, "ana", "ana@example.org", "secret", "", "", "", "3", "", "", "en", null);
		assertEquals(1, api.checkUsr(null, "ana", "other@example.org"));
		assertEquals(2, api.checkUsr(null, "bea", "ana@example.org"));
		assertTrue(api.loginUser("ana", "secret"));
		assertFalse(api.loginUser("ana", "wrong"));
		assertTrue(api.getUserProfile("ana"));
		assertEquals(strId, api.pUserProfile.strUserProfileID);
	}

	@Test
	public void uploadShowsInShowcaseAndUserPageUntilItsOwnerRemovesIt() throws Exception {
		MusicappServer server = Env.server();
		Env.startApp();
		IxdaViaInterface api = new IxdaViaInterface();
		String strAna = api.registerByForm(null, "ana", "ana@example.org", "pw", "", "", "", "1", "", "", "en", null);
		String strBea = api.registerByForm(null, "bea", "bea@example.org", "pw", "", "", "", "1", "", "", "en", null);
		File video = new File(common.g_dirFiles, "song.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		common.g_strUserID = strAna;
		// Only create() is run, which is enough to call UploadToServer directly without the form.
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class).create().get();
		assertTrue(save.UploadToServer(video.getPath(), "My song", "11"));

		assertEquals(1, api.getShowcase(0));
		RecordingEntry r = (RecordingEntry) api.getArrayResultsElement(0);
		assertEquals("My song", r.strRecordingTitle);
		assertEquals("ana", r.strRecordingUser);
		// The server keeps the uploaded bytes, so the 3-byte file arrives whole.
		assertEquals(3, server.recording(r.strRecordingID).video.length);
		assertEquals(1, api.getUserSongs(strAna, 0));
		assertEquals(0, api.getUserSongs(strBea, 0));

		// Only the owner can remove a recording: bea's attempt fails and ana's succeeds.
		assertFalse(api.removeRecording(r.strRecordingYoutubeId, strBea).contains("<result>OK</result>"));
		assertTrue(api.removeRecording(r.strRecordingYoutubeId, strAna).contains("<result>OK</result>"));
		assertEquals(0, api.getShowcase(0));
		assertEquals(0, api.getUserSongs(strAna, 0));
	}

	@Test
	public void unknownUserAndServerDownGiveWhatTheCallersTestFor() throws Exception {
		Env.server();
		IxdaViaInterface api = new IxdaViaInterface();
		assertFalse(api.loginUser("nobody", "pw"));
		assertFalse(api.getUserProfile("nobody"));
		assertNull(api.pUserProfile);
		api.checkUserFacebook("12345");
		assertNull(api.pUserProfile);

		MusicappServer.stop();
		try {
			// With the server down, list calls return -1 and leave an empty result array.
			assertEquals(-1, api.getSongs());
			assertEquals(0, api.getArrayResults().length);
			assertEquals(-1, api.getShowcase(0));
			assertEquals(0, api.getArrayResults().length);
			assertFalse(api.loginUser("ana", "pw"));
			api.checkUserGooglePlus("ana@example.org");
			assertNull(api.pUserProfile);
			// assertSame requires the very same String instance as the empty literal, not merely
			// an equal string.
			assertSame("", api.registerByForm(null, "ana", "ana@example.org", "pw", "", "", "", "1", "", "", "en", null));
			assertEquals("", api.removeRecording("rec1", "1"));
		} finally {
			Env.server();
		}
	}
}
