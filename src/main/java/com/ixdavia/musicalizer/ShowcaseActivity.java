/*
 * Shows a paged, expandable list of recordings: the public showcase, or one user's songs when a
 * userId extra is passed. Each further page is fetched on a background thread once the list
 * scrolls to its last loaded group. Group rows show title, uploader, like count and a video
 * thumbnail, and each group holds one child row whose Play, Share and Love areas open the player,
 * a share chooser or a like request. The like path either runs the task from getTask with a stored
 * account name or goes through getUsername and the account picker, and onActivityResult and
 * handleException route picker and recovery results back into that task. The activity also owns a
 * MediaPlayer, stopped in onPause and released in onDestroy, and a bitmap LruCache measured in
 * kilobytes that setImage uses.
 */
package com.ixdavia.musicalizer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixdavia.common.common;
import com.ixdavia.helpers.Alerter;
import com.ixdavia.helpers.Analytics;
import com.ixdavia.helpers.Functions;
import com.ixdavia.rkinterface.RecordingEntry;
import com.ixdavia.rkinterface.IxdaViaInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShowcaseActivity extends Activity
{
	//***************************************************************
	//oAuth
	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * Preference key under which the love handler looks up the stored account name in the obscured
	 * "MUSICALIZER.CFG" preferences.
	 */
	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
	/**
	 * Passed with the AccountPicker intent; onActivityResult matches it to read the chosen account
	 * name.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	/**
	 * This code and the next are handled by the same branch of onActivityResult, and only a
	 * RESULT_OK result retries the task.
	 */
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/**
	 * Play Services result request code.
	 */
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	/** OAuth 2 scope. */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/youtube";

	/**
	 * OAuth2 authorization request code.
	 */
	static final int REQUEST_AUTHORIZATION = 1;

	/**
	 * Account selector request code.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 2;

	private boolean mResolvingError = false;
	/**
	 * Account name for the token task; an empty string makes getUsername open the account picker.
	 * It is set from the picker result or from stored preferences.
	 */
	private String mEmail;
	/**
	 * Video id and action passed to the task; the love handler sets them ("like") before starting
	 * auth, so a later picker or recovery result reruns the same request.
	 */
	private String mIdYoutube;
	private String mAction;
	//***************************************************************

	private Activity thisActivity;
	private MediaPlayer mediaPlayer;
	private int idPlaying = 0;
	/**
	 * Total result count returned by the last interface call; once the loaded group count reaches
	 * it, paging stops.
	 */
	private int iNumResults = 0;
	/**
	 * Cleared once all results are loaded, so later scrolls to the end fetch nothing more.
	 */
	protected boolean canScroll = true;
	private MyDialog pd;
	private IxdaViaInterface pIxdaViaInterface;	
	private String strAccountName;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set while a page load is running so repeated onScroll callbacks start no second thread;
	 * cleared on the UI thread only after the new groups are appended.
	 */
	private boolean lock = false;
	/**
	 * Empty string selects showcase mode; a non-empty id selects that user's songs, shows the user
	 * in the header and disables the avatar click in group rows.
	 */
	private String userId = "";
	private String userName = "";
	private String userAvatar = "";
	public Functions myFunctions = new Functions();
	private ExampleAdapter adapter;
	private AnimatedExpandableListView listView;
	/**
	 * Shared by reference with the adapter via setData and filled by the page loader, always on
	 * the UI thread.
	 */
	List<GroupItem> items;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcase);
		
		this.thisActivity=this;
		
		//We read SharedPreference
		SharedPreferences sharedPreferences = getSharedPreferences("shareMusicalizer", Context.MODE_PRIVATE);
		String recordings=sharedPreferences.getString("recordings","");
		String[] aRecording = recordings.split(",");
		
		//Red Karaoke object
		pIxdaViaInterface=new IxdaViaInterface();
		
		//watch if there is user id
		try{
			// Without any extras getExtras() returns null, the call throws, and the catch resets
			// all three to empty strings; a missing single key yields null, which later checks
			// also treat as no user.
			userId=getIntent().getExtras().getString("userId");
			userName=getIntent().getExtras().getString("userName");
			userAvatar=getIntent().getExtras().getString("userAvatar");
		}catch(Exception ex){
			userId="";
			userName="";
			userAvatar="";
		}	
		
		// initialize the items array
        items= new ArrayList<GroupItem>();
        
        //we check internet
        //Get references to the controllers
        Reachability pReachability= new Reachability();
        
        //si no tiene internet
        boolean bIsInternetAvailable= pReachability.IsInternetAvailable(ShowcaseActivity.this);
		// Stores reachability in a global flag; onScroll fetches pages only while it is false, so
		// an offline start loads nothing.
		if (!bIsInternetAvailable)
		{
			common.g_isnotred=true;
		}
		else
		{
			common.g_isnotred=false;
		}
		
		// our adapter
        adapter = new ExampleAdapter(ShowcaseActivity.this);
        // The adapter keeps this same list, so groups appended later become visible after
        // notifyDataSetChanged.
        adapter.setData(items);

        // get reference to the ExpandableListView
        listView= (AnimatedExpandableListView) findViewById(R.id.listView);
        // set the adapter
        listView.setAdapter(adapter);
        // set the listener for expanding
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // expand/collapse the group
                if (listView.isGroupExpanded(groupPosition))
                {
                    // Returning true below consumes the click, so the default non-animated expand
                    // does not also run.
                    listView.collapseGroupWithAnimation(groupPosition);
                }
                else
                {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
		
		//scrollview init
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{		
				// Loads when the last visible row reaches the number of loaded groups, e.g. 20
				// groups, first visible 14, 6 visible: 14 + 6 == 20. With an empty list 0 + 0 ==
				// 0, so the first page is requested as soon as the list reports a scroll.
				if ((firstVisibleItem + visibleItemCount == items.size()) && canScroll && !lock)
				{					
					if (!common.g_isnotred)
					{
						lock = true;
						// The loading dialog is created and shown here and dismissed at the end of
						// the background run.
						pd = new MyDialog(thisActivity, R.string.loading);
						pd.show();
						Thread fileThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								//If it's from specific user
								if(userId!=null && !userId.equals("")){
									// Passes the number of groups already loaded; the returned
									// total is compared with items.size() to decide when paging
									// ends.
									iNumResults = pIxdaViaInterface.getUserSongs(userId, items.size());
								}else{
									iNumResults = pIxdaViaInterface.getShowcase(items.size());
								}
								
								//Add to adapter (on the UI thread, below)
								final List<GroupItem> newItems = new ArrayList<GroupItem>();
								// Reads the page from the interface's result array after the call;
								// null entries are skipped, so a page can add fewer groups than
								// its array length.
								for (int i = 0; i < pIxdaViaInterface.getArrayResults().length; i++)
								{
									RecordingEntry pRecording = (RecordingEntry)pIxdaViaInterface.getArrayResultsElement(i);
									if (pRecording != null)
									{	
										// create a new serie object
										GroupItem item = new GroupItem();
										item.title=pRecording.strRecordingTitle;
										item.pRecording=pRecording;
										
										// add items to the engine object
										for (int j=0;j<1;j++)
										{
											ChildItem detail = new ChildItem();
											detail.title = "Awesome item " + j;
											detail.hint = "Too awesome";
											item.items.add(detail);
										}
										
										// add the list of items to the series
										newItems.add(item);
									}
								}							
								//Thread ui
								thisActivity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										// Appended on the UI thread because the adapter reads this
										// list there. E.g. a total of 45 with pages of 15: after
										// the third page items.size() is 45, so canScroll turns
										// false.
										items.addAll(newItems);
										if(items.size()>=iNumResults)
											canScroll = false;
										adapter.notifyDataSetChanged();
										// Released only after the append, so the next onScroll
										// compares against the new size.
										lock = false;
									}
								});
								
								pd.dismiss();
							}
						});
						fileThread.start();
					}
				}
			}
		});
		
		//Init media player
		mediaPlayer = new MediaPlayer();
		// The stream type is set before any data source is given to the player.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		//Button close
		ButtonGeneric buttonShowcase=(ButtonGeneric)findViewById(R.id.buttonShowcase);
		buttonShowcase.close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				finish();
				// Called right after finish so the close animation replaces the default
				// transition.
				overridePendingTransition(R.anim.fade_in, R.anim.activity_close_translate); 
			}
		});
		
		//Check if it's user
		if(userId!=null && !userId.equals("")){
			// User mode: the header shows the user's name and round avatar instead of the icon.
			buttonShowcase.title.setText(userName);
			buttonShowcase.icon.setVisibility(View.GONE);
			buttonShowcase.imgavatar.setVisibility(View.VISIBLE);
			
			myFunctions.loadImageRound(userAvatar, thisActivity, buttonShowcase.imgavatar);
		}
		
		//Cache
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap)
	        {
	            // The cache size will be measured in kilobytes rather than
	            // number of items.
	            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	        }
	    };
		
		//Analytics
		if(userId!=null && !userId.equals("")){
			// Reports a user-recordings view with the user id, otherwise a showcase view.
			Analytics.performCall(Analytics.RK_ANALYTICS_RECORDINGS_USER + "?iduser="+userId, this);
		}else{
			Analytics.performCall(Analytics.RK_ANALYTICS_SHOWCASE_SCREEN, this);
		}
	}
	
	private LruCache<String, Bitmap> mMemoryCache;
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
        // Only the first bitmap stored for a key is kept; later puts for the same key are ignored.
        if (getBitmapFromMemCache(key) == null)
        {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key)
    {
        return mMemoryCache.get(key);
    }
	
	void setImage(final String fileUrl, final ImageView imView)
	{
		// A cache hit is applied synchronously; a miss downloads on a new thread, decodes, caches
		// under the URL and posts the bitmap to the view on the UI thread.
		final Bitmap bitmap = getBitmapFromMemCache(fileUrl);
        if (bitmap != null)
        {
        	imView.setImageBitmap(bitmap);
        }
        else
        {
        	Thread fileThread = new Thread(new Runnable()
        	{
				@Override
				public void run()
				{  
					URL myFileUrl =null;          
					try 
					{
						myFileUrl= new URL(fileUrl);
					} 
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}

					HttpURLConnection conn = null;
					try
					{
						conn= (HttpURLConnection)myFileUrl.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();

						final Bitmap bmImg = BitmapFactory.decodeStream(is);
						addBitmapToMemoryCache(fileUrl, bmImg);
						thisActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								 imView.setImageBitmap(bmImg);		
							}
						});
					}
					catch(Exception ex)
					{
						// On any download or decode failure the view keeps its current image and
						// the error is only printed.
						System.gc();
						ex.printStackTrace(); 
					}
					finally
					{
						// The connection is closed on both the success and failure paths.
						if (conn != null)
						{
							conn.disconnect();
						}
					}
				}
			});
        	fileThread.start();
        }
	}
	
	//Pause (stop the audio)
	@Override protected void onPause()
	{
		super.onPause();
		
		// Playback stops when the activity leaves the foreground; the player itself is kept until
		// onDestroy.
		if(mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After release the player cannot be used again; it is created only in onCreate.
		mediaPlayer.release();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		//Animation close in landscape
		overridePendingTransition(R.anim.fade_in, R.anim.activity_close_translate);
	}
	
	
	/** Get the first account of type GOOGLE, or null. */
	  private static Account getAccount(AccountManager accountManager) {
	    // Returns the first account of type "com.google", or null when the device has none.
	    Account[] accounts = accountManager.getAccountsByType("com.google");
	    Account account;
	    if (accounts.length > 0) {
	      account = accounts[0];
	    } else {
	      account = null;
	    }
	    return account;
	  }
	  private AbstractGetNameTask getTask(
			  ShowcaseActivity activity,String email,String scope,String idYoutube, String action) {
		    // Each call builds a new GetNameInForeground task; callers start it with execute().
		    return  new GetNameInForeground(activity, email, scope,idYoutube,action);
		  }
	 /**
	   * Handles an error from an asynchronous task in the UI thread.
	   * 
	   * @param e
	   *          the exception from the executed asynchronous task
	   */
	  public void handleException(final Exception e) {
	    runOnUiThread(new Runnable() {
	      
	      public void run() {
	        // Only these two exception types are handled; any other exception passed here is
	        // ignored.
	        if (e instanceof GooglePlayServicesAvailabilityException) {
	          // The Google Play services APK is old, disabled, or not present. The
	          // app will report an error dialog asking the user to update the
	          // Google Play services APK via the Android market.
	          
	          // Get the error code.
	          int connectionStatusCode = ((GooglePlayServicesAvailabilityException) e)
	              .getConnectionStatusCode();
	          // Get the error dialog from Google Play services.
	          Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
	              ShowcaseActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
	          // If Google Play services resolved the issue with a dialog then
	          // onActivityResult will be called with RESULT_OK.
	          dialog.show();
	        } else if (e instanceof UserRecoverableAuthException) {
	          // Unable to authenticate, such as when the user has not yet granted
	          // the app access to the account, but the user can fix this.
	          // Forward the user to an activity in Google Play services.
	          Intent intent = ((UserRecoverableAuthException) e).getIntent();
	          // Uses the Play services request code, so its result arrives in the recovery branch
	          // of onActivityResult.
	          startActivityForResult(intent,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
	        }
	      }
	    });
	  }
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Picker results set mEmail and restart getUsername; a successful recovery retries the
	    // task; everything else goes to the superclass.
	    if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
	      // Receiving a result from the AccountPicker
	      if (resultCode == RESULT_OK) {
	        mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	        // With the account name acquired, go get the auth token.
	        getUsername();
	      } else if (resultCode == RESULT_CANCELED) {
	        // The account picker dialog closed without selecting an account.
	        // Notify users that they must pick an account to proceed.
	        Toast.makeText(this, "You must pick an account", Toast.LENGTH_SHORT).show();
	      }
	    } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
	        requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
	        && resultCode == RESULT_OK) {
	      // Receiving a result that follows a GoogleAuthException, try auth again
	      handleAuthorizeResult(resultCode,data);
	      // A handled recovery result returns here and skips the superclass call.
	      return;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	  }
	  private void handleAuthorizeResult(int resultCode, Intent data) 
	  {
		    // A missing Intent shows the generic error before resultCode is checked, even for
		    // RESULT_OK.
		    if (data == null)
		    {
		    	show("Unknown error, click the button again");
		    	return;
		    }
		    if (resultCode == RESULT_OK) {
		      // Reruns the task with the stored account, video id and action.
		      getTask(this, mEmail, SCOPE,mIdYoutube,mAction).execute();
		      return;
		    }
		    if (resultCode == RESULT_CANCELED) {
		    	show("User rejected authorization.");
		    	return;
		    }
		    show("Unknown error, click the button again");
		    return;
	  }
	  public void greetTheUser(View view) {
		    // The View parameter is not used; this only delegates to getUsername.
		    getUsername();
		  }
	  private void getUsername() {
		  // An empty account name opens the picker, whose result comes back through
		  // onActivityResult; otherwise the task runs only if a network is connected.
		  if (mEmail.equals("")) {
		      pickUserAccount();
		    } else {
		      if (isDeviceOnline()) {
		    	  getTask(this, mEmail, SCOPE,mIdYoutube,mAction).execute();
		      } else {
		        Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
		      }
		    }
	  	}
	  /**
	   * Starts an activity in Google Play Services so the user can pick an account.
	   */
	  private void pickUserAccount() {
	    // Restricts the picker to Google accounts.
	    String[] accountTypes = new String[] { "com.google" };
	    Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes,
	        false, null, null, null, null);
	    startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	  }
	  /**
	   * Checks whether the device currently has a network connection.
	   * 
	   * @return true if the device has a network connection, false otherwise.
	   */
	  private boolean isDeviceOnline() {
	    ConnectivityManager connMgr =
	        (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // No active network, or one that is not connected, counts as offline.
	    return (networkInfo != null && networkInfo.isConnected());
	  }
	  /**
	   * Display an alert sign.
	   */
	  public void show(final String message) 
	  {
		    // Posted to the UI thread so background tasks can call it.
		    runOnUiThread(new Runnable() 
		    {
		      public void run() 
		      {
		    	  Alerter.ShowAlert(thisActivity, "", message);
		      }
		    });
	  }
	  	@Override
		protected void onStart()
		{
			super.onStart();
			//Flurry
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		}
	  	@Override
		public void onStop()
		{
			super.onStop();
			//Flurry
			FlurryAgent.onEndSession(this);
			
		}
	  	
	 // A custom adapter, which extends AnimatedExpandableListAdapter. Adapted for using with the new expandable list view.
		private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		    private List<GroupItem> items;
		    private LayoutInflater inflater;

		    public ExampleAdapter(Context context) {
		    	inflater = LayoutInflater.from(context);
		    }

		    public void setData(List<GroupItem> items) {
			      // Stores the reference, not a copy, so the activity's later appends are seen
			      // here.
			      this.items = items;
			    }

		    @Override
		    public ChildItem getChild(int groupPosition, int childPosition) {
		      return items.get(groupPosition).items.get(childPosition);
		    }

		    @Override
		    public long getChildId(int groupPosition, int childPosition) {
		      // Ids are positions; with hasStableIds true they stay valid because groups are only
		      // appended.
		      return childPosition;
		    }

		    @Override
		    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		      final ChildItem item = getChild(groupPosition, childPosition);

		      final ChildHolder holder=new ChildHolder();
		      View v = inflater.inflate(R.layout.lshowcase_item, parent, false);

		      holder.play=(TextView)v.findViewById(R.id.textPlay);
		      holder.share=(TextView)v.findViewById(R.id.textShare);
		      holder.iplay=(TextView)v.findViewById(R.id.iconPlay);
		      holder.ishare=(TextView)v.findViewById(R.id.iconShare);
		      holder.ilove=(TextView)v.findViewById(R.id.iconLove);
		      holder.layoutPlay =(RelativeLayout)v.findViewById(R.id.layoutPlay);
		      holder.layoutShare =(RelativeLayout)v.findViewById(R.id.layoutShare);
		      holder.layoutLove =(RelativeLayout)v.findViewById(R.id.layoutLove);

		      v.setTag(holder);
		      
		      holder.play.setTypeface(common.g_typeFace);
		      holder.share.setTypeface(common.g_typeFace);
		      holder.iplay.setTypeface(common.g_typeFaceIcon);
		      holder.ishare.setTypeface(common.g_typeFaceIcon);
		      holder.ilove.setTypeface(common.g_typeFaceIcon);
		      
		      holder.layoutPlay.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View v)
					{
						RecordingEntry pRecording=getGroup(groupPosition).pRecording;
						Intent myIntent = new Intent(thisActivity, PlayerViewActivity.class);
						// The player receives only the YouTube id of the group's recording.
						myIntent.putExtra("strYoutubeId", pRecording.strRecordingYoutubeId);
						thisActivity.startActivityForResult(myIntent, 0);
					}
		      });
		      
		      holder.layoutShare.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View v)
					{
						RecordingEntry pRecording=getGroup(groupPosition).pRecording;
						// Reports the share before building the chooser.
						Analytics.performCall(Analytics.RK_ANALYTICS_SHARE_RECORDING + "?recordingid="+pRecording.strRecordingID, thisActivity);
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						
						String subject=getString(R.string.shareemsubject);
						// Replaces the #title#, #user# and #youtube# placeholders in the string
						// resources with the recording's fields.
						subject=subject.replace("#title#", pRecording.strRecordingTitle);
						subject=subject.replace("#user#", pRecording.strRecordingUser);
						
						String message=getString(R.string.shareemmessage);
						message=message.replace("#title#", pRecording.strRecordingTitle);
						message=message.replace("#youtube#", pRecording.strRecordingYoutubeId);
						message=message.replace("#user#", pRecording.strRecordingUser);
						
						shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						thisActivity.startActivity(Intent.createChooser(shareIntent,getString(R.string.share)));
					}
		      });
		      
		      //****LOVE*****//
		      holder.layoutLove.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					RecordingEntry pRecording=getGroup(groupPosition).pRecording;
					Analytics.performCall(Analytics.RK_ANALYTICS_LOVE_RECORDING + "?recordingid="+pRecording.strRecordingID, thisActivity);
					
					// The account name is read from obscured preferences; an empty result sends
					// the user through getUsername and the picker.
					SharedPreferences prefs = new ObscuredSharedPreferences(
							thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
					setTitle(getTitle());
					mEmail = prefs.getString(EXTRA_ACCOUNTNAME,"");
					// Stored in fields so a later picker or recovery result reruns this same like
					// request.
					mIdYoutube=pRecording.strRecordingYoutubeId;
					mAction="like";
					if(!mEmail.equals(""))
					{
						getTask(ShowcaseActivity.this, mEmail, SCOPE,mIdYoutube,mAction).execute();
					}
					else
					{
						getUsername();
					}
				}
			});
		      
		      return v;
		    }

		    @Override
		    public int getRealChildrenCount(int groupPosition) {
		      // Always 1, as each group is built with a single child.
		      return items.get(groupPosition).items.size();
		    }

		    @Override
		    public ShowcaseActivity.GroupItem getGroup(int groupPosition) {
		      return items.get(groupPosition);
		    }

		    @Override
		    public int getGroupCount() {
		      return items.size();
		    }

		    @Override
		    public long getGroupId(int groupPosition) {
		      return groupPosition;
		    }

		    @Override
		    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		    {
		      final GroupItem item = getGroup(groupPosition);
		      
		      final GroupHolder holder=new GroupHolder();
		      View v = inflater.inflate(R.layout.gshowcase_item, parent, false);

		      holder.title=(TextView)v.findViewById(R.id.textTitle);
		      holder.user=(TextView)v.findViewById(R.id.textUser);
		      holder.iconlove=(TextView)v.findViewById(R.id.iconLove);
		      holder.love=(TextView)v.findViewById(R.id.textLove);
		      holder.iconnext=(ImageView)v.findViewById(R.id.iconNext);
		      holder.imgavatar=(ImageView)v.findViewById(R.id.imgavatar);

		      v.setTag(holder);
		      
		      holder.title.setText(item.title);
		      holder.title.setTypeface(common.g_typeFace);
		      holder.user.setText(item.pRecording.strRecordingUser);
		      holder.user.setTypeface(common.g_typeFace);
		      holder.love.setTypeface(common.g_typeFace);
		      holder.iconlove.setTypeface(common.g_typeFaceIcon);
		      // The like count is shown as text; a count of exactly "0" hides both the number and
		      // its icon.
		      holder.love.setText(item.pRecording.strlikes);
		      
		      if(item.pRecording.strlikes.equals("0"))
		      {
		    	  holder.iconlove.setVisibility(View.INVISIBLE);
		    	  holder.love.setVisibility(View.INVISIBLE);
		      }
		      
		      LinearLayout ly=(LinearLayout)v.findViewById(R.id.layout0);
		      // Expanded groups get the yellow background, white text and a transparent arrow;
		      // collapsed ones get cyan, blue text and the info icon.
		      if (isExpanded)
		      {
		    	  ly.setBackgroundResource(R.color.yellow1);
		    	  holder.iconnext.setImageResource(R.color.transparent);
		    	  holder.title.setTextColor(getResources().getColor(R.color.white));
		    	  holder.user.setTextColor(getResources().getColor(R.color.white));
		      }
		      else
		      {
		    	  ly.setBackgroundResource(R.color.cyan1);
		    	  holder.iconnext.setImageResource(R.drawable.showinfo_btn_icon);
		    	  holder.title.setTextColor(getResources().getColor(R.color.blue6));   
		    	  holder.user.setTextColor(getResources().getColor(R.color.blue6));   	  
		      }
		      
		      //get the video thumbnail
		      myFunctions.loadImageYoutube(item.pRecording.strRecordingYoutubeId, thisActivity, holder.imgavatar);
		      
		      //If it's not from user
		      if(userId==null || userId.equals("")){
		    	  //tapping the image opens that user's recordings
		    	  holder.imgavatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//Get recording from actual item
							RecordingEntry pRecording=getGroup(groupPosition).pRecording;
							
						    Intent myIntent = new Intent(v.getContext(), ShowcaseActivity.class);
						    myIntent.putExtra("userId", pRecording.strRecordingUserId);
						    myIntent.putExtra("userName", pRecording.strRecordingUser);
						    myIntent.putExtra("userAvatar", pRecording.strAvatar);
						    thisActivity.startActivityForResult(myIntent, 0);
						}
					});
		      }

		      return v;
		    }

		    @Override
		    public boolean hasStableIds() {
		      // True is valid because ids are positions and the list only grows at its end.
		      return true;
		    }

		    @Override
		    public boolean isChildSelectable(int groupPosition, int childPosition) {
		      return true;
		    }
	  }
		/**
		 * Holds the child row's views; it is set as the view's tag, but the adapter rebuilds it
		 * for every view.
		 */
		private static class ChildHolder
		{
			TextView play;
			TextView share;
			TextView iplay;
			TextView ishare;
			TextView ilove;
			RelativeLayout layoutPlay;
			RelativeLayout layoutShare;
			RelativeLayout layoutLove;
		}
		
		/**
		 * Holds the group row's views; as with ChildHolder, a new one is built for every view.
		 */
		private static class GroupHolder {
			ImageView iconnext;
			TextView title;
			TextView user;
			TextView love;
			TextView iconlove;
			ImageView imgavatar;
		}

		private static class ChildItem {
			String title;
			String hint;
		}
		
		/**
		 * One list group: its displayed title, the recording it came from, and its child rows.
		 */
		private static class GroupItem {
			String title;
			RecordingEntry pRecording;
			List<ChildItem> items = new ArrayList<ChildItem>();

		}
		
}
