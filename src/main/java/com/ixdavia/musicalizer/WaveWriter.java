/*
 * Writes 16-bit PCM samples to a WAV file in three calls that must come in order. createWaveFile
 * truncates the file and reserves a zeroed 44-byte header. write appends samples and counts their
 * bytes in iBytesWritten. closeWaveFile seeks back to fill in the RIFF and fmt header from that
 * count and the constructor's format, then closes the file.
 */
package com.ixdavia.musicalizer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Escribe PCM de 16 bits en un fichero WAV: cabecera de 44 bytes que se completa al cerrar.
 */
public class WaveWriter {
	private static final int HEADER_SIZE = 44;
	private final File outFile;
	private final int iSampleRate;
	private final int iChannels;
	private final int iBits;
	private RandomAccessFile raf;
	private int iBytesWritten;

	public WaveWriter(File outFile, int iSampleRate, int iChannels, int iBits) {
		this.outFile = outFile;
		this.iSampleRate = iSampleRate;
		this.iChannels = iChannels;
		this.iBits = iBits;
	}

	public void createWaveFile() throws IOException {
		raf = new RandomAccessFile(outFile, "rw");
		raf.setLength(0);
		raf.write(new byte[HEADER_SIZE]);
		iBytesWritten = 0;
	}

	public void write(short[] samples, int iOffset, int iCount) throws IOException {
		// Each sample becomes two bytes, low byte first, as WAV requires; e.g. 0x1234 is stored as
		// 0x34 then 0x12.
		byte[] buffer = new byte[iCount * 2];
		for (int i = 0; i < iCount; i++) {
			buffer[i * 2] = (byte) samples[iOffset + i];
			buffer[i * 2 + 1] = (byte) (samples[iOffset + i] >> 8);
		}
		raf.write(buffer);
		iBytesWritten += buffer.length;
	}

	public void closeWaveFile() throws IOException {
		if (raf == null) {
			return;
		}
		// Bytes per sample frame; e.g. 2 channels at 16 bits give 4, so the byte rate written
		// below at 44100 Hz is 176400.
		int iBlockAlign = iChannels * iBits / 8;
		raf.seek(0);
		raf.writeBytes("RIFF");
		raf.writeInt(Integer.reverseBytes(36 + iBytesWritten));
		raf.writeBytes("WAVEfmt ");
		raf.writeInt(Integer.reverseBytes(16));
		raf.writeShort(Short.reverseBytes((short) 1));
		raf.writeShort(Short.reverseBytes((short) iChannels));
		raf.writeInt(Integer.reverseBytes(iSampleRate));
		raf.writeInt(Integer.reverseBytes(iSampleRate * iBlockAlign));
		raf.writeShort(Short.reverseBytes((short) iBlockAlign));
		raf.writeShort(Short.reverseBytes((short) iBits));
		raf.writeBytes("data");
		raf.writeInt(Integer.reverseBytes(iBytesWritten));
		raf.close();
		raf = null;
	}
}
