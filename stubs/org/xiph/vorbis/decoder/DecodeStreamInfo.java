// Replacement (stubs/): what the Vorbis decoder found in the stream's header.
package org.xiph.vorbis.decoder;

public class DecodeStreamInfo {
	private final long sampleRate;
	private final long channels;

	public DecodeStreamInfo(long sampleRate, long channels) {
		this.sampleRate = sampleRate;
		this.channels = channels;
	}

	public long getSampleRate() {
		return sampleRate;
	}

	public long getChannels() {
		return channels;
	}
}
