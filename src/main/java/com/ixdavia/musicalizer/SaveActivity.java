/*
 * Turns a finished recording into an MP4 and then saves it locally or uploads it. The user picks
 * or takes a cover picture, which is optionally cropped and shown on the cover button. Pressing
 * save starts a worker thread that does four things in order: it encodes output.wav to AAC,
 * encodes the cover as a short still video with an icon drawn on it, muxes the two into
 * output2.mp4, and moves the result into the Musicalizer folder. The private checkbox then chooses
 * between a local save and a multipart upload. While the work runs, a Handler-driven runnable
 * advances the progress dialog at an interval learned from the previous run.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.IsoFile;
import com.flurry.android.FlurryAgent;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.ixdavia.common.common;
import com.ixdavia.helpers.Alerter;
import com.ixdavia.helpers.Analytics;
import com.ixdavia.helpers.Converters;
import com.ixdavia.helpers.Functions;
import com.ixdavia.rkinterface.KaraokeSong;
import com.todoroo.aacenc.AACEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

@SuppressWarnings("deprecation")
public class SaveActivity extends Activity { 
	
    /**
     * Request codes that onActivityResult switches on: one for the camera/gallery chooser and one
     * for the crop activity, so the two values must differ.
     */
    private static final int SELECT_PHOTO = 100;
    private static final int CROP_FROM_CAMERA = 200;
    
    private static final int RECORDER_BPP = 16;
    /**
     * Passed to the AAC encoder as the sample rate of the PCM read from output.wav.
     */
    private static final int RECORDER_SAMPLERATE = 44100;    
    
    private Activity thisActivity;
    private KaraokeSong kSong;
    private SharedPreferences prefs;
    private boolean changePhoto = false;
    /**
     * Progress dialog shown for the whole save; dismissed by the worker thread when done and by
     * onPause.
     */
    private MyDialog pd = null;   
    /**
     * Toggled by both the checkbox image and its label; true means a local save with no upload,
     * which is also the only way to save without internet.
     */
    private boolean isPrivado = false;
    private Dialog dialog;
    private Functions MyFunctions = new Functions();
    /**
     * Volatile because the worker thread writes it while the updateView runnable reads it on the
     * main thread to decide whether to keep ticking.
     */
    private volatile boolean isProcesing = false;
    
    /**
     * Progress value shown in the dialog; each tick of updateView adds 5 to it.
     */
    private int progreso = 0;
    private Handler viewHandler = new Handler();  
    private long timeStart = 0;
    /**
     * Delay in milliseconds between progress ticks, loaded from prefs in onCreate and recomputed
     * at the end of each save.
     */
    private int timeSeek = 0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.save);   
        // Looked up in the global song list by the current song id; null when no entry matches.
        kSong = findSong(common.g_strSongID);          
                
        //Set Photo Listener
        View buttonCover = findViewById(R.id.buttonCover);
        buttonCover.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {         
            	changePhoto = true;
            	//Open Camera Intent
            	Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	// The camera writes its full-size photo to image.jpg; onActivityResult falls back
            	// to this file when the result carries no data URI.
            	camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(common.g_dirFiles + "image.jpg")));
    	    	//Open Photos Intent
    	    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK); 
    	    	photoPickerIntent.setType("image/*");     	        	 
    	    	// The camera intent is the chooser's main target and the gallery picker is an
    	    	// extra initial intent, so both show in one list and both return with
    	    	// SELECT_PHOTO.
    	    	Intent chooserIntent = Intent.createChooser(camIntent, getString(R.string.chooseaction));
    	    	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoPickerIntent});   
    	    	startActivityForResult(chooserIntent, SELECT_PHOTO);            	          	      
            }
        });
        
        //Set Save Button Listener
        View buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {            

            public void onClick(View v) {  
          	  
          	  	boolean bIsInternetAvailable = new Reachability().IsInternetAvailable(thisActivity);
          	  	// Only a public save needs the network, because it is uploaded; a private save
          	  	// goes ahead offline.
          	  	if (!bIsInternetAvailable && !isPrivado){
          	  		dialog = Alerter.ShowAlert(thisActivity, R.string.user, R.string.nointernet2);
            	}else{          	  	
	                pd = new MyDialog(thisActivity, R.string.Generating);
	                pd.show();
	                pd.showProgress(View.VISIBLE);	                
	                pd.setProgress(0);
	                pd.setMaxProgress(100);
	                timeStart = System.currentTimeMillis();
	                isProcesing = true;
	                // Starts the progress ticker at once; it reposts itself every timeSeek ms for
	                // as long as isProcesing stays true.
	                viewHandler.postDelayed(updateView, 0);	                
	                
	                Thread thread = new Thread(new Runnable() {  
	
	          			@Override
	          			public void run() {	                
	          				isProcesing = true;
	      	                // Writes output2.mp4 in g_dirFiles. IOExceptions are printed inside
	      	                // convertMP4 and not rethrown, so the move and the save steps below
	      	                // still run.
	      	                convertMP4();
	      	                
	      	                //Move File to Musicalizer Dir
			                final String fileName = "musicalizer_" + System.currentTimeMillis() + ".mp4";			                
			                				                
			                File from = new File(common.g_dirFiles + "/output2.mp4");
			                // Final location on external storage; both the local record and the
			                // upload refer to the file by this same path.
			                File to = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Musicalizer/" + fileName);			                
			                from.renameTo(to);
  			                final EditText editName = (EditText)findViewById(R.id.editName);
  			    
  			                thisActivity.runOnUiThread(new Runnable() {									
								public void run() {
									editName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								}
							});
							// Both branches below replace an empty title with "Musicalizer".
							final String titulo = editName.getText().toString();
			                if (isPrivado){
			                	Analytics.performCall(Analytics.RK_ANALYTICS_LOCAL_RECORDING + "?songid=" + kSong.strSongID, thisActivity);			                	 
			                	thisActivity.runOnUiThread(new Runnable() {									
									public void run() {
										LocalRecordings lr = new LocalRecordings(thisActivity);
										String title = titulo;
										if (title.equals("")){
											title = "Musicalizer";
										}
										// The entry stores the moved file's path together with the
										// title, artist and the global voice size.
										lr.saveLocalRecording(kSong.strSongID, title, kSong.strSongArtist,
												        1,  Environment.getExternalStorageDirectory().getAbsolutePath() + "/Musicalizer/" + fileName, common.g_SizeVoice.intValue());
										Intent myIntent = new Intent(thisActivity, MyMusicActivity.class);
										startActivityForResult(myIntent, 0);	
										// Removes the intermediate files. output2.mp4 is not in
										// deleteTemps' list because it has already been renamed
										// away.
										deleteTemps();
										try{
											// Also closes the listen screen that is kept in a
											// global, so it leaves the back stack; any exception
											// while finishing it is ignored.
											if (common.myListenActivity!=null){
												common.myListenActivity.finish();
												common.myListenActivity = null;
											}
										}catch(Exception ex){}
										finish();
									}
								});
			                }else{
			                	// Declared final so the UI-thread runnable below can read the
			                	// upload result.
			                	final boolean bRet ;
			                	
			                	Analytics.performCall(Analytics.RK_ANALYTICS_UPLOAD_RECORDING + "?songid=" + kSong.strSongID, thisActivity);
			                	String title = titulo;
								if (title.equals("")){
									title = "Musicalizer";
								}
			                	// Blocks this worker thread until the server answers or the
			                	// request fails.
			                	bRet = UploadToServer(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Musicalizer/" + fileName, title, kSong.strSongID);
			                	thisActivity.runOnUiThread(new Runnable() {									
									public void run() {
										// On failure only an alert is shown; the activity stays
										// open and the moved MP4 and the temp files are kept.
										if (!bRet){
											Alerter.ShowAlert(thisActivity, R.string.youupload, R.string.youuploadfailed);
										}else{
											Intent myIntent = new Intent(thisActivity, MyMusicActivity.class);
											startActivityForResult(myIntent, 0);	
											deleteTemps();
											try{
												if (common.myListenActivity!=null){
													common.myListenActivity.finish();
													common.myListenActivity = null;
												}
											}catch(Exception ex){}
											finish();										
										}
									}
								});		          	                
			                }
			                // Clearing the flag stops updateView from reposting after its next
			                // tick.
			                isProcesing = false;
			                if (pd!=null){
			                	pd.dismiss();
			                }
              				// Stores elapsed ms / 20 as the next tick delay. For example, a 40,000
              				// ms save gives 2000 ms per tick, and at 5 per tick the bar reaches
              				// 100 after 20 ticks, which is 40 s, matching that run.
              				prefs.edit().putInt("TimeSeekSave", (int)((System.currentTimeMillis() - timeStart) / 20)).commit();
	          			}
	          		});
	  			thread.start();
            	}
            }
          });         
        
        //Set Private Listener        
        final TextView lblPrivate = (TextView)findViewById(R.id.lblPrivate); 
        lblPrivate.setTypeface(common.g_typeFace);
        EditText editName = (EditText)findViewById(R.id.editName);      
        editName.setTypeface(common.g_typeFace);
        TextView lblCover = (TextView)findViewById(R.id.lblCover);
        lblCover.setTypeface(common.g_typeFace);
        
        // Single-line field with a Done key, so Enter closes the keyboard instead of adding a
        // newline.
        editName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editName.setSingleLine();
        
        final ImageView chkPrivado = (ImageView)findViewById(R.id.chkPrivado);
        // The image and the label share the same toggle logic: check_con shows private and
        // check_sin shows public.
        chkPrivado.setOnClickListener(new View.OnClickListener() {           

            public void onClick(View v) {  
            	if (isPrivado){
            		isPrivado = false;
            		chkPrivado.setImageResource(R.drawable.check_sin);
            	}else{
            		isPrivado = true;
            		chkPrivado.setImageResource(R.drawable.check_con);
            	}
            }
        });
        
        lblPrivate.setOnClickListener(new View.OnClickListener() {           

            public void onClick(View v) {  
            	if (isPrivado){
            		isPrivado = false;
            		chkPrivado.setImageResource(R.drawable.check_sin);
            	}else{
            		isPrivado = true;
            		chkPrivado.setImageResource(R.drawable.check_con);
            	}
            }
        });
        
    	//PREFS
    	prefs = new ObscuredSharedPreferences(thisActivity, thisActivity.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
    	timeSeek = prefs.getInt("TimeSeekSave", 100);    	
    }       
          
  /**
   * Progress ticker. It sets the dialog progress first and then reposts only while processing, so
   * after the flag clears it runs one more update and then stops.
   */
  Runnable updateView = new Runnable() {   	  
  	    public void run() {  	    		    		  	    	  	    		    		    	
  	    		  pd.setProgress(progreso = progreso + 5);
  	    		  if (isProcesing){
  	    			  viewHandler.postDelayed(updateView, timeSeek);
  	    		  }  	    	  
  	    }  	  	    
  };  
		
  @Override 
  protected void onPause(){
	  super.onPause();
	  // Dismissing the dialogs when the activity pauses keeps their windows from outliving it; the
	  // worker thread itself keeps running.
	  if (pd!=null){
		  pd.dismiss();
	  }
	  if (dialog!=null){
		  dialog.dismiss();
	  }
  }
  
  @Override
  public void onBackPressed() {
      super.onBackPressed();
      // Replaces the default exit animation with a fade.
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);      
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
      super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
      Bundle extras = null;
      
      // Cropping is used only if some installed activity handles the crop action; doCrop repeats
      // the same query.
      boolean cancrop = true;
      //Crop intent
      Intent intent = new Intent("com.android.camera.action.CROP");  
      intent.setType("image/*");  
      List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );  
      int size = list.size();
      if (size == 0) {  
    	 cancrop = false; 
      }
      
      switch(requestCode) { 
      case SELECT_PHOTO:
          if(resultCode == RESULT_OK){  	  
        	  Uri selectedImage = null;              
        	  try{
        		  	// With EXTRA_OUTPUT the camera may return no intent or no data; the exception
        		  	// is swallowed and the null URI falls through to image.jpg below.
        		  	selectedImage = imageReturnedIntent.getData();
        	  }catch(Exception e){              		  
        	  }                    
  
              if (selectedImage==null){
      	    	selectedImage = Uri.fromFile(new File(common.g_dirFiles + "image.jpg"));    	    	
              }
              if (cancrop){
                
          		try {
          					
	          		InputStream imageStream1 = getContentResolver().openInputStream(selectedImage);
	          		BitmapFactory.Options options = new BitmapFactory.Options();
	          		// The first pass reads only the image bounds to pick a power-of-two sample
	          		// size for about 400 px. The stream is closed and reopened because that decode
	          		// has consumed it.
	          		options.inSampleSize = calculateInSampleSize(getWidthImage(imageStream1), 400);
	                options.inJustDecodeBounds = false;                  
	                imageStream1.close();
                
		            imageStream1 = getContentResolver().openInputStream(selectedImage);
		            Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream1, null, options);		                				
		            imageStream1.close();
		            
		            // The orientation is adjusted by MyFunctions.rotateBitmap, which is given the
		            // camera file path. The result is re-encoded at JPEG quality 80 into
		            // image2.jpg, the file that doCrop hands to the crop activity.
		            yourSelectedImage = MyFunctions.rotateBitmap(yourSelectedImage, common.g_dirFiles + "image.jpg");
		            
		            FileOutputStream bmpFile = new FileOutputStream(common.g_dirFiles + "image2.jpg");
		            yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 80, bmpFile);
		            bmpFile.close();
		            
          		} catch (Exception e) {
                	e.printStackTrace();
          		}
          		
            	  // Runs even when the decode above failed, in which case the crop activity is
            	  // given whatever image2.jpg holds, if anything.
            	  doCrop(Uri.fromFile(new File(common.g_dirFiles + "image2.jpg")));
            	  
              }else{
            	  
		          
		          try {
			            InputStream imageStream = getContentResolver().openInputStream(selectedImage);
			            BitmapFactory.Options options = new BitmapFactory.Options();
			            // Without a crop activity the picture is downsampled by a fixed factor and
			            // shown directly on the cover button.
			            options.inSampleSize = 7; 		                    
			            Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream, null, options);
			            imageStream.close();
			            ImageView btnPhoto = (ImageView)findViewById(R.id.buttonCover);
			            btnPhoto.setImageBitmap(yourSelectedImage);
		          } catch (Exception e) {
		        	  e.printStackTrace();
		          }  
              }
          }
          break;
      case CROP_FROM_CAMERA: 
    	  if (resultCode == RESULT_OK){
    		  
	    	  //Crop Listener
    		  extras = imageReturnedIntent.getExtras();
    		  if(extras != null) {
    			  // The crop activity returns the picture inline under "data" because doCrop sets
    			  // return-data; this bitmap becomes the video's cover.
    			  Bitmap photo = extras.getParcelable("data");
    			  ImageView btnPhoto = (ImageView)findViewById(R.id.buttonCover);
		          btnPhoto.setImageBitmap(photo);		          
		          
		          // Both temporary images are removed only after a successful crop.
		          new File(common.g_dirFiles + "image.jpg").delete();
		          new File(common.g_dirFiles + "image2.jpg").delete();
    		  }
    	  }	  
    	  break;  
      }
  }
  
  /**
   * Sends the image to the first activity that handles the crop action, named explicitly, asking
   * for a 200×200 square returned inline. If none exists, it shows a toast and returns without
   * starting anything.
   */
  private void doCrop(Uri mImageCaptureUri){
	  Intent intent = new Intent("com.android.camera.action.CROP");
	  intent.setType("image/*");
	  List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );
	  int size = list.size();
	  if (size == 0) {
	      Toast.makeText(this, getString(R.string.cantcrop), Toast.LENGTH_SHORT).show();
	      return;
	  } else {
		  	intent.setData(mImageCaptureUri);
	          intent.putExtra("outputX", 200);
	          intent.putExtra("outputY", 200);
	          intent.putExtra("aspectX", 1);
	          intent.putExtra("aspectY", 1);
	          intent.putExtra("scale", true);
	          intent.putExtra("return-data", true);	          
	          Intent i       = new Intent(intent);
              ResolveInfo   res     	= list.get(0);
              // An explicit component means the chooser is skipped and list entry 0 is used.
              i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
              startActivityForResult(i, CROP_FROM_CAMERA);	          
	  }	  
  }

	  //Create MP4
	  private void convertMP4(){	    
		try {
			
			// Pipeline order matters: the AAC file and the still video must both exist before
			// MovieCreator and AACTrackImpl read them back for muxing.
			String fileOutput = common.g_dirFiles + "/output.aac";
	        generaFinalFile(common.g_dirFiles + "/output.wav", fileOutput);
	        
	        File file = new File(common.g_dirFiles + "/output.mp4");	        
	        SequenceEncoder encoder = new SequenceEncoder(file);		
				
		        ImageView btnPhoto = (ImageView)findViewById(R.id.buttonCover);		        		        
		        // The drawing cache captures the cover button as currently shown, whether that is
		        // the default image, the picked photo or the cropped one.
		        btnPhoto.buildDrawingCache();
		        
		        Bitmap bitmap = btnPhoto.getDrawingCache();
		        
				bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);		
				Bitmap bitmap2 = BitmapFactory.decodeResource(thisActivity.getResources(), R.drawable.ic_musicalizer_icon);
				
	            Canvas canvas = new Canvas(bitmap);
	            // The app icon is drawn scaled into the 40×40 square from (20,20) to (60,60), near
	            // the top-left of the 400×400 cover.
	            Rect rct = new Rect(20,20,60,60);
	            Rect rct2 = new Rect(0,0,bitmap2.getWidth(), bitmap2.getHeight());
	            canvas.drawBitmap(bitmap2, rct2, rct, null);
	
	            Picture pic = fromBitmap(bitmap);
	            
				// Ten identical frames of the same picture give the video track its content.
				for (int i=1; i <= 10; i++){
					encoder.encodeNativeFrame(pic); //FRAME
				}
		    
			encoder.finish();				
			
			RandomAccessFile fc = new RandomAccessFile(common.g_dirFiles + "/output.mp4", "rw");
			RandomAccessFile randomAccessWriter = new RandomAccessFile(common.g_dirFiles + "/output.aac", "r");
			randomAccessWriter.seek(0);
			
			// The AAC file is read through a stream over its channel so that it can be parsed into
			// a track.
			AACTrackImpl aacTrack = new AACTrackImpl(java.nio.channels.Channels.newInputStream(randomAccessWriter.getChannel()));
			
			Movie video = MovieCreator.build(fc.getChannel());
			List<Track> videoTracks = video.getTracks();
	        // The movie's track list is emptied so that only the tracks chosen below are written.
	        video.setTracks(new LinkedList<Track>());
	        Iterator<Track> iter = videoTracks.iterator();		        
	        
	        // Keep every non-sound track, then add the encoded AAC track
	        while(iter.hasNext()){
				Track tempTrack = iter.next();
				// Tracks whose handler starts with "soun" are audio tracks; dropping them leaves
				// only the new AAC as sound. Each kept track is wrapped in AppendTrack.
				if (!tempTrack.getHandler().startsWith("soun")) {
					video.addTrack(new AppendTrack(tempTrack));
				}
			}
	        
	        video.addTrack(aacTrack);
						
			// Builds the combined container in memory; getBox then streams it into output2.mp4.
			IsoFile out = new DefaultMp4Builder().build(video);
			
			FileOutputStream fos = new FileOutputStream(common.g_dirFiles + "/output2.mp4");
			out.getBox(fos.getChannel());
		    fos.close();
		    fc.close();
		    randomAccessWriter.close();
		   
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Allocates an RGB picture of the bitmap's size and fills it with the overload below.
	 */
	public Picture fromBitmap(Bitmap src) {
		Picture dst = Picture.create(src.getWidth(), src.getHeight(), ColorSpace.RGB);
		fromBitmap(src, dst);
		return dst;
	}

	/**
	 * Unpacks each ARGB int into three ints in plane 0, interleaved R,G,B, and drops alpha. For
	 * example, 0xFF336699 becomes 0x33, 0x66, 0x99. The destination must hold at least width ×
	 * height × 3 values.
	 */
	public void fromBitmap(Bitmap src, Picture dst) {
		int[] dstData = dst.getPlaneData(0);
		int[] packed = new int[src.getWidth() * src.getHeight()];
		
		src.getPixels(packed, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		
		for (int i = 0, srcOff = 0, dstOff = 0; i < src.getHeight(); i++) {
			for (int j = 0; j < src.getWidth(); j++, srcOff++, dstOff += 3) {
				int rgb = packed[srcOff];
				dstData[dstOff] = (rgb >> 16) & 0xff;
				dstData[dstOff + 1] = (rgb >> 8) & 0xff;
				dstData[dstOff + 2] = rgb & 0xff;
			}
		}
	}
	
  /**
   * Linear search of the global song list by id; returns the first match, or null when there is no
   * match or the search throws.
   */
  public KaraokeSong findSong(String strSongID){
  	try{
  		for (int f=0; f<common.dataSongs.size(); f++){
  			if (common.dataSongs.elementAt(f).strSongID.equals(strSongID)){
  				return common.dataSongs.elementAt(f);
  			}
  		}
  	}catch(Exception ex){}
  	return null;
  }
  
  /**
   * Posts the file and its metadata as a multipart form: f file, t title in UTF-8, sc "android", s
   * song id, u user id. Any response containing "OK" in any letter case counts as success and
   * records the upload time in common.videoTimes under the file path. A protocol or IO error
   * returns false.
   */
  public boolean UploadToServer(String strFilename, String strTitle, String strSongId){
	  	  
	  HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost("http://www.upload-server.example/api/up_from_musicalizer.php");
      boolean bRet = false;
      
      try {
          
           MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
           Charset chars = Charset.forName("UTF-8");
           entity.addPart("f", new FileBody(new File(strFilename)));
           entity.addPart("t", new StringBody(strTitle,chars));
           entity.addPart("sc", new StringBody("android"));
           entity.addPart("s", new StringBody(strSongId));
           entity.addPart("u", new StringBody(common.g_strUserID));
           
           httppost.setEntity(entity);
           HttpResponse response = httpclient.execute(httppost);              
           HttpEntity httpentity = response.getEntity();
           InputStream is = httpentity.getContent();
           String strResponse = Converters.convertStreamToString(is);
           if (strResponse.toUpperCase().contains("OK")){
        	   common.videoTimes.put(strFilename, String.valueOf(System.currentTimeMillis()));
        	   bRet = true;
           }else{
        	   bRet = false;
           }  	        	  
      } catch (ClientProtocolException e) {
      } catch (IOException e) {
      }
      return bRet;
  }
  
  /**
   * Deletes the intermediates left in g_dirFiles after a successful save; File.delete simply
   * returns false for files that are absent.
   */
  public void deleteTemps(){
	      File df = new File(common.g_dirFiles + "/output.mp4");
	      df.delete();
	      
	      df = new File(common.g_dirFiles + "/output.wav");
	      df.delete();
	      
	      df = new File(common.g_dirFiles + "/output.aac");
	      df.delete();
	      
	      df = new File(common.g_dirFiles + "/voz.wav");
		  df.delete();     
		  
		  df = new File(common.g_dirFiles + "/voz2.wav");
		  df.delete();
  }
  
  /**
   * Encodes 16-bit mono PCM at 44100 Hz to AAC at 128000 bit/s, written to outFileName. The first
   * 68 bytes of the input are skipped as header before encoding. Open or read failures are
   * printed, and encoding stops there.
   */
  private void generaFinalFile(String inFilename, String outFileName){
		
		FileInputStream in = null;
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = RECORDER_SAMPLERATE;
		
		byte[] data = new byte[131072]; 
		
		try {
			AACEncoder encoder = new AACEncoder();
			encoder.init(128000, 1, RECORDER_SAMPLERATE, 16, outFileName);					
			
			in = new FileInputStream(inFilename);
		    totalAudioLen = in.getChannel().size();
		    totalDataLen = totalAudioLen + 36;
		    
		    // Skip the WAV header
		    in.read(data,0,68);
		    int read;
			while((read = in.read(data))!=-1){
				// Reads in 128 KiB chunks, and a short final chunk is copied so the encoder gets
				// only the bytes read. For example, 200,000 data bytes give one full 131,072-byte
				// chunk, then a 68,928-byte copy.
				encoder.encode(read == data.length ? data : Arrays.copyOf(data, read));
			}		
			encoder.uninit();
		    in.close();
					
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}			  		
	}
  
  /**
   * Returns a power-of-two sample size, doubled while half the width divided by it is still above
   * reqWidth. For width 3000 and reqWidth 400: 1500/1, then 1500/2 = 750, both above 400; 1500/4 =
   * 375 stops, giving 4 and a 750 px decode. A width at or below reqWidth, including -1 from a
   * failed bounds read, gives 1.
   */
  static int calculateInSampleSize(
			int width, int reqWidth){
            int inSampleSize = 1;      
            if (width > reqWidth){
                final int widthRatio = width / 2;               
                // Double the sample size while half the width, scaled down, still exceeds the requested width
                while ((widthRatio / inSampleSize) > reqWidth){
                        inSampleSize *= 2;
                }
            }
            return inSampleSize;
    }
  
  @Override
  protected void onStart() {
           super.onStart();
           // The analytics session is opened in onStart and closed in onStop, so each visible
           // period of the activity is one session.
           FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
  }
           
  @Override
  public void onStop() {
           super.onStop();
           FlurryAgent.onEndSession(this);
  }
  
  /**
   * Decodes only the header via inJustDecodeBounds and allocates no pixels; outWidth is -1 when
   * the image cannot be decoded. The stream is consumed, so callers must reopen it.
   */
  private int getWidthImage(InputStream imageStream1){
	  BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;      
      BitmapFactory.decodeStream(imageStream1, null, options);
      return options.outWidth;
  }
}
