/*
 * Drives sign-in and sign-up for the app's own accounts, with one activity that shows either a
 * login layout or a sign-up layout depending on the launching intent. Username/password login and
 * form registration run their remote calls on background threads, then return to the UI thread to
 * show alerts or move on. Facebook and Google+ sign-in look up a linked account: if one exists the
 * user is logged in, otherwise this activity is relaunched in sign-up mode with the social email
 * prefilled. Every successful path fills the shared `common` globals, saves credentials in
 * `ObscuredSharedPreferences` over "MUSICALIZER.CFG", and opens `MyMusicActivity` or
 * `SaveActivity` depending on `common.g_iDestLogin`.
 */
package com.ixdavia.musicalizer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.ixdavia.common.common;
import com.ixdavia.helpers.Alerter;
import com.ixdavia.helpers.Analytics;
import com.ixdavia.rkinterface.IxdaViaInterface;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks itself, so `onConnected` and `onConnectionFailed`
 * below receive the Google+ connection outcome started by the Google button.
 */
public class LoginActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

    /* Request code used to invoke sign in user interactions. */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    /**
     * Dismissed in `onPause`.
     */
    private AlertDialog alertDialog;
    /**
     * Static, so these fields are shared by every instance. Only the login layout assigns them;
     * the sign-up click handler reads its own local views instead.
     */
    private static EditTextGeneric txtUsername = null;
    private static EditTextGeneric txtPassword = null;
    /**
     * Performs every remote account call. The Facebook and Google+ paths replace it with a fresh
     * instance before their lookups.
     */
    private IxdaViaInterface pIxdaViaInterface = null;
    /**
     * Read once from the "IsRegisterScreen" extra in `onCreate`. It selects the layout and which
     * Continue handler is installed.
     */
    private boolean isRegisterScreen = false;
    /**
     * Filled only in sign-up mode from the "EmailFacebook" extra. That extra also carries a
     * Google+ email, so a non-empty value means a social email is already known.
     */
    private String emailFacebook = "";
    /**
     * Forwarded unchanged to `registerByForm`. It is empty when sign-up was reached from Google+.
     */
    private String idFacebook = "";

    /**
     * Held so the anonymous listeners and worker threads can reach this activity as a context and
     * call its methods.
     */
    private Activity thisActivity;
    /**
     * The most recent alert. It is replaced by each new alert and dismissed in `onPause`.
     */
    private Dialog dialog;
    /**
     * Progress dialog shown while a background login or registration runs. Each exit path of those
     * threads dismisses it.
     */
    private MyDialog pd;

    /**
     * Built near the end of `onCreate`, after the Google button listener is set. This works
     * because the listener only reads the field when clicked, which happens after `onCreate`
     * returns.
     */
    private GoogleApiClient mGoogleApiClient;

    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in.
     */
    private ConnectionResult mConnectionResult;

    /**
     * Created on each Google button click. `onConnectionFailed` treats "is showing" as proof that
     * the user asked to sign in, and `onConnected` dismisses it.
     */
    private ProgressDialog mConnectionProgressDialog;

    /**
     * Builds the screen for the chosen mode and wires the Continue, Facebook, Google+ and close
     * buttons. It then creates the Google API client, without connecting until the Google button
     * is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	thisActivity = this;
    	
    	pIxdaViaInterface = new IxdaViaInterface();
    	try {
    		// When the intent has no extras, `getExtras()` is null and the call throws. The catch
    		// then falls back to the login layout.
    		isRegisterScreen = getIntent().getExtras().getBoolean("IsRegisterScreen");
    	} catch (Exception e) {
    		isRegisterScreen = false;
    	}

    	if (!isRegisterScreen) {
	        setContentView(R.layout.login);
	        txtUsername = (EditTextGeneric)findViewById(R.id.editUser);
	        txtPassword = (EditTextGeneric)findViewById(R.id.editPass);
    	} else {
	        setContentView(R.layout.signup);

	        // Same fallback as above: missing extras leave both social values empty.
	        try {
		    	emailFacebook = getIntent().getExtras().getString("EmailFacebook");
		    	idFacebook = getIntent().getExtras().getString("IdFacebook");
	    	} catch (Exception e) {
	    		emailFacebook = "";
	    		idFacebook = "";
	    	}
	    	// With no social email, the email field is prefilled with the device's first Google
	    	// account name. Failures are ignored and leave the field untouched.
	    	if (emailFacebook == null || emailFacebook.equals("")) {
	        	EditTextGeneric editEmail = (EditTextGeneric)findViewById(R.id.editEmail);
	        	try {
	        		editEmail.setContent(getEmail(thisActivity));
	        	} catch (Exception e) { }
	        } else {
	        	// A known social email replaces the email input with the Facebook text block;
	        	// `onClick` later uses `emailFacebook` instead of the field. The text is switched
	        	// to `regfacebook1` only when a Facebook id came along, so a Google+ email keeps
	        	// the layout's default text.
	        	findViewById(R.id.layoutEmail).setVisibility(View.GONE);
	        	findViewById(R.id.layoutTextoFb).setVisibility(View.VISIBLE);

	        	if (idFacebook != null && !idFacebook.equals("")) {
		            TextView TextoFb = (TextView) findViewById(R.id.TextoFb);
		            TextoFb.setText(getString(R.string.regfacebook1));
	        	}
	        }

	        TextView TextoPrivacy = (TextView) findViewById(R.id.TextoPrivacy);
	        TextoPrivacy.setTypeface(common.g_typeFace);

	        View layoutTextoPrivacy = findViewById(R.id.layoutTextoPrivacy);
	        // Opens the privacy page in `WebViewActivity`, with the current search localization
	        // appended as the language parameter, and records a privacy analytics event.
	        layoutTextoPrivacy.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent myIntent = new Intent(v.getContext(), WebViewActivity.class);
	            	myIntent.putExtra("url", "http://www.songsite.example/privacy.php?android=1&language="
	            			+ common.g_strLocalizationSearch);
	            	myIntent.putExtra("type", 4);
	            	thisActivity.startActivityForResult(myIntent, 0);
			
	            	Analytics.performCall(Analytics.RK_ANALYTICS_PRIVACY, thisActivity);
	            }
	        });
    	}

        TextView TextoWithEmail = (TextView) findViewById(R.id.TextoWithEmail);
        TextoWithEmail.setTypeface(common.g_typeFace);

        if (!isRegisterScreen) {
	        View buttonContinue = findViewById(R.id.buttonContinue);
	        buttonContinue.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	        		// The connectivity check runs on the UI thread before any dialog or thread is
	        		// started. Without a connection, the alert variant used here also ends the
	        		// activity.
	        		boolean bIsInternetAvailable = new Reachability().IsInternetAvailable(thisActivity);
	                if (!bIsInternetAvailable) {
		                dialog = Alerter.ShowAlertAndFinish(thisActivity, R.string.internetaccess, R.string.nointernet2);
	                } else {
		                pd = new MyDialog(thisActivity, R.string.loading);
		                pd.show();

		                // Reads the fields, calls `LoginUser` and writes preferences off the UI
		                // thread. Alerts and navigation are posted back with `runOnUiThread`.
		                new Thread(new Runnable() {
		                    public void run() {
		                        final String strUsername = txtUsername.getContent().trim();
		                        final String strPassword = txtPassword.getContent().trim();
		                        // Both values are trimmed first, so input made only of spaces
		                        // counts as empty. For example, "  " becomes length 0 and triggers
		                        // the `usernamepasswordempty` alert without any remote call.
		                        if ((strUsername.length() == 0) || (strPassword.length() == 0)) {
		    						thisActivity.runOnUiThread(new Runnable() {
		    							public void run() {
		    								dialog = Alerter.ShowAlert(v.getContext(), R.string.user, R.string.usernamepasswordempty);
		    							}
		    						});

		    						if (pd != null) pd.dismiss();
		                        } else {
		                            // `LoginUser` has already set the `common` login globals on
		                            // success, so `g_strUserID` is valid when it is saved below.
		                            boolean bResult = LoginUser(strUsername, strPassword);
		                            if (!bResult) {
		                                thisActivity.runOnUiThread(new Runnable() {
		                                    public void run() {
		                                        dialog = Alerter.ShowAlert(v.getContext(), R.string.user, R.string.loginincorrect);
		                                    }
		                                });
		                            } else {
		                                //Store in persistence the successful credentials
		                                ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
		                                		thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
		                                prefs.edit().putString("rk_username", strUsername).commit();
		                                prefs.edit().putString("rk_password", strPassword).commit();
		                                prefs.edit().putString("rk_userid", common.g_strUserID).commit();

		                                //Force the re-register
		                                prefs.edit().putFloat("c2dm_registrationVersion", 0.0f).commit();
		                                prefs.edit().putString("c2dm_registrationId", "").commit();

		                                thisActivity.runOnUiThread(new Runnable() {
		                                    public void run() {
		                                    	// Destination rule shared by all success paths:
		                                    	// `g_iDestLogin` equal to 1 goes to
		                                    	// `MyMusicActivity`, and any other value goes to
		                                    	// `SaveActivity`. The activity then finishes so Back
		                                    	// does not return to the login form.
		                                    	if (common.g_iDestLogin == 1) {
		                                        	// We redirect to my music
		                                        	Intent myIntent = new Intent(thisActivity, MyMusicActivity.class);
		                                        	thisActivity.startActivityForResult(myIntent, 0);
		                                    	} else {
		                                    		// Log the user to SaveActivity
		                                        	Intent myIntent = new Intent(thisActivity, SaveActivity.class);
		                                        	thisActivity.startActivityForResult(myIntent, 0);
		                                    	}
		                                        
		                                        finish();
		                                    }
		                                });
		                            }
		                        	if (pd != null) pd.dismiss();
		                        }
		                    }
		                }).start();
	                }
	            }
	        });
    	} else {
	        View buttonContinue = findViewById(R.id.buttonContinue);
	        // Sign-up mode: gathers and validates the form on the UI thread, then checks
	        // availability and registers on a worker thread.
	        buttonContinue.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
		            // Get the username
		            EditTextGeneric txtUsername = (EditTextGeneric)findViewById(R.id.editUser);
		            final String strUsername = txtUsername.getContent().trim();
		
		            String strEmail = "";
		            if (emailFacebook != null && !emailFacebook.equalsIgnoreCase("")) {
		            	strEmail = emailFacebook;
		            } else {
		            	// Get the email
			            EditTextGeneric txtEmail = (EditTextGeneric)findViewById(R.id.editEmail);
			            strEmail = txtEmail.getContent().trim();
		            }
		            
		            // Get the password
		            EditTextGeneric txtPassw = (EditTextGeneric)findViewById(R.id.editPass);
		            final String strPassw = txtPassw.getContent().trim();
		
		            // Get the country
		            SpinnerGeneric txtCountry = (SpinnerGeneric)findViewById(R.id.editCountry);
		            // The country is sent as the 1-based spinner position, so the first entry
		            // becomes "1".
		            final String strCountry = String.valueOf(txtCountry.getSelectedItemPosition()+1);
		
		            // `checkParams` shows its own combined error alert, so a false result simply
		            // stops here with no thread started.
		            final boolean ok = checkParams(v, strUsername, strEmail, strPassw);
		
		            if (ok) {
		                final String myStrEmail = strEmail;
		                pd = new MyDialog(thisActivity, R.string.registerwaiting);
		                pd.show();
		                
		                new Thread(new Runnable() {
		                    public void run() {
		                    	// The reg1/reg2/reg3 timestamps bracket the availability check and
		                    	// the registration call, so their durations can be read from the
		                    	// log.
		                    	Log.v("reg1", String.valueOf(System.currentTimeMillis()));
		                    	// 0 means the name and email are free. 1 and 2 produce the
		                    	// "username taken" and "email taken" alerts below. Any other value
		                    	// only dismisses the progress dialog.
		                    	final int checkeo = pIxdaViaInterface.checkUsr(v, strUsername, myStrEmail);
		                    	Log.v("reg2", String.valueOf(System.currentTimeMillis()));
		                    	if (checkeo == 0) {
		                    		String myGender = "";
			            			if (myGender.equalsIgnoreCase("male")) {
			            				myGender = "hombre";
			            			} else if (myGender.equalsIgnoreCase("female")) {
			            				myGender = "mujer";
			            			}
		                            
		                            ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
		                                    thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
		                            // Device-wide cap read from the shared preferences. Once five
		                            // successful registrations have been counted, this path just
		                            // dismisses the progress dialog without registering or
		                            // alerting.
		                            int iNumRegistrations = prefs.getInt("numRegistrations", 0);
		                            if (iNumRegistrations >= 5) {
		                            	if (pd != null) pd.dismiss();
		                            } else {
		                            	// Maps the device language to the supported set. For
		                            	// example, "fr" stays "fr", while "it" falls through every
		                            	// check and becomes "en".
		                            	String lang = Locale.getDefault().getLanguage();
					            		if (!lang.equals("es")) {
					            			if (!lang.equals("ja")) {
					            				if (!lang.equals("pt")) {
								            		if (!lang.equals("fr")) {
								            			if (!lang.equals("de")) {
								            				if (!lang.equals("in")) {
								            					if (!lang.equals("zh")) {
								            						if (!lang.equals("vi")) {
								            							lang = "en";
								            						}
								            					}
								            				}
								            			}
								            		}
					            				}
					            			}
					            		}
		                            	// A language already saved under "myLanguage" takes
		                            	// precedence over the device-derived default.
		                            	String languageDefault = prefs.getString("myLanguage", lang);
		                                // The returned string becomes the new user ID. Empty
		                                // strings are passed for three unused form fields.
		                                String resultado = pIxdaViaInterface.registerByForm(v, strUsername, myStrEmail, strPassw, "", "", "", strCountry, myGender, idFacebook, languageDefault, thisActivity);
		                                Log.v("reg3", String.valueOf(System.currentTimeMillis()));
		                
		                                if (resultado != "") {
		                                    common.g_bIsLoggedIn = true;
		                                    common.g_strUsername = strUsername;
		                                    common.g_strUserID = resultado;
		
		                                    //Store in persistence the successful credentials
		                                    prefs.edit().putString("rk_username", strUsername).commit();
		                                    prefs.edit().putString("rk_password", strPassw).commit();
		                                    prefs.edit().putString("rk_userid", common.g_strUserID).commit();
		
		                                    //Increase the number of registrations
		                                    int iNumRegs = prefs.getInt("numRegistrations", 0);
		                                    // Incremented only after a successful registration;
		                                    // this is the counter the cap above and the social
		                                    // sign-in paths compare against 5.
		                                    prefs.edit().putInt("numRegistrations", iNumRegs + 1).commit();
		
		                                    //Force the re-register
		                                    prefs.edit().putFloat("c2dm_registrationVersion", 0.0f).commit();
		                                    prefs.edit().putString("c2dm_registrationId", "").commit();
		                
		                                    // The progress dialog is dismissed and navigation
		                                    // starts directly from this worker thread, following
		                                    // the same destination rule as login.
		                                    Analytics.performCall(Analytics.RK_ANALYTICS_SIGN_UP, thisActivity);

		                                    if (pd != null) pd.dismiss();
		                                    
		                                    if (common.g_iDestLogin == 1) {
		                                    	// We redirect to my music
		                                    	Intent myIntent = new Intent(thisActivity, MyMusicActivity.class);
		                                    	thisActivity.startActivityForResult(myIntent, 0);
		                                	} else {
		                                		// Log the user to SaveActivity
		                                    	Intent myIntent = new Intent(thisActivity, SaveActivity.class);
		                                    	thisActivity.startActivityForResult(myIntent, 0);
		                                	}
		                
		                                    finish();
		                                } else {
		                                	if (pd != null) pd.dismiss();
		                                }
		                            }
		                        } else {
		                        	if (pd != null) pd.dismiss();
		
		                            // Show the usuario error!
		                            thisActivity.runOnUiThread(new Runnable() {
		                                public void run() {
		                                	if (checkeo == 1) {
		                                		dialog = Alerter.ShowAlert(v.getContext(), v.getContext().getString(R.string.checkerrors), v.getContext().getString(R.string.usernametaken));
		                                	} else if (checkeo == 2) {
		                                		dialog = Alerter.ShowAlert(v.getContext(), v.getContext().getString(R.string.checkerrors), v.getContext().getString(R.string.emailtaken));
		                                	}
		                                }
		                            });
		                        }
		                    }
		                }).start();
		            }
		        }
		    });
    	}

        // Facebook login
        View buttonFacebook = findViewById(R.id.buttonFacebook);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Opens or reuses the Facebook session, asking for the "email" permission and
        		// allowing login UI. The callback may fire for several state changes, but only an
        		// opened session triggers the profile request.
        		Session.openActiveSession(thisActivity, true, Arrays.asList("email"), new Session.StatusCallback() {
		        	@Override
		            public void call(Session session, SessionState state, Exception exception) {
		                if (session.isOpened()) {
		                    // make request to the /me API
		                    Request.newMeRequest(session, new Request.GraphUserCallback() {
		                        @Override
		                        public void onCompleted(GraphUser user, Response response) {
		                          if (user != null) {
		                        	String email = "";
		                        	String strFacebookUid = "";
		                            // Order matters: "id" is read before "email", so a profile
		                            // without an email still keeps its id while `email` stays "".
		                            // "birthday" and "gender" are read and discarded, and a
		                            // missing field only aborts the reads after it.
		                            try {
		                            	// Get data from the user
		                                JSONObject json_obj = user.getInnerJSONObject();
		                                strFacebookUid = json_obj.getString("id");
		                                email = json_obj.getString("email");

		                                json_obj.getString("birthday");
			            				json_obj.getString("gender");
		                            } catch (JSONException e) {
		                                e.printStackTrace();
		                            }
		                            String username = "";
		                            
		                            pIxdaViaInterface = new IxdaViaInterface();
		                            // Looks up an account linked to this Facebook id. A match
		                            // fills `pUserProfile`, whose name is read next; the
		                            // surrounding try leaves `username` as "" if the profile
		                            // cannot be read.
		                            pIxdaViaInterface.checkUserFacebook(strFacebookUid);
		                            
		                            try {
		                            	username = pIxdaViaInterface.pUserProfile.strUserProfileName;
		                            } catch (Exception e) { }
		                            
		                            // No linked account: if the registration cap allows, this
		                            // activity is reopened in sign-up mode with the Facebook email
		                            // and id as extras, which makes `onCreate` hide the email
		                            // field.
		                            if (username == "") {
		                            	ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
			                                    thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
			                            int iNumRegistrations = prefs.getInt("numRegistrations", 0);
			                            if (iNumRegistrations < 5) {
			                            	// Redirect to the registration page passing the email
			                            	Intent myIntent = new Intent(thisActivity, LoginActivity.class);
					                        myIntent.putExtra("IsRegisterScreen", true);
					                        myIntent.putExtra("EmailFacebook", email);
					                        myIntent.putExtra("IdFacebook", strFacebookUid);
					                        startActivityForResult(myIntent, 0);   
					                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			                            }
		                            } else {
		                            	// Linked account: logs in with the full profile. An empty
		                            	// password is stored along with the Facebook id, marking a
		                            	// social login rather than a password one.
		                            	common.g_bIsLoggedIn = true;
		                        		pIxdaViaInterface.getUserProfile(username);
		                        		common.g_strUserID = pIxdaViaInterface.pUserProfile.strUserProfileID;
		                        		common.g_strUsername = username;
		                        		common.g_strLocalizationUser = pIxdaViaInterface.pUserProfile.strUserProfileSite;
		                        		
		                        		ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
		                                        thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
			                            prefs.edit().putString("rk_username", username).commit();
			                            prefs.edit().putString("rk_password", "").commit();
			                            prefs.edit().putString("rk_facebookid", strFacebookUid).commit();
			                            prefs.edit().putString("rk_userid", common.g_strUserID).commit();
			                            
			                            common.g_miperfil = pIxdaViaInterface.pUserProfile;
			                            
			                            if (common.g_iDestLogin == 1) {
			                            	// We redirect to my music
			                            	Intent myIntent = new Intent(thisActivity, MyMusicActivity.class);
			                            	thisActivity.startActivityForResult(myIntent, 0);
			                        	} else {
			                        		// Log the user to SaveActivity
			                            	Intent myIntent = new Intent(thisActivity, SaveActivity.class);
			                            	thisActivity.startActivityForResult(myIntent, 0);
			                        	}
			                            
			                            finish();
		                            }
		                          }
		                        }
		                      }).executeAsync();
            			}
            		}
                });
        	}
        });

        // Google+ login
        View btnGoogle = findViewById(R.id.buttonGoogle);
        // Starts the Google+ sign-in flow. The outcome arrives asynchronously in `onConnected` or
        // `onConnectionFailed`.
        btnGoogle.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Show a message to the user that we are signing in
                mConnectionProgressDialog = new ProgressDialog(thisActivity);
                mConnectionProgressDialog.setMessage("Signing in...");
                mConnectionProgressDialog.show();
                
        		 mGoogleApiClient.connect();
        		 
        		 // Right after `connect()` the client is normally not yet connected. A failure
        		 // saved from an earlier attempt is resolved now by launching its resolution UI,
        		 // with a result expected in `onActivityResult` under `REQUEST_CODE_RESOLVE_ERR`.
        		 if (!mGoogleApiClient.isConnected()) {
        			 if (mConnectionResult == null) {
        			 	mConnectionProgressDialog.show();
        			 } else {
        				try {
        				    mConnectionResult.startResolutionForResult(thisActivity, REQUEST_CODE_RESOLVE_ERR);
        				} catch (IntentSender.SendIntentException e) {
        				    // Error with resolution intent, try again.
        				    mConnectionResult = null;
        				    mGoogleApiClient.connect();
        				}
        			}
        		 }
        	}
        });
        
        // Listen for sign-in state changes.
        Plus.PlusOptions options = new Plus.PlusOptions.Builder()
                .addActivityTypes("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
                .build();
        
        // This activity receives both the connection and the failure callbacks, and the client
        // requests the Plus login scope.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API, options)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        
        // The same view that carries the Facebook listener is cast to `ButtonGeneric`. Its `close`
        // member gets a listener that finishes the activity with a closing animation.
        ButtonGeneric buttonMusic = (ButtonGeneric)findViewById(R.id.buttonFacebook);
    	buttonMusic.close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
        		overridePendingTransition(R.anim.fade_in, R.anim.activity_close_translate);
			}
    	});
	}

    /**
     * Two remote steps: a credential check, then a profile fetch. It returns true only if both
     * succeed, and only then publishes the user's name, ID, site and profile into the `common`
     * globals. It runs on the login worker thread.
     */
    private boolean LoginUser(String strUserName, String strPassword) {
        boolean bValue = true;
        
        if (!pIxdaViaInterface.loginUser(strUserName, strPassword)) {
            bValue = false;
        } else {
            bValue = pIxdaViaInterface.getUserProfile(strUserName);
            
            if (bValue) {
	        	common.g_bIsLoggedIn = true;
	        	common.g_strUsername = strUserName;
	        	common.g_strUserID = pIxdaViaInterface.pUserProfile.strUserProfileID;
	        	common.g_strLocalizationUser = pIxdaViaInterface.pUserProfile.strUserProfileSite;
	        	
	        	common.g_miperfil = pIxdaViaInterface.pUserProfile;
            }
        }
        
        return bValue;
    }
    
    /**
     * Dismisses any open alert or progress dialog so none outlives the paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        if (alertDialog != null) alertDialog.dismiss();
        if (dialog != null) dialog.dismiss();
        if (pd != null) pd.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    /**
     * A successful Google+ resolution clears the saved failure and reconnects, which leads back to
     * `onConnected` or `onConnectionFailed`. Every other result goes to the active Facebook
     * session, ignoring any exception thrown while forwarding.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
            mConnectionResult = null;
            mGoogleApiClient.connect();
        } else {
        	try {
		    	Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
	        } catch (Exception e) {}
        }
    }

	/**
	 * Called for the initial failure and after failed reconnects. The failure is acted on only
	 * while the sign-in progress dialog is showing, meaning the user clicked. It is always saved,
	 * so a later click can resolve it.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mConnectionProgressDialog.isShowing()) {
			// The user clicked the sign-in button already. Start to resolve
            // connection errors. Wait until onConnected() to dismiss the
            // connection dialog.
			if (result.hasResolution()) {
                try {
                    // A resolvable failure launches its resolution UI, and a resolution that
                    // cannot be started retries the connection. The progress dialog stays up until
                    // `onConnected`.
                    result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            } else {
            	// Sign in failed.
        		mConnectionProgressDialog.dismiss();
        		dialog = Alerter.ShowAlert(thisActivity, R.string.user, R.string.reggoogleplus2);
            }
        }

        // Save the result and resolve the connection failure upon a user click.
        mConnectionResult = result;
	}
	
	/**
	 * Dismisses the sign-in dialog, then resolves the connected Google account to an app account.
	 * The outer catch drops any failure in this chain silently. The dismiss is guarded because the
	 * dialog may never have been created.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
 		try {
			mConnectionProgressDialog.dismiss();
		} catch (NullPointerException e) {}

 		try {
 			// The connected account name, used both as the lookup key and as the email for a new
 			// registration.
 			String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
 			pIxdaViaInterface = new IxdaViaInterface();
 			pIxdaViaInterface.checkUserGooglePlus(email);
         
 			String username = "";
            try {
             	username = pIxdaViaInterface.pUserProfile.strUserProfileName;
            } catch (Exception e) { }
            
            // No linked account: if the cap allows, sign-up opens with the Google email passed in
            // the "EmailFacebook" extra and an empty Facebook id.
            if (username == "") {
            	ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
	                    thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
                int iNumRegistrations = prefs.getInt("numRegistrations", 0);
                if (iNumRegistrations < 5) {
                	// Redirect to the registration page passing the email
                	Intent myIntent = new Intent(thisActivity, LoginActivity.class);
			        myIntent.putExtra("IsRegisterScreen", true);
			        myIntent.putExtra("EmailFacebook", email);
			        myIntent.putExtra("IdFacebook", "");
			        startActivityForResult(myIntent, 0);   
			        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
            	// Linked account: the same login steps as the Facebook path, except that the
            	// Google email is saved under "rk_googleemail".
            	common.g_bIsLoggedIn = true;
        		pIxdaViaInterface.getUserProfile(username);
        		common.g_strUserID = pIxdaViaInterface.pUserProfile.strUserProfileID;
        		common.g_strUsername = username;
        		common.g_strLocalizationUser = pIxdaViaInterface.pUserProfile.strUserProfileSite;
                
                ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
                        thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
                prefs.edit().putString("rk_username", username).commit();
                prefs.edit().putString("rk_password", "").commit();
                prefs.edit().putString("rk_googleemail", email).commit();
                prefs.edit().putString("rk_userid", common.g_strUserID).commit();
                
                common.g_miperfil = pIxdaViaInterface.pUserProfile;
                
                if (common.g_iDestLogin == 1) {
                	// We redirect to my music
                	Intent myIntent = new Intent(thisActivity, MyMusicActivity.class);
                	thisActivity.startActivityForResult(myIntent, 0);
            	} else {
            		// Log the user to SaveActivity
                	Intent myIntent = new Intent(thisActivity, SaveActivity.class);
                	thisActivity.startActivityForResult(myIntent, 0);
            	}
                
                finish();
            }
         } catch (Exception e) {}
        
      }

	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	public void onDisconnected() {
	}

	/**
	 * Validates the sign-up form and appends one message per failed rule to a single alert. Rules:
	 * username of 3 to 25 characters from letters, digits, '-' and '_'; email accepted by
	 * `esEmailValido`; email of at most 60 characters; non-empty password. For example, "ab" with
	 * an empty password collects the `regko1` and `regko6` texts and returns false.
	 */
	boolean checkParams(View v, String strUsername, String strEmail, String strPassw) {
		boolean check = true;

	    String error = "";
	    boolean haveError = false;
	    String validChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
		boolean validNick = true;

		String nick = strUsername;

	    	if (nick.length()<3 || nick.length()>25) {
	    		error += getString(R.string.regko1);
	        	haveError = true;
	    	}
			for (int i=0; i<nick.length(); i++) {
				// Any one character outside `validChars` marks the whole nick invalid. The loop
				// still scans to the end, but the message is added only once afterwards.
				if (validChars.indexOf(nick.charAt(i)) == -1) {
					validNick = false;
				}
			}
			if (!validNick) {
	    		error += getString(R.string.regko2);
	        	haveError = true;
	    	}

	    	String email = strEmail;
	    	int validaEmail = esEmailValido(email);
	    	if (validaEmail != 0) {
	    		if (validaEmail == 1 ) {
		    		error += getString(R.string.regko3);
		    		haveError = true;
	    		}
	    		if (validaEmail == 2 ) {
	    			error += getString(R.string.regko4);
	    			haveError = true;
	    		}
	    	}

	    	if (email.length()>60) {
	    		error += getString(R.string.regko5);
	    		haveError = true;
	    	}

	    	if (strPassw.equals("")) {
	    		error += getString(R.string.regko6);
	    		haveError = true;
	    	}

			if (haveError) {
                dialog = Alerter.ShowAlert(v.getContext(), getString(R.string.regko7), error);
			}

			if (haveError) {
				check = false;
			}
			
		return check;
	}

	int esEmailValido(String email) {
		/*
	    Validación de direccion de correo electrónico.
	    Devuelve un código basado en el resultado de la validación:
	        0   Dirección válida
	        1   Sin arroba, sin nombre de usuario, dominio sin punto o con punto inicial o final,
	        	puntos seguidos o caracteres que no sean números, letras, guión, guión bajo o puntos
	        2	Con espacios (Dirección tipo: "usu ario@puntos.com")
	    */
		int codigo = 0;

		if (email.indexOf(" ") != -1) {
	        codigo = 2;
	    } else {
	        int posarroba = email.indexOf("@");
	        if (posarroba != -1) {
	            String nombre = email.substring(0, posarroba);
	            String dominio = email.substring(posarroba + 1);
	            // A local part consisting of just "." is rejected here. Other dot patterns are
	            // left to `CharInCorrectos`.
	            if (nombre.length() == 0 || nombre.equals(".")) {
	                codigo = 1;
	            } else {
	                // hay nombre de usuario
	                if (dominio.length() == 0 || dominio.indexOf(".") == -1 ) {
	                    codigo = 1;
	                } else {
	                    // nombre de usuario correcto (al menos dos dominios)
	                    int len_dom = dominio.length()-1;
	                    // The domain is known to be non-empty here, so `len_dom` is a valid index.
	                    if (dominio.charAt(0)=='.' || dominio.charAt(len_dom)=='.') {
	                    	codigo = 1;
	                    } else {
	                        // Because the split uses the first '@', a second '@' stays in the
	                        // domain and is rejected there, since '@' is not an allowed character.
	                        if (CharInCorrectos(nombre) || CharInCorrectos(dominio)) {
	                        	codigo = 1;
	                        }
	                    }
	                }
	            }
	        } else {
	            // sin arroba
	            codigo = 1;
	        }
	    }

	    return codigo;
	}

	/**
	 * Returns true as soon as a character is outside letters, digits, '-', '_' and '.', or a dot
	 * is immediately followed by another dot. For example, "a..b" stops at index 1. The reset at
	 * the end of each iteration is skipped by the breaks, so a found problem is kept.
	 */
	boolean CharInCorrectos(String cadena) {
	    String validos = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.";
	    boolean salida = false;

		for (int i=0; i<cadena.length(); i++) {
	        if (validos.indexOf(cadena.charAt(i)) == -1) {
	        	salida = true;
	            break;
	        } else {
	            if(cadena.charAt(i) == '.' ) {
	                // Guards `charAt(i+1)`, so a dot in the last position is not checked for a
	                // follower.
	                if ( i!=cadena.length()-1 ) {
	                    if (cadena.charAt(i+1) == '.') {
	                		salida = true;
	                        break;
	                    }
	                }
	            }
	        }
	        salida = false;
	    }

	    return salida;
	}

	/**
	 * Returns the first Google account name on the device, or "" when there is none. It is used
	 * only to prefill the sign-up email field.
	 */
	static String getEmail(Context context) {
		// TODO: Get the mail of the selected Google account on the tablet, and not the first one
		AccountManager accountManager = AccountManager.get(context); 
		Account account = getAccount(accountManager);

		if (account == null) {
			return "";
		} else {
			return account.name;
		}
	}

	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts;
		
		// `getAccountsByType` returns an array rather than null, so checking the length is enough
		// to detect "no accounts".
		accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		
		return account;
	}

	/**
	 * Starts the Flurry analytics session; it is paired with `onEndSession` in `onStop`.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
 
	@Override
	public void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Disconnects the Google client only if it is connected, ending any Google+ session this
	 * screen opened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
}
