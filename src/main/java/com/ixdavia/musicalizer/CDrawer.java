/*
 * Draws the recording screen: a large circular hold-to-record button with instruction texts, the
 * current song title below it and, while recording, two rotating copies of an image behind the
 * button plus an elapsed-seconds counter. Drawing happens in onDraw through the normal view
 * invalidation path, so the SurfaceHolder callbacks are left empty. Callers in the package set
 * mIsRecording, call Restart to start a take and push audio bytes through setBuffer. Every frame
 * repaints the whole background, then reconfigures the one shared line Paint before each draw.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdavia.common.common;

public class CDrawer extends SurfaceView
		implements SurfaceHolder.Callback {
	
	private int m_iScaler = 3;
	/**
	 * Set directly by callers in the package; switches between the recording and idle appearances
	 * and scales the button by percentPulse.
	 */
	boolean mIsRecording;
	/**
	 * 0 enables the rotating images; it starts at 1, and Restart sets it to 0.
	 */
	int iTypeEffect=1;
	/**
	 * Timestamp of the last Restart, from which the seconds counter is measured.
	 */
	long iMillis=0;
	
	Bitmap bm1;
	Bitmap bm2;
	
	/**
	 * Alpha for the button circles: 80 while recording, 255 otherwise.
	 */
	int alpha=255;
	float pulsoMax=100;
	/**
	 * Rotation angles in degrees of the large and the small image; advanced by 12 and 6 each
	 * recording frame, so the small one turns at half speed.
	 */
	float pulso=0;
	float pulso2=0;
	int pulsodir=0;
	/**
	 * Text size for the song title line, taken in pixels from a dimension resource.
	 */
	float pxLetter;
	/**
	 * Scale applied to the button circles and their texts while recording, shrinking them by 7%.
	 */
	float percentPulse     = 0.93f;
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Handles creation of our surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * We don't need to handle surface destruction here, but since we implement the SurfaceHolder.Callback
	 * interface we're required to implement this method.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private SurfaceHolder mHolder;
	private Context mContext;
	private Paint mLinePaint;
	private Paint mBackPaint;
	
	private byte[] mBuffer;
	
	private Boolean isCreated = false;
	
	public CDrawer( Context context, AttributeSet attrs ) {
		super( context, attrs );

		System.out.println("CDrawer()");
		
		this.mHolder = getHolder();
		this.mContext = context;
		this.mHolder.addCallback(this);
		
		this.mLinePaint = new Paint();
		this.mLinePaint.setAntiAlias(true);
		this.mLinePaint.setARGB(255, 255, 0, 0);
		
		this.mLinePaint = new Paint();
		this.mLinePaint.setAntiAlias(true);
		this.mLinePaint.setARGB(255, 255, 255, 255);
		
		this.mBackPaint = new Paint();
		this.mBackPaint.setAntiAlias(true);
		this.mBackPaint.setARGB(255, 215, 239, 246);
			
		// Initial buffer until setBuffer replaces it; this view's onDraw reads only its length.
		this.mBuffer = new byte[2048];
		
		Resources r = this.getResources();
		pxLetter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.textyour), r.getDisplayMetrics());
		
		// SurfaceView skips onDraw by default; clearing this flag lets invalidation run onDraw.
		this.setWillNotDraw(false);
		this.setFocusable(true);
	}
	
	/**
	 * Call when a take starts: resets the seconds counter to zero, turns on the rotating images
	 * and restores full alpha.
	 */
	public void Restart(){
			this.iMillis  = System.currentTimeMillis();
			this.iTypeEffect = 0;
			this.alpha=255;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The bitmaps are built on the first draw, when getWidth is known. Both come from the same
		// drawable; the first is 0.95 of the width square and the second half that, e.g. width
		// 1080 gives 1026 and 513 pixels.
		if(bm1==null){
			bm1 = BitmapFactory.decodeResource(getResources(),  R.drawable.rot1);
			bm2 = BitmapFactory.decodeResource(getResources(),  R.drawable.rot1);
			
			int radius = (int)((getWidth() * 1.9) / 2);
			bm1 = Bitmap.createScaledBitmap(bm1, radius, radius, true);
			bm2 = Bitmap.createScaledBitmap(bm2, radius/2, radius/2, true);
		}
		
		canvas.drawPaint(this.mBackPaint);
		this.mLinePaint.setTypeface(common.g_typeFace);
		
		
		final int height = getHeight();
        
        final int BuffIndex = (this.mBuffer.length / 2 - canvas.getWidth()) / 2;
        final int width = canvas.getWidth();
        final int CenterWidth = width / 2;
        final int StartBaseY = height / m_iScaler;
		
		int iRadiusCircle = width/4;
        // The button centre sits at height / 2.2 rather than the middle, e.g. 800 for height 1760;
        // the rotating images share this centre.
        float alturaCirculo = (float) (height / 2.2);
        
        
        if(mIsRecording){
	        if(this.iTypeEffect==0){
	        	Matrix matrix = new Matrix();
	            // Rotate about the bitmap's own centre, then move that centre onto the button
	            // centre.
	            matrix.setRotate(pulso, bm1.getWidth()/2, bm1.getHeight()/2);
	            matrix.postTranslate(width / 2 - bm1.getWidth()/2,alturaCirculo - bm1.getHeight()/2);
	        	canvas.drawBitmap(bm1, matrix, null);
	        	
	        	Matrix matrix1 = new Matrix();
	            matrix1.setRotate(pulso2, bm2.getWidth()/2, bm2.getHeight()/2);
	            matrix1.postTranslate(width / 2 - bm2.getWidth()/2,alturaCirculo - bm2.getHeight()/2);
	        	canvas.drawBitmap(bm2, matrix1, null);
	        	
	        	
	        	pulso+=12;
	        	pulso2+=6;
	        	
	            this.mLinePaint.setStyle(Style.FILL);
    			this.mLinePaint.setStrokeWidth(4.0f);
	        }
	        
	        long current_milis = System.currentTimeMillis();
			
			// Whole seconds since Restart, truncated by integer division: 4,500 ms shows 4.
			long seconds = ((current_milis - iMillis) / 1000);
			
			
			
	        this.mLinePaint.setARGB(255, 0, 167, 237);
			this.mLinePaint.setTextSize( (iRadiusCircle)/7 );
			canvas.drawText(seconds+" secs.", CenterWidth,  iRadiusCircle/2,  this.mLinePaint);
			// Makes the button circles drawn below translucent while recording.
			alpha=80;
        }else{
	            pulso=0;
	            alpha=255;
        }
           
        
        this.mLinePaint.setTextAlign(Align.CENTER);
        this.mLinePaint.setARGB(255, 102, 26, 174);
        
        this.mLinePaint.setTextSize( pxLetter );
        // The baseline sits below the button at height/2 + r + r/4 + r/6, with r = width/4; for
        // width 1080 that is height/2 + 270 + 67 + 45.
        canvas.drawText( mContext.getString(R.string.defaultsong)+" \""+common.g_strTitleSong+"\"", width / 2 ,  ((height/2) +  iRadiusCircle +  iRadiusCircle/4   + iRadiusCircle/6) ,  this.mLinePaint);
        
        float multPulse=1;
        
        if(mIsRecording){
        	multPulse=this.percentPulse;
        }
        
        // sombra
        this.mLinePaint.setARGB(alpha, 156, 220, 241);
        canvas.drawCircle(width / 2, (float) ((alturaCirculo) + (iRadiusCircle*1.1) / 20), iRadiusCircle*multPulse , this.mLinePaint);
        
        // circulo blanco principal
        this.mLinePaint.setARGB(alpha, 255, 255, 255);
        // Radii shrink in order, so each circle covers the centre of the one before: with r = 270
        // the white disc is 297, the red ring's outer edge 270 and the inner white disc 243,
        // leaving a 27-pixel ring before the percentPulse scale.
        canvas.drawCircle(width / 2, alturaCirculo, (float) (iRadiusCircle * 1.1) *multPulse, this.mLinePaint);
        
        // circulo borde rojo
        this.mLinePaint.setARGB(alpha, 245, 4, 71);
        canvas.drawCircle(width / 2, alturaCirculo, (float) (iRadiusCircle * 1.1 - iRadiusCircle / 10) *multPulse, this.mLinePaint);
        
       // circulo blanco interior
        this.mLinePaint.setARGB(alpha, 255, 255, 255);
        canvas.drawCircle(width / 2, alturaCirculo, (float) (iRadiusCircle * 1.1 - iRadiusCircle / 5)*multPulse, this.mLinePaint);
        
       // el resto de textos
        
        this.mLinePaint.setARGB(alpha, 245, 4, 71);
        
		// Text sizes follow the button scale, so the labels shrink with it while recording.
		this.mLinePaint.setTextSize( (iRadiusCircle / 5)*multPulse );
		
		
	    canvas.drawText( mContext.getString(R.string.holdme),   width / 2 ,  alturaCirculo,  this.mLinePaint);
							
		
		this.mLinePaint.setTextSize( (iRadiusCircle / 9)*multPulse );
		canvas.drawText( mContext.getString(R.string.recordyourvoice),  width / 2 ,  (alturaCirculo + (iRadiusCircle / 5)) ,  this.mLinePaint);
		
		
		// letra un poco mas grande
		
		this.mLinePaint.setTextSize( (iRadiusCircle / 7)*multPulse );
		canvas.drawText( mContext.getString(R.string.recordyourvoice2),  width / 2 ,  alturaCirculo,  this.mLinePaint);
    
	}
    
	/**
	 * Replaces the audio buffer used by the view.
	 */
	public void setBuffer(byte[] data)
	{
		// Locks on the current buffer object before replacing the reference; the next setBuffer
		// call locks on the new one.
		synchronized (this.mBuffer) {
			this.mBuffer = data;
		}
	}
}
