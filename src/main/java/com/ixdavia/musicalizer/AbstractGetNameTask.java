package com.ixdavia.musicalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixdavia.helpers.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Obtiene un token OAuth de la cuenta y envia la accion (la valoracion "like") del video a la API de YouTube.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
	public static final String YOUTUBE_RATE_URL = "https://www.googleapis.com/youtube/v3/videos/rate";
	protected ShowcaseActivity mActivity;
	protected String mEmail;
	protected String mScope;
	protected String mIdYoutube;
	protected String mAction;

	AbstractGetNameTask(ShowcaseActivity activity, String email, String scope, String idYoutube, String action) {
		this.mActivity = activity;
		this.mEmail = email;
		this.mScope = scope;
		this.mIdYoutube = idYoutube;
		this.mAction = action;
	}

	// el token, o null si no se ha podido obtener
	protected abstract String fetchToken() throws IOException;

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String token = fetchToken();
			if (token == null) {
				return null;
			}
			SharedPreferences prefs = new ObscuredSharedPreferences(mActivity, mActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
			prefs.edit().putString(ShowcaseActivity.EXTRA_ACCOUNTNAME, mEmail).commit();
			HttpsURLConnection conn = (HttpsURLConnection) new URL(YOUTUBE_RATE_URL + "?id=" + URLEncoder.encode(mIdYoutube, "UTF-8")
					+ "&rating=" + mAction).openConnection();
			try {
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Authorization", "Bearer " + token);
				conn.setDoOutput(true);
				conn.getOutputStream().close();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
					Logger.e("YouTube rate", "response " + conn.getResponseCode());
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Logger.e("YouTube rate", mIdYoutube, e);
		}
		return null;
	}
}
