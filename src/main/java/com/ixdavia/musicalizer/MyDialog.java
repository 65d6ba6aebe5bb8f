/*
 * Full-screen modal dialog showing a localized message, an animated loading page from app assets
 * in a transparent WebView, and a progress bar the caller drives through the public methods.
 */
package com.ixdavia.musicalizer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdavia.common.common;

public class MyDialog extends Dialog
{
	private ProgressBar pd;

	public MyDialog(Context context, int resString) 
	{
		super(context, R.style.Theme_AppCompat);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.mydialog);

		TextView myText = (TextView) findViewById(R.id.textAlert);
		myText.setText(context.getString(resString));
		myText.setTypeface(common.g_typeFace);
		// Back and outside taps cannot close it, so the caller must dismiss it.
		setCancelable(false);

		WebView wv = (WebView)findViewById(R.id.webView1); 
		wv.setBackgroundColor(Color.TRANSPARENT); 
		// setLayerType exists only from API 11.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { 
			wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null); 
		}
		wv.loadUrl("file:///android_asset/loading.html");

		pd = (ProgressBar)findViewById(R.id.progressBar);
	}

	/**
	 * Expects View.VISIBLE, INVISIBLE or GONE.
	 */
	public void showProgress(int show) 
	{
		pd.setVisibility(show);
	}

	public void setMaxProgress(int iMaxProgress) 
	{
		pd.setMax(iMaxProgress);		
	}

	public void setProgress(int iCurrentProgress) 
	{
		pd.setProgress(iCurrentProgress);
	}
}
