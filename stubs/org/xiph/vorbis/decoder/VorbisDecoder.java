// Replacement (stubs/): the Vorbis decoder, handing the work to Debian's ffmpeg.
// Reads the Ogg Vorbis stream from the feed, gives back 16-bit PCM through it.
package org.xiph.vorbis.decoder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VorbisDecoder {
	public static final int SUCCESS = 0;
	public static final int ERROR = -1;

	public static int startDecoding(DecodeFeed feed) throws IOException {
		File ogg = File.createTempFile("vorbis", ".ogg");
		try {
			FileOutputStream out = new FileOutputStream(ogg);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = feed.readVorbisData(buffer, buffer.length)) > 0) {
				out.write(buffer, 0, read);
			}
			out.close();
			feed.startReadingHeader();
			Process process = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", ogg.getPath(), "-bitexact", "-map_metadata", "-1", "-f", "wav", "-c:a", "pcm_s16le", "-")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			DataInputStream wav = new DataInputStream(process.getInputStream());
			byte[] header = new byte[44];
			try {
				wav.readFully(header);
			} catch (EOFException e) {
				feed.stop();
				return ERROR;
			}
			int channels = (header[22] & 0xff) | (header[23] & 0xff) << 8;
			int sampleRate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
			feed.start(new DecodeStreamInfo(sampleRate, channels));
			byte[] bytes = new byte[8192];
			short[] pcm = new short[bytes.length / 2];
			int pending = 0;
			while ((read = wav.read(bytes, pending, bytes.length - pending)) > 0) {
				int total = pending + read;
				int samples = total / 2;
				for (int i = 0; i < samples; i++) {
					pcm[i] = (short) ((bytes[2 * i] & 0xff) | bytes[2 * i + 1] << 8);
				}
				feed.writePCMData(pcm, samples);
				pending = total % 2;
				bytes[0] = bytes[total - 1];
			}
			feed.stop();
			return SUCCESS;
		} finally {
			ogg.delete();
		}
	}
}
