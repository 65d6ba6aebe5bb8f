/*
 * Shows the songs of one section from the shared song list and lets the user preview, pick,
 * download or buy each one. onCreate binds the in-app billing service, keeps only the songs of
 * common.dataSongs whose section order matches the "Order" extra, and hands them to MusicAdapter,
 * whose getView builds each row and wires its taps. Picking or downloading a song writes its file
 * names and id into common's globals and finishes the activity with result 7568. Purchases leave
 * through buySong and come back in onActivityResult, which verifies the signature, downloads the
 * song on a worker thread and reloads the song list; checkBuySongs does the same for owned
 * purchases. Below Ice Cream Sandwich each downloaded Ogg file is decoded to WAV and the Ogg
 * deleted.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.ixdavia.common.common;
import com.ixdavia.helpers.Analytics;
import com.ixdavia.helpers.Functions;
import com.ixdavia.helpers.SongDownload;
import com.ixdavia.rkinterface.KaraokeSong;
import com.ixdavia.rkinterface.IxdaViaInterface;
import com.ixdavia.util.Security;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xiph.vorbis.decoder.VorbisDecoder;

public class MusicSongActivity extends Activity {
	
    private ListView listView;
    private MusicAdapter adapter;
    private Activity thisActivity;
    private Dialog dialog;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Position of the row whose demo was started last; a play tap on this same position while the
     * player is playing stops it instead of restarting.
     */
    private int idPlaying=0;
    /**
     * Section order taken from the "Order" extra; only songs whose iSectionOrder equals it are
     * listed.
     */
    private int idOrder=0;
    private static final int RECORDER_SAMPLERATE = 44100;
    /**
     * True from prepareAsync until onPrepared; while it is set every play tap is ignored, so a
     * second preview cannot start mid-prepare.
     */
    private boolean isPreparing = false;
    private MyDialog pd;
    
    
    /**
     * Public key passed to Security.verifyPurchase when checking purchase signatures in
     * onActivityResult and checkBuySongs.
     */
    String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkqAr0NEUuD8rr+75GEK4+8ZBPr5cWaxISlxSSN0s2z2L9zi8lHlH2fPC1We9aLRYFAh00+1hBA+g7R9ECYfoD4LN4uwOfk5VOuFkVHgwJ1F2AA1BDIt65elW04ulMsxggDfo4zrg2cPwBc7UrCvr5dKNvBO1hjBoS2LMhhXgrM+eLN/VSb9PbxAbm90PO3An4oI82bnsR1oEp0MGUbeo+x7vtZVQgLzFb9XHnpIKFL3v0knSR+KtzAXfyEF/g+q4WaZQAS4mvjcGs8whwnH2vzVvKpskz6QOTuUABhMis/rb2eCAiG2m98vMUthS0zkKb2BPE62OQHYSoJ2lz0VYSQIDAQAB";
	
	/**
	 * Stays null until onServiceConnected runs, and is set back to null on disconnect; buySong and
	 * checkBuySongs call it inside try blocks, so a call made before binding completes ends in
	 * their catch.
	 */
	IInAppBillingService mService;
	
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       // Wraps the raw binder in the billing interface proxy so its methods can be called
	       // directly.
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicsong);
        thisActivity = this;
        
        // The bind request is restricted to the Play Store package; the connection arrives
        // asynchronously through mServiceConn.
        Intent serviceIntent = 
        	      new Intent("com.android.vending.billing.InAppBillingService.BIND");
        	   serviceIntent.setPackage("com.android.vending");
        	   bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        
        Intent myIntent = getIntent();
        Bundle params = myIntent.getExtras();
		// The caller is expected to pass an int extra "Order"; if the key is absent, getInt yields
		// 0.
		idOrder = params.getInt("Order"); 
        
        List<ChildItem> items = new ArrayList<ChildItem>();
        
        ChildItem song;
        
        String[] strArray = new String[]{getString(R.string.iamhappy), getString(R.string.iaminlove), getString(R.string.iammotivated), getString(R.string.iamsad)};
        
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		String strName = "";
		
	    // strName ends up as the section name of the last matching song, and stays "" when nothing
	    // matches, leaving the title bar blank.
	    for (int i=0; i<common.dataSongs.size(); i++)
	    {
	    	KaraokeSong kSong = common.dataSongs.elementAt(i);
	    	if (kSong.iSectionOrder == idOrder)
	    	{
	    		song = new ChildItem();
	    		song.title = kSong.strSongTitle;
	    		song.strSongId = kSong.strSongID;
	    		song.strSongStatus = kSong.strSongStatus;
	    		song.strSongDemo = kSong.strSongFile;
	    		strName = kSong.strSectionName;
            	items.add(song);
	    	}
	    }
        
        adapter = new MusicAdapter(this, R.layout.group_music, items);
        
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Row taps are handled by the click listeners set on each row view in getView, so this
        // listener has nothing to do.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            }
        });
        
        ButtonGeneric buttonMusic = (ButtonGeneric)findViewById(R.id.buttonMusic);
        buttonMusic.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               	MusicSongActivity.this.finish();
            	overridePendingTransition(R.anim.fade_in, R.anim.activity_close_translate);
            }
        });
        buttonMusic.title.setText(strName);
        
        // Created on the main thread; it runs the preview time-limit checks and is cleared in
        // onDestroy.
        handler = new Handler();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	try
    	{
            // stop throws if the player was never prepared, so failures are swallowed; reset then
            // returns the player to idle so a later tap can set a new source.
            mediaPlayer.stop();
    	}
    	catch (Exception e)
    	{}
    	
        try
    	{
    		mediaPlayer.reset();
    	}
    	catch (Exception e)
    	{}
        // a preview that was preparing is gone with the reset
        isPreparing = false;
        
        // Closes any open alert or progress dialog when the activity leaves the foreground.
        if (dialog != null)
    	dialog.dismiss();
        if (pd != null)
    	pd.dismiss();
    }
    
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    	overridePendingTransition(R.anim.fade_in, R.anim.activity_close_translate);
    }
    
    private void buySong(String strSongID)
    {
		Bundle buyIntentBundle;
		try
		{
			// Billing API version 3; the product id is "musicalizer_" plus the song id, e.g. song
			// "42" becomes "musicalizer_42", and the last argument is the developer payload. The
			// flow returns to onActivityResult with request code 1001.
			buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "musicalizer_" + strSongID, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			// Any failure, including a null mService, is only printed, and no purchase screen
			// opens.
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 1001 && data != null)
        {
            // The billing response code is read but discarded; success is decided by resultCode
            // and the signature check alone.
            data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

           if (resultCode == RESULT_OK && Security.verifyPurchase(base64EncodedPublicKey, purchaseData, dataSignature))
           {
        	   try
        	   {
	        	     JSONObject jo = new JSONObject(purchaseData);
	        	     String sku = jo.getString("productId");
	        	     final String orderId = jo.getString("orderId");
	        	     
		        		// The song id is recovered by stripping the prefix, e.g. "musicalizer_42"
		        		// gives "42".
		        		final String strSongID = sku.replace("musicalizer_", "");
		        		pd = new MyDialog(thisActivity, R.string.loading);
		        		pd.show();
						// Download, decode and list reload run off the main thread; the UI is
						// touched only through runOnUiThread below.
						new Thread(new Runnable(){
						    public void run(){
					    		SongDownload kD = new SongDownload(thisActivity);
					    		kD.downloadKaraoke(strSongID);
					    		
					 		    try
					 		    {
					 		    	// A failure to record the order is ignored so the download and
					 		    	// song setup still go ahead.
					 		    	IxdaViaInterface.insertINAPP(orderId, "musicalizer_" + strSongID, "");
					 		    }
					 		    catch (Exception e)
					 		    {
					 		    	
					 		    }
					    		
					    		Analytics.performCall(Analytics.RK_ANALYTICS_SONG_PURCHASED, thisActivity);
					    		
					    		// The song list is cleared and rebuilt by Functions.getSongs after
					    		// the download.
					    		common.dataSongs = new Vector<KaraokeSong>();
					    		Functions.getSongs(thisActivity);
					            common.g_sTrack = 1;
					            common.g_sChannel = 0;
					            
								// Ice Cream Sandwich and later play the Ogg file directly.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								{
									common.g_sFileMusic = strSongID + ".ogg"; 
								}
								else
								{
									// Older devices get the Ogg file decoded to WAV
									File finput = new File(common.g_dirFiles + "/" + strSongID + ".ogg");
								    
								    try
								    {
								    	FileInputStream input = new FileInputStream(finput);
									    File output = new File(common.g_dirFiles + "/" + strSongID + ".wav");
									    
									    // Decoding is skipped when the WAV already exists; in both
									    // cases the Ogg is deleted once the input stream opens.
									    if (!output.exists())
									    {
										    VorbisWav decodeFeed = new VorbisWav(input, output); 
										    
										    VorbisDecoder.startDecoding(decodeFeed);
									    }
					 		    
									    input.close();
									    finput.delete();
								    }
								    catch (Exception e)
								    {
								    	e.printStackTrace();
								    }
								    
									// Set even when decoding failed, so the music path always
									// names the .wav on these devices.
									common.g_sFileMusic = strSongID + ".wav";
								}
					            
					            common.g_sFileMid = strSongID + ".mid";
					            common.g_strSongID = strSongID;
					            if (pd != null)
					    	pd.dismiss();
							    
							    thisActivity.runOnUiThread(new Runnable(){
									public void run(){
							            
									    dialog = new Dialog(thisActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									    dialog.setContentView(R.layout.alertok);
									    
									    TextView textAlert = (TextView)dialog.findViewById(R.id.textAlert);
									    textAlert.setTypeface(common.g_typeFace);
									    textAlert.setText(thisActivity.getString(R.string.successfulpurchase));
									    
									    View buttonCancel = dialog.findViewById(R.id.buttonCancel);
									    buttonCancel.setOnClickListener(new View.OnClickListener() {
									      @Override
									      public void onClick(View v) {
									    	dialog.dismiss();
									        MusicSongActivity.this.finish();
									    	// Finishing and restarting with the same intent
									    	// reopens this section with the same extras, so the
									    	// list is rebuilt from the reloaded songs.
									    	startActivity(getIntent());
									      }
									    });
									    
									    dialog.show();
					   		      }});
						    }
						}).start();
        	   }
        	   catch (JSONException e)
        	   {
        	       e.printStackTrace();
        	   }
           }
        }
    }
    
    private void checkBuySongs()
    {
	    // This local dialog shadows the field pd, so onPause does not dismiss it.
	    final MyDialog pd = new MyDialog(thisActivity, R.string.loading);
	    pd.show();
		new Thread(new Runnable(){
		    public void run(){
		    	
				try
				{
				    // A null continuation token asks for the first page of owned in-app items.
				    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

				   int response = ownedItems.getInt("RESPONSE_CODE");
				   
				   // A response code of 0 means the query succeeded; any other code skips the
				   // downloads and the reload.
				   if (response == 0) 
				   {
				      ArrayList<String> ownedSkus = 
				    		  ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				      ArrayList<String>  purchaseDataList = 
				    		  ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				      ArrayList<String>  signatureList = 
				    		  ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
				     
				      // The SKU, purchase-data and signature lists are parallel and read by the
				      // same index.
				      for (int i = 0; i < purchaseDataList.size(); ++i) 
				      {
				         String purchaseData = purchaseDataList.get(i);
				         // If the signature list has no entry at this index, the item is checked
				         // with an empty signature.
				         String signature = "";
				         try
				         {
				        	 signature = signatureList.get(i);
				         }
				         catch (Exception ex)
				         {}
				         String sku = ownedSkus.get(i);

			    	     boolean isVerified = Security.verifyPurchase(base64EncodedPublicKey, purchaseData, signature);
					        	      
						 if (isVerified)
						 {

			        		 String strSongID = sku.replace("musicalizer_", "");
			        		 SongDownload kD = new SongDownload(thisActivity);
				    		 // downloadKaraoke is called for every purchase that passes
				    		 // verification.
				    		 kD.downloadKaraoke(strSongID);
				    		 
							 // Only older devices need the WAV decode; newer ones keep the Ogg.
							 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							 {
							    File finput = new File(common.g_dirFiles + "/" + strSongID + ".ogg");
						    
							    try
							    {
							    	FileInputStream input = new FileInputStream(finput);
								    File output = new File(common.g_dirFiles + "/" + strSongID + ".wav");
								    
								    if (!output.exists())
								    {
									    VorbisWav decodeFeed = new VorbisWav(input, output); 
									    
									    VorbisDecoder.startDecoding(decodeFeed);
								    }
					 		    
								    input.close();
								    finput.delete();
							    }
							    catch (Exception e)
							    {
							    	e.printStackTrace();
							    }
							 }
						 }
				      }
				      
				      // The song list is reloaded once, after all owned songs have been processed.
				      common.dataSongs = new Vector<KaraokeSong>();
		    		  Functions.getSongs(thisActivity);
				   }
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if (pd != null)
		    	pd.dismiss();
			    
			    thisActivity.runOnUiThread(new Runnable(){
					public void run(){
				            
					    dialog = new Dialog(thisActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					    dialog.setContentView(R.layout.alertok);
		                    
					    TextView textAlert = (TextView)dialog.findViewById(R.id.textAlert);
					    textAlert.setTypeface(common.g_typeFace);
					    textAlert.setText(thisActivity.getString(R.string.successfulpurchase));
		                    
					    View buttonCancel = dialog.findViewById(R.id.buttonCancel);
					    buttonCancel.setOnClickListener(new View.OnClickListener() {
					      @Override
					      public void onClick(View v) {
					    	dialog.dismiss();
					        MusicSongActivity.this.finish();
					    	// Restarting with the same intent shows the section again with the
					    	// refreshed song data.
					    	startActivity(getIntent());
					      }
					    });
		                    
					    dialog.show();
				}});
		    }
		}).start();
    }
    
    @Override
    public void onDestroy() {
       super.onDestroy();
       if (mServiceConn != null) 
       {
          // The field is assigned at construction and never cleared, so the unbind always runs.
          unbindService(mServiceConn);
       }
       
       // Pending preview checks are removed before release so none of them touches the released
       // player.
       handler.removeCallbacksAndMessages(null);
       mediaPlayer.release();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Opens an analytics session; onStop closes it, so sessions match the activity's visible
    	// periods.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    /**
     * One song row; strSongStatus picks the row's action: "pre" selects the song, "free" downloads
     * it, any other value starts a purchase. strSongDemo is the URI played as the preview.
     */
    private static class ChildItem {
        String title;
        String hint;
        String strSongStatus;
        String strSongId;
        String strSongDemo;
    }

    private static class GroupItem {
        String title;
        List<ChildItem> items = new ArrayList<ChildItem>();
    }
    
    /**
     * Views of one row; a new holder is made for each getView call and captured by that row's
     * listeners.
     */
    private static class ChildHolder {
        TextView title;
        TextView play0;
        TextView text3;
        ImageView icon3;
        TextView icon;
        TextView icon2;
        LinearLayout layoutPlay;
    }
    
    private static class GroupHolder {
        TextView title;
        RelativeLayout layout;
        RelativeLayout layout2;
        ImageView icon2;
        TextView icon;
    }

    /**
     * Keeps its own reference to the item list, and getCount and getItem read that list directly.
     */
    private class MusicAdapter extends ArrayAdapter<ChildItem> {

        private Context context;
        private List<ChildItem> items;

        public MusicAdapter(Context context, int textViewResourceId, List<ChildItem> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.items = objects;
        }

        public int getCount() {
            return items.size();
        }

        public ChildItem getItem(int position) {
            return items.get(position);
        }

        /**
         * The row position doubles as its id.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            final ChildItem item = getItem(position);
            final ChildHolder holder = new ChildHolder();

            // convertView is ignored and a new row is inflated every call, so each row's listeners
            // and holder belong to that view only.
            View view = inflater.inflate(R.layout.item_music, parent, false);

            holder.title = (TextView) view.findViewById(R.id.textTitle);
            holder.play0 = (TextView) view.findViewById(R.id.play0);
            holder.icon = (TextView) view.findViewById(R.id.icon);
            holder.icon2 = (TextView) view.findViewById(R.id.icon2);
            holder.icon3 = (ImageView) view.findViewById(R.id.icon3);
            holder.text3 = (TextView) view.findViewById(R.id.text3);
           
            holder.title.setTypeface(common.g_typeFace);
            holder.text3.setTypeface(common.g_typeFace);
            holder.play0.setTypeface(common.g_typeFace);
            holder.icon.setTypeface(common.g_typeFaceIcon);
            holder.icon2.setTypeface(common.g_typeFaceIcon);
            
            holder.layoutPlay = (LinearLayout) view.findViewById(R.id.layoutPlay);
            view.setTag(holder);
            
            // Status is compared ignoring case: "pre" hides the badge and shows icon2; "free"
            // shows a violet badge with the free label; anything else shows a red badge with the
            // buy label.
            if (item.strSongStatus.equalsIgnoreCase("pre"))
            {
            	holder.icon3.setVisibility(ImageView.INVISIBLE);
            	holder.text3.setVisibility(TextView.INVISIBLE);
            	holder.icon2.setVisibility(TextView.VISIBLE);
            }
            else if (item.strSongStatus.equalsIgnoreCase("free"))
            {
            	holder.icon3.setVisibility(ImageView.VISIBLE);
            	holder.text3.setVisibility(TextView.VISIBLE);
	
				holder.icon3.setImageResource(R.drawable.btn_violet);
				holder.text3.setText(getString(R.string.free));
				holder.icon2.setVisibility(TextView.INVISIBLE);
			 }
			 else
			 {
            	holder.icon3.setVisibility(ImageView.VISIBLE);
            	holder.text3.setVisibility(TextView.VISIBLE);
	
				holder.icon3.setImageResource(R.drawable.btn_red);
				holder.text3.setText(getString(R.string.buy));
				holder.icon2.setVisibility(TextView.INVISIBLE);
			 }
            
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	final ChildItem item = adapter.getItem(position);
                	
        			if (item.strSongStatus.equalsIgnoreCase("pre"))
        			{
        				// Below Ice Cream Sandwich the music file is the .wav produced when the
        				// song was downloaded.
        				common.g_sTrack = 1;
					    common.g_sChannel = 0;
					    
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						{
							common.g_sFileMusic = item.strSongId + ".ogg";
						}
					    else
					    {
					    	common.g_sFileMusic = item.strSongId + ".wav";
					    }
							
						common.g_sFileMid = item.strSongId + ".mid";
						common.g_strSongID = item.strSongId;
		
					            
					    try
					    {
					    	// Finishes any music activity held in common.myMusicActivity and
					    	// clears the reference; errors there are ignored.
					    	if (common.myMusicActivity != null)
					    	{
					    		common.myMusicActivity.finish();
					    		common.myMusicActivity = null;
					    	}
					    }
					    catch (Exception e1)
					    {}
					    
					    // The caller receives result code 7568, with procResumeListen set before
					    // this activity finishes.
					    setResult(7568);
					    common.procResumeListen = true;
					    Analytics.performCall(Analytics.RK_ANALYTICS_CHANGE_TUNE + "?songid=" + common.g_strSongID, thisActivity);
		    			MusicSongActivity.this.finish();
        			}
        			else if (item.strSongStatus.equalsIgnoreCase("free"))
        			{
         			    // Downloads on a worker thread, then performs the same selection steps as
         			    // the "pre" case on the UI thread.
         			    final MyDialog pd = new MyDialog(thisActivity, R.string.downloading);
         			    pd.show();
    					new Thread(new Runnable(){
    					    public void run(){
    				    		SongDownload kD = new SongDownload(thisActivity);
    				    		kD.downloadKaraoke( (item.strSongId));
    				    		
    				    		common.dataSongs = new Vector<KaraokeSong>();
    				    		Functions.getSongs(thisActivity);
    				            common.g_sTrack = 1;
    				            common.g_sChannel = 0;
    							
      							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      							{
      								common.g_sFileMusic = item.strSongId + ".ogg";
      							}
      							else
      							{
									// Same decode rule as the purchase path: skip if the WAV
									// exists, then delete the Ogg.
									File finput = new File(common.g_dirFiles + "/" + item.strSongId + ".ogg");
								    
								    try
								    {
								    	FileInputStream input = new FileInputStream(finput);
									    File output = new File(common.g_dirFiles + "/" + item.strSongId + ".wav");
									    
									    if (!output.exists())
									    {
										    VorbisWav decodeFeed = new VorbisWav(input, output); 
										    
										    VorbisDecoder.startDecoding(decodeFeed);
									    }
						 		    
									    input.close();
									    finput.delete();
								    }
								    catch (Exception e)
								    {
								    	e.printStackTrace();
								    }
									
      								common.g_sFileMusic = item.strSongId + ".wav";
      							}
							    
      							common.g_sFileMid = item.strSongId + ".mid";
    				            common.g_strSongID = item.strSongId;
    				    		
    							thisActivity.runOnUiThread(new Runnable(){
    								public void run(){
    					            
            						    try
            						    {
            						    	if (common.myMusicActivity != null)
            						    	{
            						    		common.myMusicActivity.finish();
            						    		common.myMusicActivity = null;
            						    	}
            						    }
            						    catch (Exception e1)
            						    {}
            						    
            						    setResult(7568);
            						    common.procResumeListen = true;
            						    Analytics.performCall(Analytics.RK_ANALYTICS_CHANGE_TUNE + "?songid=" + common.g_strSongID, thisActivity);
            			    			MusicSongActivity.this.finish();
    				            
    			    		   } });
    				            
         			            // The progress dialog is dismissed after the finish has been
         			            // posted to the UI thread.
         			            if (pd != null)
         				    	pd.dismiss();	
    					    }
    					}).start();
        			}
        			else
        			{
        				// The flag lives in MUSICALIZER.CFG, wrapped by ObscuredSharedPreferences.
        				SharedPreferences obscuredPreferences = new ObscuredSharedPreferences(
        					thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
        				
            			boolean checkingTransactions = obscuredPreferences.getBoolean("checking_transactions", false);
        				
        				// The flag is saved before the prompt is shown, so the restore offer
        				// appears only once until the preference is cleared; later taps, or any
        				// tap while common.g_isnotred is set, go straight to buySong.
        				if (!checkingTransactions && !common.g_isnotred)
        				{
        					SharedPreferences.Editor editor = obscuredPreferences.edit();
        					editor.putBoolean("checking_transactions", true);
        					editor.commit();
        					
						    dialog = new Dialog(thisActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						    dialog.setContentView(R.layout.choose);
						    
						    TextView textAlert = (TextView)dialog.findViewById(R.id.textAlert);
						    textAlert.setTypeface(common.g_typeFace);
						    textAlert.setText(getString(R.string.restoretransactions));
						    
						    View buttonCancel = dialog.findViewById(R.id.buttonCancel);
						    buttonCancel.setOnClickListener(new View.OnClickListener() {
						      @Override
						      public void onClick(View v) {
						        dialog.dismiss();
    							buySong(item.strSongId);
						      }
						    });
						    
						    View buttonOK = dialog.findViewById(R.id.buttonOK);
						    // OK restores earlier purchases through checkBuySongs; cancel goes on
						    // to buy this song.
						    buttonOK.setOnClickListener(new View.OnClickListener() {
						      @Override
						      public void onClick(View v) {
						        dialog.dismiss();
						        checkBuySongs();
						      }
						    });
						    
						    dialog.show();
        				}
        				else
        				{
        					buySong(item.strSongId);
        				}
                	}
                }

            });
            
            holder.layoutPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (!isPreparing)
                	{
                		
	                	final ChildItem item = adapter.getItem(position);
	                	
	                	// A tap on the row that is already playing stops it; any other tap starts
	                	// this row's demo.
	                	if  (mediaPlayer.isPlaying() && position == idPlaying)
	                	{
	                		mediaPlayer.stop();
	                		holder.icon.setVisibility(TextView.VISIBLE);
	                	    holder.icon.setText("e");
	                		holder.play0.setText(getString(R.string.play));
	                	}
	                	else
	                	{
				            
			            	try
			            	{
		                		// Stops whatever is playing and resets, since setDataSource is
		                		// only allowed from the idle state.
		                		if (mediaPlayer.isPlaying())
		                		mediaPlayer.stop();
		                		
		            			mediaPlayer.reset();
		            			mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(item.strSongDemo));
		            			mediaPlayer.prepareAsync();
		            			isPreparing = true;
								
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							       @Override
							       public void onPrepared(MediaPlayer mp) {
				 
										mediaPlayer.start();
										isPreparing = false;
					                	holder.icon.setVisibility(TextView.VISIBLE);
			                		    holder.icon.setText("r");
				                		holder.play0.setText(getString(R.string.pause));
				                		
				                	    // The demo preview stops after 15 seconds
				                	    handler.postDelayed(new Runnable() {
				                	        @Override
				                	        public void run() {
				                	        	if (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < 15000)
				                	        	{    
				                	        		handler.postDelayed(this, 1000);
				                	        	}
				                	        	else
				                	        	{
				                	        		mediaPlayer.stop();
							                		holder.icon.setVisibility(TextView.VISIBLE);
				                	        		holder.icon.setText("e");
							                		holder.play0.setText(getString(R.string.play));
				                	        	}
				                	        }
				                	    }, 200);
							       }
							    });
			            	}
			            	catch (Exception e1)
			            	{
			            		// Clearing the flag keeps later taps working; idPlaying and the
			            		// row labels stay as they were.
			            		isPreparing = false;
			            		return;
			            	}
							
			            	idPlaying = position;
			            	
			                // The icon stays hidden and the label reads loading until onPrepared
			                // swaps in the pause label.
			                holder.icon.setVisibility(TextView.GONE);
            		        
	                		holder.play0.setText(getString(R.string.loading));
	                		
				    	}
                	}
                }
            });
            
			holder.title.setText(item.title);
            
            return view;
        }

    }
}
