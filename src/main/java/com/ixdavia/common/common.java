package com.ixdavia.common;

import android.app.Activity;
import android.graphics.Typeface;

import com.ixdavia.rkinterface.KaraokeSong;
import com.ixdavia.rkinterface.UserProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class common {
	public static Typeface g_typeFace;
	public static Typeface g_typeFaceMedium;
	public static Typeface g_typeFaceIcon;

	public static boolean g_isnotred = false;
	public static boolean g_isIncrRatingAsk = false;
	public static boolean g_bIsLoggedIn = false;
	public static boolean g_isofflinemode = false;
	public static boolean procResumeListen = false;

	public static String g_dirFiles;
	public static String g_sFileMusic = "11.ogg";
	public static String g_sFileMid = "11.mid";
	public static String g_strSongID = "11";
	public static String g_strTitleSong = "";
	public static String g_strUserID = "";
	public static String g_strUsername = "";
	public static String g_strLocalizationSearch = "";
	public static String g_strLocalizationUser = "";

	// limite de la grabacion en ms: la duracion de la cancion cuando se conoce
	public static Integer g_SizeVoice = 120000;
	public static int iSectionOrder = 0;
	public static int g_sTrack = 1;
	public static int g_sChannel = 0;
	// destino tras el login: 0 SaveActivity, 1 MyMusicActivity
	public static int g_iDestLogin = 0;

	public static Vector<KaraokeSong> dataSongs = new Vector<KaraokeSong>();
	public static Activity myMusicActivity;
	public static Activity myListenActivity;
	public static UserProfile g_miperfil;
	public static Map<String, String> videoTimes = new HashMap<String, String>();
}
