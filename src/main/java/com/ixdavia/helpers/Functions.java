package com.ixdavia.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixdavia.common.common;
import com.ixdavia.musicalizer.LoginActivity;
import com.ixdavia.musicalizer.MyMusicActivity;
import com.ixdavia.musicalizer.ObscuredSharedPreferences;
import com.ixdavia.musicalizer.R;
import com.ixdavia.musicalizer.ShowcaseActivity;
import com.ixdavia.musicalizer.WebViewActivity;
import com.ixdavia.rkinterface.KaraokeSong;

import java.io.InputStream;
import java.net.URL;

public class Functions {

	public static final String URL_HELP = "http://www.musicapp.example/help.html";
	public static final String URL_OTHERAPPS = "http://www.musicapp.example/otherapps.html";
	public static final String URL_CREDITS = "http://www.musicapp.example/aboutus.html";

	public Functions() {
	}

	// menu lateral de MainActivity
	public static void Menu(final Activity act) {
		act.findViewById(R.id.menuMysongs).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (common.g_bIsLoggedIn) {
					act.startActivityForResult(new Intent(act, MyMusicActivity.class), 0);
				} else {
					common.g_iDestLogin = 1;
					LoginChoice(act);
				}
			}
		});
		act.findViewById(R.id.menuShowcase).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.startActivityForResult(new Intent(act, ShowcaseActivity.class), 0);
			}
		});
		setWebEntry(act, R.id.menuHelp, 3, URL_HELP, Analytics.RK_ANALYTICS_HELP);
		setWebEntry(act, R.id.menuOtherapps, 2, URL_OTHERAPPS, Analytics.RK_ANALYTICS_OTHERAPPS);
		setWebEntry(act, R.id.menuCredits, 1, URL_CREDITS, Analytics.RK_ANALYTICS_CREDITS);
		act.findViewById(R.id.menuLogout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = new ObscuredSharedPreferences(act,
						act.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
				prefs.edit().remove("rk_username").remove("rk_password").remove("rk_facebookid")
						.remove("rk_googleemail").remove("rk_userid").commit();
				common.g_bIsLoggedIn = false;
				common.g_strUserID = "";
				common.g_strUsername = "";
				common.g_miperfil = null;
			}
		});
	}

	private static void setWebEntry(final Activity act, int idView, final int iType, final String strUrl, final String strAnalytics) {
		act.findViewById(idView).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(act, WebViewActivity.class);
				myIntent.putExtra("type", iType);
				myIntent.putExtra("url", strUrl);
				act.startActivityForResult(myIntent, 0);
				Analytics.performCall(strAnalytics, act);
			}
		});
	}

	// eleccion entre login y registro; common.g_iDestLogin lo fija quien la abre
	public static Dialog LoginChoice(final Activity act) {
		final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.loginchoice);
		dialog.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				act.startActivityForResult(new Intent(act, LoginActivity.class), 0);
			}
		});
		dialog.findViewById(R.id.buttonSignup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent myIntent = new Intent(act, LoginActivity.class);
				myIntent.putExtra("IsRegisterScreen", true);
				act.startActivityForResult(myIntent, 0);
			}
		});
		dialog.show();
		return dialog;
	}

	public static void getSongs(Context cntx) {
		DatabaseHelper myDb = new DatabaseHelper(cntx);
		myDb.openDataBase();
		Cursor c = myDb.executeSelectSQL("SELECT SONG_ID, TITLE, ARTIST, STATUS, LANGUAGE, MP3URL, MIDIURL, SECTION_ORDER, SECTION_NAME FROM SONGS ORDER BY SECTION_ORDER");
		while (c.moveToNext()) {
			KaraokeSong k = new KaraokeSong();
			k.strSongID = c.getString(0);
			k.strSongTitle = c.getString(1);
			k.strSongArtist = c.getString(2);
			k.strSongStatus = c.getString(3);
			k.strSongLanguage = c.getString(4);
			k.strSongFile = c.getString(5);
			k.strMidiFile = c.getString(6);
			k.iSectionOrder = c.getInt(7);
			k.strSectionName = c.getString(8);
			common.dataSongs.add(k);
		}
		c.close();
		myDb.close();
	}

	public static void insertPreloaded(Context cntx, String strSongID) {
		DatabaseHelper myDb = new DatabaseHelper(cntx);
		myDb.openDataBase();
		myDb.executeSQL("INSERT OR REPLACE INTO PRELOADED (SONG_ID) VALUES ('" + strSongID.replace("'", "''") + "')");
		myDb.close();
	}

	public String getDirApp(Activity act) {
		return act.getFilesDir().getAbsolutePath();
	}

	public void loadImage(String strUrl, Activity act, ImageView iv) {
		loadInBackground(strUrl, act, iv, false);
	}

	public void loadImageRound(String strUrl, Activity act, ImageView iv) {
		loadInBackground(strUrl, act, iv, true);
	}

	public void loadImageYoutube(String strYoutubeId, Activity act, ImageView iv) {
		loadInBackground("http://img.youtube.com/vi/" + strYoutubeId + "/0.jpg", act, iv, false);
	}

	public void loadImageVideo(final String strFilename, final Activity act, final ImageView iv) {
		new Thread(new Runnable() {
			public void run() {
				showBitmap(act, iv, ThumbnailUtils.createVideoThumbnail(strFilename, MediaStore.Images.Thumbnails.MINI_KIND));
			}
		}).start();
	}

	private void loadInBackground(final String strUrl, final Activity act, final ImageView iv, final boolean bRound) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bm = null;
				try {
					InputStream is = new URL(strUrl).openStream();
					bm = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					Logger.e("loadImage", strUrl, e);
				}
				showBitmap(act, iv, bRound && bm != null ? roundBitmap(bm) : bm);
			}
		}).start();
	}

	private void showBitmap(Activity act, final ImageView iv, final Bitmap bm) {
		if (bm == null) {
			return;
		}
		act.runOnUiThread(new Runnable() {
			public void run() {
				iv.setImageBitmap(bm);
			}
		});
	}

	private Bitmap roundBitmap(Bitmap bm) {
		int iSize = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap out = Bitmap.createBitmap(iSize, iSize, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(iSize / 2f, iSize / 2f, iSize / 2f, paint);
		return out;
	}

	// gira la foto segun la orientacion EXIF de la camara
	public Bitmap rotateBitmap(Bitmap bitmap, String strPath) {
		int iDegrees = 0;
		try {
			switch (new ExifInterface(strPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				iDegrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				iDegrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				iDegrees = 270;
				break;
			}
		} catch (Exception e) {
			return bitmap;
		}
		if (iDegrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(iDegrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
