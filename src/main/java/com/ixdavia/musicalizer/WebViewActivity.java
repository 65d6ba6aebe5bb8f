/*
 * Shows one web page inside a chosen screen. The intent extras supply a url and a type: 1, 2, 3 or
 * 4 selects the about, other-apps, help or privacy layout, and that layout must contain a WebView
 * with id webView and a ButtonGeneric with id buttonShowcase. The page loads in the WebView with
 * JavaScript on. The close button or Back ends the activity with a custom transition, and onStart
 * and onStop open and end a FlurryAgent session.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

public class WebViewActivity extends Activity 
{
	private Activity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

		thisActivity = this;

        String url = getIntent().getExtras().getString("url");	
        int type = getIntent().getExtras().getInt("type");
 
        switch(type) 
        {
        case 1: 
            setContentView(R.layout.aboutus);
        	break;
        case 2: 
        	setContentView(R.layout.otherapps);
        	break;
        case 3: 
        	setContentView(R.layout.help);
        	break;
        case 4: 
        	setContentView(R.layout.privacy);
        	break;
        }

		WebView wvView = (WebView) findViewById(R.id.webView);
		
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        wvView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = wvView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        // The tag comes from the chosen layout; a WebView tagged "tablet" gets the close default
        // zoom.
        if(wvView.getTag().equals("tablet"))
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        

        wvView.loadUrl(url);
        
		ButtonGeneric buttonShowcase = (ButtonGeneric) findViewById(R.id.buttonShowcase);
		buttonShowcase.close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition (R.anim.fade_in, R.anim.activity_close_translate);
			}
		});
	}

	@Override
	protected void onPause() 
	{
	    super.onPause();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition (R.anim.fade_in, R.anim.fade_out);
	}
	
    @Override
    protected void onStart()
    {
      super.onStart();
      FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }
}
