package com.ixdavia.musicalizer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lee las notas de una pista y un canal de un fichero MIDI estandar.
 * Cada nota es {inicio en segundos, fin en segundos, numero de nota}.
 */
public class MidiReader {

	public static List<double[]> readNotes(InputStream in, int iTrack, int iChannel) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		if (dis.readInt() != 0x4D546864) {
			throw new IOException("Not a MIDI file");
		}
		int iHeaderLength = dis.readInt();
		dis.readShort();
		int iTracks = dis.readShort();
		int iDivision = dis.readShort();
		dis.skipBytes(iHeaderLength - 6);

		// tempos de todas las pistas: tick -> microsegundos por negra
		TreeMap<Long, Integer> tempos = new TreeMap<Long, Integer>();
		tempos.put(0L, 500000);
		List<long[]> ticks = new ArrayList<long[]>();
		for (int t = 0; t < iTracks; t++) {
			if (dis.readInt() != 0x4D54726B) {
				throw new IOException("Bad track chunk");
			}
			byte[] data = new byte[dis.readInt()];
			dis.readFully(data);
			readTrack(data, tempos, t == iTrack ? ticks : null, iChannel);
		}

		List<double[]> notes = new ArrayList<double[]>();
		for (long[] n : ticks) {
			notes.add(new double[] { seconds(n[0], tempos, iDivision), seconds(n[1], tempos, iDivision), n[2] });
		}
		Collections.sort(notes, new Comparator<double[]>() {
			public int compare(double[] a, double[] b) {
				return Double.compare(a[0], b[0]);
			}
		});
		return notes;
	}

	private static void readTrack(byte[] data, TreeMap<Long, Integer> tempos, List<long[]> notes, int iChannel) {
		int[] p = { 0 };
		long tick = 0;
		int status = 0;
		long[] open = new long[128];
		Arrays.fill(open, -1);
		while (p[0] < data.length) {
			tick += varLen(data, p);
			// running status: sin byte de estado se repite el anterior
			if ((data[p[0]] & 0x80) != 0) {
				status = data[p[0]++] & 0xff;
			}
			if (status == 0xFF) {
				int type = data[p[0]++] & 0xff;
				int len = varLen(data, p);
				if (type == 0x51) {
					tempos.put(tick, ((data[p[0]] & 0xff) << 16) | ((data[p[0] + 1] & 0xff) << 8) | (data[p[0] + 2] & 0xff));
				}
				p[0] += len;
				status = 0;
			} else if (status == 0xF0 || status == 0xF7) {
				p[0] += varLen(data, p);
				status = 0;
			} else {
				int command = status & 0xF0;
				int d1 = data[p[0]++] & 0xff;
				int d2 = (command == 0xC0 || command == 0xD0) ? 0 : data[p[0]++] & 0xff;
				if (notes == null || (status & 0x0F) != iChannel) {
					continue;
				}
				boolean bOn = command == 0x90 && d2 > 0;
				boolean bOff = command == 0x80 || (command == 0x90 && d2 == 0);
				if ((bOn || bOff) && open[d1] >= 0) {
					notes.add(new long[] { open[d1], tick, d1 });
					open[d1] = -1;
				}
				if (bOn) {
					open[d1] = tick;
				}
			}
		}
	}

	private static int varLen(byte[] data, int[] p) {
		int value = 0;
		int b;
		do {
			b = data[p[0]++] & 0xff;
			value = (value << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		return value;
	}

	private static double seconds(long tick, TreeMap<Long, Integer> tempos, int iDivision) {
		double dSeconds = 0;
		long lastTick = 0;
		int tempo = 500000;
		for (Map.Entry<Long, Integer> e : tempos.headMap(tick, true).entrySet()) {
			dSeconds += (e.getKey() - lastTick) * tempo / 1e6 / iDivision;
			lastTick = e.getKey();
			tempo = e.getValue();
		}
		return dSeconds + (tick - lastTick) * tempo / 1e6 / iDivision;
	}
}
