// Replacement (stubs/): the Vorbis decoder's callbacks.
package org.xiph.vorbis.decoder;

public interface DecodeFeed {
	int readVorbisData(byte[] buffer, int amountToWrite);

	void writePCMData(short[] pcmData, int amountToRead);

	void stop();

	void start(DecodeStreamInfo decodeStreamInfo);

	void startReadingHeader();
}
