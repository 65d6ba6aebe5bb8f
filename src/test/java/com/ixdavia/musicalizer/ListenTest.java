/*
 * Checks the listen screen end to end against synthetic input. setUp writes a steady 220 Hz voice
 * recording and a two-note MIDI melody into the app's files directory. The listen helper then
 * waits for the activity to produce output.wav. Two small analysers, frequency and peak, read
 * windows of the resulting WAV files through samples. They check that the voice was moved to each
 * note's pitch, silenced between the notes, and mixed under the music. A last test feeds
 * MidiReader a hand-built track directly.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.ixdavia.common.common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	// a format 1 MIDI file: tempo track, then the notes' track on channel 0
	static byte[] midi(int[] track) throws Exception {
		byte[] tempo = { 0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xFF, 0x2F, 0 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 1, (byte) 0xE0 });
		for (byte[] chunk : new byte[][] { tempo, bytes(track) }) {
			out.write(new byte[] { 'M', 'T', 'r', 'k', 0, 0, 0, (byte) chunk.length });
			out.write(chunk);
		}
		return out.toByteArray();
	}

	/**
	 * Narrows each int to its low eight bits, so values 128 to 255 written as ints become the
	 * matching signed bytes.
	 */
	static byte[] bytes(int[] values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	/**
	 * Assumes a 44-byte WAV header followed by 16-bit mono little-endian PCM at 44100 Hz. For
	 * example, dFrom 0.1 gives sample 4410 and starts at byte 44 + 8820 = 8864.
	 */
	static short[] samples(File f, double dFrom, double dTo) throws Exception {
		byte[] wav = Files.readAllBytes(f.toPath());
		int iFrom = 44 + 2 * (int) (dFrom * 44100);
		short[] out = new short[(int) ((dTo - dFrom) * 44100)];
		for (int i = 0; i < out.length; i++) {
			// The low byte is masked to stay unsigned, while the high byte keeps its sign through
			// the shift, which rebuilds a signed 16-bit sample.
			out[i] = (short) ((wav[iFrom + 2 * i] & 0xff) | wav[iFrom + 2 * i + 1] << 8);
		}
		return out;
	}

	/**
	 * Estimates pitch from zero crossings, since a sine changes sign twice per period. A 440 Hz
	 * tone over 0.8 s crosses about 704 times, and 704 / 2 / 0.8 gives 440. A sample of exactly 0
	 * counts as non-negative.
	 */
	static double frequency(short[] s) {
		int iCrossings = 0;
		for (int i = 1; i < s.length; i++) {
			if ((s[i - 1] < 0) != (s[i] < 0)) {
				iCrossings++;
			}
		}
		return iCrossings / 2.0 / (s.length / 44100.0);
	}

	static double peak(short[] s) {
		int iPeak = 0;
		for (short v : s) {
			// Math.abs works on the short promoted to int, so -32768 gives 32768 rather than
			// overflowing.
			iPeak = Math.max(iPeak, Math.abs(v));
		}
		return iPeak;
	}

	@Before
	public void setUp() throws Exception {
		Env.server();
		Env.startApp();
		// 6 s of a steady 220 Hz tone, as MainActivity records it (PCM without header)
		FileOutputStream voice = new FileOutputStream(new File(common.g_dirFiles, "voz.wav"));
		// Writes the low byte first, matching the little-endian order that samples reads back. The
		// amplitude of 8000 leaves room below the 16-bit limit.
		for (int i = 0; i < 6 * 44100; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 220 * i / 44100));
			voice.write(new byte[] { (byte) v, (byte) (v >> 8) });
		}
		voice.close();
		// A4 from 0 to 1 s, silence, C5 from 1.5 to 2.5 s (480 ticks a beat, 500 ms a beat)
		FileOutputStream mid = new FileOutputStream(new File(common.g_dirFiles, "melody.mid"));
		mid.write(midi(new int[] { 0, 0x90, 69, 100, 0x87, 0x40, 0x80, 69, 0, 0x83, 0x60, 0x90, 72, 100, 0x87, 0x40, 0x80, 72, 0, 0, 0xFF, 0x2F, 0 }));
		mid.close();
		common.g_sFileMid = "melody.mid";
	}

	/**
	 * Returns only once output.wav exists and the latest dialog has closed, so the assertions read
	 * a finished mix rather than one still being written.
	 */
	private ListenActivity listen(ActivityController<ListenActivity> controller) throws Exception {
		final File output = new File(common.g_dirFiles, "output.wav");
		ListenActivity listen = controller.get();
		Env.waitFor(() -> output.exists() && !ShadowDialog.getLatestDialog().isShowing());
		return listen;
	}

	@Test
	public void voiceFollowsTheMelodyAndIsMixedWithTheMusic() throws Exception {
		ListenActivity listen = listen(Robolectric.buildActivity(ListenActivity.class).setup());
		assertEquals(listen, common.myListenActivity);
		File voz2 = new File(common.g_dirFiles, "voz2.wav");
		// The tolerances allow for the zero-crossing estimate over a 0.8 s window. 440 Hz is A4
		// and 523.25 Hz is C5, the two melody notes.
		assertEquals(440, frequency(samples(voz2, 0.1, 0.9)), 5);
		// The window lies inside the gap between the notes, so the voice must be exactly silent
		// there.
		assertEquals(0, peak(samples(voz2, 1.05, 1.45)), 0);
		assertEquals(523.25, frequency(samples(voz2, 1.6, 2.4)), 6);
		File output = new File(common.g_dirFiles, "output.wav");
		// the music (10 s) goes on after the voice; while the voice sings both are heard
		assertEquals(10, (output.length() - 44) / 2.0 / 44100, 0.1);
		assertTrue(peak(samples(output, 1.05, 1.45)) > 1000);
		// During the note the voice adds to the music, so the peak must exceed the music-only gap
		// by more than 4000.
		assertTrue(peak(samples(output, 0.1, 0.9)) > peak(samples(output, 1.05, 1.45)) + 4000);
	}

	@Test
	public void pickingAnotherSongMakesTheSongAgain() throws Exception {
		ActivityController<ListenActivity> controller = Robolectric.buildActivity(ListenActivity.class).setup();
		listen(controller);
		for (String f : new String[] { "12.ogg", "12.mid" }) {
			Files.copy(Paths.get("stubs/songs", f), Paths.get(common.g_dirFiles, f), StandardCopyOption.REPLACE_EXISTING);
		}
		common.g_sFileMusic = "12.ogg";
		common.g_sFileMid = "12.mid";
		common.procResumeListen = true;
		// Deleting the old output makes the second listen call wait for a newly built file instead
		// of returning at once.
		new File(common.g_dirFiles, "output.wav").delete();
		controller.pause().resume();
		listen(controller);
		// song 12 has 5 s of music, and its melody ends at 4.74 s
		assertEquals(5, (new File(common.g_dirFiles, "output.wav").length() - 44) / 2.0 / 44100, 0.1);
	}

	@Test
	public void saveAndShareNeedsALogin() throws Exception {
		ListenActivity listen = listen(Robolectric.buildActivity(ListenActivity.class).setup());
		common.g_bIsLoggedIn = false;
		listen.findViewById(R.id.buttonSave).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals(0, common.g_iDestLogin);
		choice.findViewById(R.id.buttonLogin).performClick();
		Intent login = Shadows.shadowOf(listen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		common.g_bIsLoggedIn = true;
		listen.findViewById(R.id.buttonSave).performClick();
		assertEquals(SaveActivity.class.getName(), Shadows.shadowOf(listen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void midiReaderFollowsRunningStatusTempoChangesAndVelocityZero() throws Exception {
		// running status (no status byte before the second event), a note off as note on with velocity 0,
		// a tempo change to 1 s a beat at tick 480, and a note on another channel left out
		byte[] file = midi(new int[] { 0, 0x90, 60, 100, 0x83, 0x60, 60, 0, 0, 0xFF, 0x51, 3, 0x0F, 0x42, 0x40,
				0, 0x91, 64, 100, 0, 0x90, 62, 90, 0x83, 0x60, 0x80, 62, 0, 0, 0x81, 64, 0, 0, 0xFF, 0x2F, 0 });
		// As the asserts read each note, index 0 is its start in seconds, index 1 its end and
		// index 2 its note number. The first note ends at tick 480 at 500 ms a beat, which is 0.5
		// s. The second then lasts 480 ticks at 1 s a beat, ending at 0.5 + 1 = 1.5 s.
		List<double[]> notes = MidiReader.readNotes(new ByteArrayInputStream(file), 1, 0);
		assertEquals(2, notes.size());
		assertEquals(60, notes.get(0)[2], 0);
		assertEquals(0.5, notes.get(0)[1], 1e-9);
		assertEquals(62, notes.get(1)[2], 0);
		assertEquals(0.5, notes.get(1)[0], 1e-9);
		assertEquals(1.5, notes.get(1)[1], 1e-9);
	}
}
