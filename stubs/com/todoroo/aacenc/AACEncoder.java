// Replacement (stubs/): the AAC encoder, handing the work to Debian's ffmpeg.
// 16-bit PCM in, an ADTS AAC file out.
package com.todoroo.aacenc;

import java.io.IOException;
import java.io.OutputStream;

public class AACEncoder {
	private Process process;
	private OutputStream pcm;

	public void init(int bitrate, int channels, int sampleRate, int bitsPerSample, String outFileName) throws IOException {
		process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "s" + bitsPerSample + "le", "-ar", String.valueOf(sampleRate),
				"-ac", String.valueOf(channels), "-i", "pipe:0", "-c:a", "aac", "-b:a", String.valueOf(bitrate), "-f", "adts", outFileName)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		pcm = process.getOutputStream();
	}

	public void encode(byte[] data) throws IOException {
		pcm.write(data);
	}

	public void uninit() throws IOException {
		pcm.close();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
