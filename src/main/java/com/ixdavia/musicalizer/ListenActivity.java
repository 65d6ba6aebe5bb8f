package com.ixdavia.musicalizer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdavia.common.common;
import com.ixdavia.helpers.Functions;
import com.ixdavia.helpers.Logger;

import org.xiph.vorbis.decoder.VorbisDecoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Pone la voz grabada (voz.wav) en la melodia de la cancion, la mezcla con su musica en output.wav y la reproduce.
 */
public class ListenActivity extends Activity {

	private static final int SAMPLERATE = 44100;
	private Activity thisActivity;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private MyDialog pd;
	private TextView textPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen);
		thisActivity = this;
		common.myListenActivity = this;

		textPlay = (TextView) findViewById(R.id.textPlay);
		textPlay.setTypeface(common.g_typeFace);
		textPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					textPlay.setText(R.string.play);
				} else {
					mediaPlayer.start();
					textPlay.setText(R.string.pause);
				}
			}
		});
		findViewById(R.id.buttonMusic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(thisActivity, MusicActivity.class), 0);
				overridePendingTransition(R.anim.activity_open_translate, R.anim.fade_out);
			}
		});
		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mediaPlayer.pause();
				if (common.g_bIsLoggedIn) {
					startActivityForResult(new Intent(thisActivity, SaveActivity.class), 0);
				} else {
					common.g_iDestLogin = 0;
					Functions.LoginChoice(thisActivity);
				}
			}
		});
		makeSong();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MusicSongActivity ha cambiado la cancion: se vuelve a hacer con la nueva musica y melodia
		if (common.procResumeListen) {
			common.procResumeListen = false;
			makeSong();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			textPlay.setText(R.string.play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		if (common.myListenActivity == this) {
			common.myListenActivity = null;
		}
	}

	private void makeSong() {
		pd = new MyDialog(thisActivity, R.string.Generating);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					createSong(common.g_dirFiles);
				} catch (IOException e) {
					Logger.e("ListenActivity", "createSong", e);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						play();
					}
				});
			}
		}).start();
	}

	private void play() {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(common.g_dirFiles + "/output.wav");
			mediaPlayer.prepare();
			mediaPlayer.start();
			textPlay.setText(R.string.pause);
		} catch (Exception e) {
			Logger.e("ListenActivity", "play", e);
			textPlay.setText(R.string.play);
		}
	}

	// voz.wav (PCM sin cabecera) + melodia de g_sFileMid -> voz2.wav; + musica -> output.wav
	static void createSong(String strDir) throws IOException {
		File fVoice = new File(strDir, "voz.wav");
		short[] voice = toShorts(readBytes(fVoice), 0, (int) fVoice.length());
		FileInputStream mid = new FileInputStream(new File(strDir, common.g_sFileMid));
		List<double[]> notes = MidiReader.readNotes(mid, common.g_sTrack, common.g_sChannel);
		mid.close();
		short[] voice2 = tuneVoice(voice, notes);
		writeWav(new File(strDir, "voz2.wav"), voice2);

		short[] music = readMusic(strDir, common.g_sFileMusic);
		int[] mix = new int[Math.max(music.length, voice2.length)];
		int iPeak = 1;
		for (int i = 0; i < mix.length; i++) {
			mix[i] = (i < music.length ? music[i] : 0) + (i < voice2.length ? voice2[i] : 0);
			iPeak = Math.max(iPeak, Math.abs(mix[i]));
		}
		// sin saturar: se baja el volumen si la suma pasa del maximo
		double dScale = iPeak > Short.MAX_VALUE ? (double) Short.MAX_VALUE / iPeak : 1;
		short[] out = new short[mix.length];
		for (int i = 0; i < mix.length; i++) {
			out[i] = (short) (mix[i] * dScale);
		}
		writeWav(new File(strDir, "output.wav"), out);
	}

	// cada nota: la voz de ese momento (en bucle) con su fundamental llevada a la frecuencia de la nota
	static short[] tuneVoice(short[] voice, List<double[]> notes) {
		// hasta el final de la nota que acaba mas tarde
		int iLength = 0;
		for (double[] note : notes) {
			iLength = Math.max(iLength, (int) (note[1] * SAMPLERATE));
		}
		short[] out = new short[iLength];
		if (voice.length == 0) {
			return out;
		}
		for (double[] note : notes) {
			int iStart = (int) (note[0] * SAMPLERATE);
			int iEnd = Math.min((int) (note[1] * SAMPLERATE), iLength);
			double dF0 = detectPitch(voice, iStart % voice.length);
			double dRatio = dF0 > 0 ? 440.0 * Math.pow(2, (note[2] - 69) / 12.0) / dF0 : 1;
			for (int i = iStart; i < iEnd; i++) {
				double dPos = (iStart + (i - iStart) * dRatio) % voice.length;
				int i0 = (int) dPos;
				double dFrac = dPos - i0;
				out[i] = (short) (voice[i0] * (1 - dFrac) + voice[(i0 + 1) % voice.length] * dFrac);
			}
		}
		return out;
	}

	// fundamental por autocorrelacion (60 a 1000 Hz); 0 si no hay voz
	static double detectPitch(short[] voice, int iStart) {
		int iWindow = 2048;
		int iMinLag = SAMPLERATE / 1000;
		int iMaxLag = SAMPLERATE / 60;
		double[] x = new double[iWindow + iMaxLag];
		double dEnergy = 0;
		for (int i = 0; i < x.length; i++) {
			x[i] = voice[(iStart + i) % voice.length];
			dEnergy += i < iWindow ? x[i] * x[i] : 0;
		}
		if (dEnergy / iWindow < 100) {
			return 0;
		}
		double[] r = new double[iMaxLag + 1];
		double dMax = 0;
		for (int lag = iMinLag; lag <= iMaxLag; lag++) {
			double dSum = 0;
			double dEnergyLag = 0;
			for (int i = 0; i < iWindow; i++) {
				dSum += x[i] * x[i + lag];
				dEnergyLag += x[i + lag] * x[i + lag];
			}
			r[lag] = dSum / Math.sqrt(dEnergy * dEnergyLag);
			dMax = Math.max(dMax, r[lag]);
		}
		// el primer pico cercano al maximo, para no coger un subarmonico
		for (int lag = iMinLag + 1; lag < iMaxLag; lag++) {
			if (r[lag] >= 0.9 * dMax && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1]) {
				double dDelta = (r[lag - 1] - r[lag + 1]) / (2 * (r[lag - 1] - 2 * r[lag] + r[lag + 1]));
				return SAMPLERATE / (lag + dDelta);
			}
		}
		return 0;
	}

	// musica en mono a 44,1 kHz: un .ogg se decodifica a .wav con VorbisWav
	static short[] readMusic(String strDir, String strFileMusic) throws IOException {
		File fWav = new File(strDir, strFileMusic);
		if (strFileMusic.endsWith(".ogg")) {
			fWav = new File(strDir, strFileMusic.replace(".ogg", ".music.wav"));
			FileInputStream ogg = new FileInputStream(new File(strDir, strFileMusic));
			VorbisDecoder.startDecoding(new VorbisWav(ogg, fWav));
			ogg.close();
		}
		byte[] wav = readBytes(fWav);
		if (!fWav.getName().equals(strFileMusic)) {
			fWav.delete();
		}
		int iChannels = wav[22];
		int iRate = (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16;
		short[] pcm = toShorts(wav, 44, wav.length - 44);
		short[] out = new short[(int) ((long) pcm.length / iChannels * SAMPLERATE / iRate)];
		for (int i = 0; i < out.length; i++) {
			int iFrame = (int) ((long) i * iRate / SAMPLERATE);
			int iSum = 0;
			for (int c = 0; c < iChannels; c++) {
				iSum += pcm[iFrame * iChannels + c];
			}
			out[i] = (short) (iSum / iChannels);
		}
		return out;
	}

	private static byte[] readBytes(File f) throws IOException {
		byte[] data = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		in.readFully(data);
		in.close();
		return data;
	}

	private static short[] toShorts(byte[] data, int iOffset, int iLength) {
		short[] out = new short[iLength / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (short) ((data[iOffset + 2 * i] & 0xff) | data[iOffset + 2 * i + 1] << 8);
		}
		return out;
	}

	private static void writeWav(File f, short[] samples) throws IOException {
		WaveWriter ww = new WaveWriter(f, SAMPLERATE, 1, 16);
		ww.createWaveFile();
		ww.write(samples, 0, samples.length);
		ww.closeWaveFile();
	}
}
