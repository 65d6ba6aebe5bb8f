/*
 * Bridges a Vorbis decoder to a WAV file. The decoder pulls compressed bytes from the given stream
 * through readVorbisData and pushes decoded 16-bit PCM through writePCMData into a WaveWriter.
 * start has to run first, because it checks the stream info and builds the writer from the
 * stream's sample rate and channel count; stop closes the wave file. The two feed methods are
 * synchronized, so reads and writes on one instance never run at the same time.
 */
package com.ixdavia.musicalizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xiph.vorbis.decoder.DecodeFeed;
import org.xiph.vorbis.decoder.DecodeStreamInfo;

public class VorbisWav implements DecodeFeed
{
    private InputStream inputStream;
    private File outFile;
   private WaveWriter waveWriter;

    VorbisWav(InputStream inputStream, File outFile) throws FileNotFoundException {
        this.inputStream = inputStream;
        this.outFile = outFile;
    }

    VorbisWav(FileInputStream inputStream, File outFile) throws FileNotFoundException {
        this.inputStream = inputStream;
        this.outFile = outFile;
    }

   @Override
   public synchronized int readVorbisData(byte[] bytes, int amountToWrite)
   { 	  
	   try
	   {
	       // End of stream (-1) is reported to the decoder as 0 bytes, and an IOException closes
	       // the output through stop and also returns 0.
	       amountToWrite = inputStream.read(bytes, 0, amountToWrite);
	
	       if(amountToWrite == -1)
	       {
	    	   amountToWrite = 0;	       
	       }
	   }
	   catch (IOException e)
	   {
		   stop();
		   amountToWrite = 0;
	   }

       return amountToWrite;
   }

   @Override
   public synchronized void writePCMData(short[] shorts, int amountToRead)
   {
	   if((shorts == null) || (amountToRead <= 0))
	   {
	       return;
	   }
	   else
	   {
		   try
		   {
			   waveWriter.write(shorts, 0, amountToRead);
		   }
		   catch (IOException e)
		   {
			   e.printStackTrace();
		   }
	   }
   }

   @Override
   public void stop()
   {
	   if(waveWriter!=null)
		   try
		   {
			   waveWriter.closeWaveFile();
		   }
		   catch (IOException e)
		   {
			   e.printStackTrace();
		   }
   }

   @Override
   public void start(DecodeStreamInfo decodeStreamInfo)
   {
	   if(decodeStreamInfo.getChannels() != 1 && decodeStreamInfo.getChannels() != 2)
	   {
		   throw new IllegalArgumentException("Channels can only be one or two");
	   }

	   if(decodeStreamInfo.getSampleRate() <= 0)
	   {
		   throw new IllegalArgumentException("Invalid sample rate, must be above 0");
	   }
	

	   // Bits per sample is fixed at 16 to match the short samples the decoder writes; for
	   // example, a 44100 Hz stereo stream gives a writer of 44100 Hz, 2 channels, 16 bits.
	   waveWriter = new WaveWriter(outFile, (int) decodeStreamInfo.getSampleRate(), (int) decodeStreamInfo.getChannels(), 16);
	   try
	   {
		   waveWriter.createWaveFile();
	   }
	   catch (IOException e)
	   {
		   e.printStackTrace();
	   }
   }

   @Override
   public void startReadingHeader()
   {
   }
}
