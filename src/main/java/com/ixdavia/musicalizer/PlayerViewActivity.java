/*
 * Plays a YouTube video in a full-screen WebView: the activity keeps page loads inside the view
 * with a plain WebViewClient, enables JavaScript for the embedded player and loads the embed URL
 * followed by the intent's strYoutubeId extra.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Muestra el video de YouTube del extra strYoutubeId en un WebView.
 */
public class PlayerViewActivity extends Activity {
	public static final String YOUTUBE_EMBED_URL = "https://www.youtube.com/embed/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wvView = new WebView(this);
		wvView.setWebViewClient(new WebViewClient());
		wvView.getSettings().setJavaScriptEnabled(true);
		setContentView(wvView);
		wvView.loadUrl(YOUTUBE_EMBED_URL + getIntent().getStringExtra("strYoutubeId"));
	}
}
