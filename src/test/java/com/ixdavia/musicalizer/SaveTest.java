/*
 * Tests saving a finished mix. setUp logs ana in and writes a 3 s, 330 Hz, 16-bit mono output.wav
 * with WaveWriter. save fills and submits the SaveActivity form. A private save must leave a
 * two-track mp4 of about 3 s in external storage, listed in My Songs. A public save must upload to
 * ana's recordings, and with no network it shows the no-internet alert and creates no output.aac.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.ixdavia.common.common;
import com.ixdavia.rkinterface.IxdaViaInterface;
import com.ixdavia.rkinterface.LocalRecordingEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import stubserver.MusicappServer;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	private MusicappServer server;

	@Before
	public void setUp() throws Exception {
		server = Env.server();
		Env.startApp();
		common.g_strUserID = new IxdaViaInterface().registerByForm(null, "ana", "ana@example.org", "pw", "", "", "", "1", "", "", "en", null);
		common.g_bIsLoggedIn = true;
		short[] song = new short[3 * 44100];
		for (int i = 0; i < song.length; i++) {
			song[i] = (short) (6000 * Math.sin(2 * Math.PI * 330 * i / 44100));
		}
		WaveWriter ww = new WaveWriter(new File(common.g_dirFiles, "output.wav"), 44100, 1, 16);
		ww.createWaveFile();
		ww.write(song, 0, song.length);
		ww.closeWaveFile();
	}

	private SaveActivity save(boolean bPrivate, String strName) throws Exception {
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
		// Clicking the checkbox flips it, so this assumes it starts unchecked.
		if (bPrivate) {
			save.findViewById(R.id.chkPrivado).performClick();
		}
		((EditText) save.findViewById(R.id.editName)).setText(strName);
		save.findViewById(R.id.buttonSave).performClick();
		return save;
	}

	@Test
	public void privateSaveKeepsAnMp4WithVideoAndAudioInMySongs() throws Exception {
		SaveActivity save = save(true, "");
		// With the name left empty, the saved recording's title below is "Musicalizer".
		assertEquals(MyMusicActivity.class.getName(), Env.nextStarted(save).getComponent().getClassName());
		Vector<LocalRecordingEntry> local = new LocalRecordings(save).getLocalRecordings();
		assertEquals(1, local.size());
		assertEquals("Musicalizer", local.get(0).strSongTitle);
		File mp4 = new File(local.get(0).strFilename);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Musicalizer"), mp4.getParentFile());
		// The source WAV is removed once the mp4 has been made.
		assertFalse(new File(common.g_dirFiles, "output.wav").exists());

		RandomAccessFile in = new RandomAccessFile(mp4, "r");
		Movie movie = MovieCreator.build(in.getChannel());
		in.close();
		assertEquals(2, movie.getTracks().size());
		String strHandlers = "";
		for (Track t : movie.getTracks()) {
			strHandlers += t.getHandler();
			if (t.getHandler().equals("soun")) {
				long lTicks = 0;
				for (TimeToSampleBox.Entry e : t.getDecodingTimeEntries()) {
					// Count times delta over each run of samples gives the audio track's length in
					// timescale ticks. Dividing by the timescale gives seconds, which must be
					// close to the 3 s written in setUp.
					lTicks += e.getCount() * e.getDelta();
				}
				assertEquals(3.0, (double) lTicks / t.getTrackMetaData().getTimescale(), 0.1);
			}
		}
		assertTrue(strHandlers.contains("vide") && strHandlers.contains("soun"));

		MyMusicActivity mine = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
		AnimatedExpandableListView list = mine.findViewById(R.id.listView);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void publicSaveUploadsToTheUsersRecordingsAndNeedsTheNetwork() throws Exception {
		SaveActivity save = save(false, "My song");
		assertEquals(MyMusicActivity.class.getName(), Env.nextStarted(save).getComponent().getClassName());
		assertEquals(1, server.recordings.size());
		assertEquals("My song", server.recordings.get(0).title);
		assertEquals(1, new IxdaViaInterface().getUserSongs(common.g_strUserID, 0));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both mobile and Wi-Fi info leaves the device with no network.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		save = save(false, "Offline");
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textAlert);
		assertEquals(save.getString(R.string.nointernet2), text.getText().toString());
		// Without a network the save stops before any output.aac is written.
		assertFalse(new File(common.g_dirFiles, "output.aac").exists());
	}
}
