/*
 * Reports screen and event names to Flurry and Google Analytics. Names are the constants below,
 * wrapped in [PFX] and [SFX] markers, optionally followed by a query string such as ?songid=12.
 * performCall checks connectivity, then hands the same string to both services. Flurry gets the
 * part before ? as the event name, with the query pairs as parameters. Google Analytics gets the
 * whole string with only the markers removed, as a screen name. Exceptions in either call are
 * caught and ignored.
 */
package com.ixdavia.helpers;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixdavia.musicalizer.Reachability;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
	public static final String RK_ANALYTICS_PREFIX_URL = "http://www.musicapp.example/android/";
	public static final String RK_ANALYTICS_SUFIX_URL = "_v_1_0.html";
	/**
	 * Event names keep the markers; callFlurry sends them as they are, and callAnalytics strips
	 * them.
	 */
	public static final String RK_ANALYTICS_START_APP = "[PFX]start_app[SFX]";
	public static final String RK_ANALYTICS_HOME_SCREEN = "[PFX]home_screen[SFX]";
	public static final String RK_ANALYTICS_MY_PROFILE = "[PFX]my_profile[SFX]";
	public static final String RK_ANALYTICS_SIGN_UP = "[PFX]sign_up[SFX]";
	public static final String RK_ANALYTICS_MY_RECORDINGS = "[PFX]my_recordings[SFX]";
	public static final String RK_ANALYTICS_RECORDINGS_USER = "[PFX]recordings_user[SFX]";
	public static final String RK_ANALYTICS_MUSIC_LIBRARY = "[PFX]music_library[SFX]";
	public static final String RK_ANALYTICS_SHOWCASE_SCREEN = "[PFX]showcase_screen[SFX]";
	public static final String RK_ANALYTICS_HELP = "[PFX]help[SFX]";
	public static final String RK_ANALYTICS_CREDITS = "[PFX]credits[SFX]";
	public static final String RK_ANALYTICS_PRIVACY = "[PFX]privacy[SFX]";
	public static final String RK_ANALYTICS_OTHERAPPS = "[PFX]otherapps[SFX]";

	public static final String RK_ANALYTICS_CHANGE_TUNE = "[PFX]change_tune[SFX]";
	public static final String RK_ANALYTICS_DOWNLOAD_TUNE = "[PFX]download_tune[SFX]";
	public static final String RK_ANALYTICS_LOCAL_RECORDING = "[PFX]local_recording[SFX]";
	public static final String RK_ANALYTICS_SHARE_RECORDING = "[PFX]share_recording[SFX]";
	public static final String RK_ANALYTICS_SONG_PURCHASED = "[PFX]song_purchased[SFX]";
	public static final String RK_ANALYTICS_UPLOAD_RECORDING = "[PFX]upload_recording[SFX]";
	public static final String RK_ANALYTICS_LOVE_RECORDING = "[PFX]love_recording[SFX]";

	public static final String RK_ANALYTICS_BRINGFOREGROUND = "[PFX]bring_foreground[SFX]";

	public static void performCall(String strUrl, Context cntx) {
		// When no connection is available nothing is sent and the event is dropped, not queued.
		if (new Reachability().IsInternetAvailable(cntx)) {

			//Flurry Request
			callFlurry(strUrl);

			callAnalytics(strUrl, cntx);
		}
	}

	private static void callFlurry(String strUrl) {

		try
		{		        	
			// ? and & are escaped because split takes a regular expression.
			String [] cad =strUrl.split("\\?");
			String init =cad[0];
			String[]par=new String[0];
			if(cad.length>1){
				par=cad[1].split("\\&");
				Map<String, String> mapeo = new HashMap<String, String>();
				// Each pair is split on =, and a later duplicate key replaces an earlier one. A
				// pair without =, such as songid alone, makes dub[1] throw, and the catch below
				// drops the whole event. For example, [PFX]download_tune[SFX]?songid=12 logs event
				// [PFX]download_tune[SFX] with {songid=12}.
				for(int f=0;f<par.length;f++){String[]dub=par[f].split("\\=");mapeo.put(dub[0],dub[1]);}
				FlurryAgent.logEvent(init, mapeo);
			}else{FlurryAgent.logEvent(strUrl);}

		}
		catch(Exception e)
		{

		}
	}

	/**
	 * A new tracker is requested from the shared GoogleAnalytics instance on every call.
	 */
	private static void callAnalytics(String strUrl, Context cntx) {		
		try{												
			// Get tracker.
			Tracker t = GoogleAnalytics.getInstance(cntx).newTracker("UA-XXXXXXX-X");
			// Only the markers are removed, so [PFX]download_tune[SFX]?songid=12 becomes screen
			// name download_tune?songid=12, query included.
			t.setScreenName(strUrl.replace("[PFX]", "").replace("[SFX]", ""));
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch (Exception e) {
		}
	}	

}
