/*
 * Draws a recording screen: each onDraw fills the background, draws a stack of concentric circles
 * with prompt text, and writes the song title from common. While mIsRecording is true it also
 * shows whole seconds elapsed since Restart and draws the circles smaller and translucent. When
 * iTypeEffect is 0 it adds three pulsing rings. Restart sets both the timer and that effect, so it
 * is what turns the pulsing rings on. The surface callbacks do nothing, and drawing goes through
 * the normal View onDraw path. setBuffer only replaces the byte array.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdavia.common.common;

public class CDrawerSphere extends SurfaceView implements SurfaceHolder.Callback {
	private Boolean isCreated = false;
	
	private SurfaceHolder mHolder;
	private Paint mLinePaint;
	private Context mContext;
	
	boolean mIsRecording;	 
	private int m_iScaler = 3;
	
	/**
	 * Starts at 1, so the pulsing rings stay off until Restart sets this to 0.
	 */
	int iTypeEffect = 1;
	
	/**
	 * Start time in milliseconds for the elapsed-seconds label; it stays 0 until Restart sets it.
	 */
	long iMillis = 0; 
	
	
	private byte[] mBuffer;
	int alpha = 255;
	
	float pulsoMax = 100.0f;
	float pulso = 0;
	/**
	 * pulsodir 0 means pulso is growing and 1 means it is shrinking.
	 */
	int pulsodir = 0;
	
	/**
	 * While recording, the central circles and their text are scaled by this factor, which shrinks
	 * them to 93%.
	 */
	float percentPulse = 0.93f;
	
	private Paint mBackPaint;
	
	public CDrawerSphere(Context c, AttributeSet attrs) {
		super(c, attrs);
		System.out.println("CDrawer()");

		// register our interest in hearing about changes to our surface
		mHolder = getHolder();
		mContext = c;
		
		mHolder.addCallback(this);
		
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 255, 0, 0);

		
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 255, 255,255);
		
		
		mBackPaint = new Paint();
		mBackPaint.setAntiAlias(true);
		mBackPaint.setARGB(255, 215,239,246);

		mBuffer = new byte[2048];

		// A SurfaceView skips onDraw by default, so clearing this flag is what makes onDraw run.
		setWillNotDraw(false);
		setFocusable(true);
	}
	
	public void Restart()
	{
		// Restart makes the label count from zero, selects the pulse effect and restores full
		// opacity.
		iMillis = System.currentTimeMillis();
		iTypeEffect = 0;
		alpha = 255; 

	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPaint(mBackPaint);
		
		mLinePaint.setTypeface(common.g_typeFace);				
		final int h = getHeight();

		final int totalWidth = canvas.getWidth();
		
		int firstLine =  (mBuffer.length/2) - canvas.getWidth(); 
		firstLine /= 2; 
		
		final int x2 = canvas.getWidth();
		final int y2 = h / m_iScaler;
		
		// Every radius and text size comes from this value; for example, a width of 1080 gives
		// 270.
		int radio = x2/4;
		
		float alturaCirculo = (float)(h / 2.2);
		
		
		
		if (mIsRecording)
		{			
			if(iTypeEffect == 0){
				// pulso changes by 4 each frame and turns only after passing a limit, so it runs
				// 100 to 104 before falling and -4 before rising.
				if(pulsodir==0){
					pulso+=4;
					if(pulso>pulsoMax)
						pulsodir=1;
				} else {
					pulso-=4;
					if(pulso<0)
						pulsodir=0;
				}
				
				for(int contador =0; contador <3; contador++){
					
				
					if(contador==0){
						mLinePaint.setARGB(alpha, 198,234,246);
						// With radio 270 and pulso 50, the radii are 540*50/100 = 270, then
						// 540*60/100 - 135 = 189, then 540*70/100 - 324 = 54 for the stroked ring.
						canvas.drawCircle(x2/2, alturaCirculo, radio*2*pulso/pulsoMax, mLinePaint);
					} else if(contador==1) {
						mLinePaint.setARGB(alpha, 158,220,242);
						canvas.drawCircle(x2/2, alturaCirculo, (radio*2*(pulso+10)/pulsoMax)-radio/2.0f, mLinePaint);
					} else {
						mLinePaint.setStyle(Paint.Style.STROKE);
						mLinePaint.setStrokeWidth(6);
						mLinePaint.setARGB(alpha, 50,193,241);
						canvas.drawCircle(x2/2, alturaCirculo, (radio*2*(pulso+20)/pulsoMax)-radio*1.2f, mLinePaint);						
					}
					

				}			

				// The third ring left the shared paint in stroke mode, and the circles below must
				// be filled.
				mLinePaint.setStyle(Paint.Style.FILL);
				mLinePaint.setStrokeWidth(4);
			}
		
			long millis = System.currentTimeMillis();			
			millis-=iMillis;		
			// Integer division truncates, so 2999 ms shows as 2.
			millis/=1000;			
			mLinePaint.setARGB(255, 0, 167,237);			
			mLinePaint.setTextSize(radio/7);
			canvas.drawText(millis + " secs.", x2/2, radio/2, mLinePaint);
			
			// The circles below and the next frame's rings use this lower alpha; the else branch
			// restores 255 and resets pulso.
			alpha= 80;
		} else {
			pulso = 0;
			alpha= 255; 
			
		}
				
			
			mLinePaint.setTextAlign(Paint.Align.CENTER);
			mLinePaint.setARGB(255, 102,26,174);							
			mLinePaint.setTextSize(radio/6);
			canvas.drawText(mContext.getString(R.string.defaultsong) + " \"" + common.g_strTitleSong + "\"", x2/2, (h/2)+radio+radio/2, mLinePaint);
			
			float mult = 1.0f; 
			if(mIsRecording)
				mult=percentPulse;  
		
			
			mLinePaint.setARGB(alpha, 156,220,241);
			
			canvas.drawCircle(x2/2, (float)(alturaCirculo+radio*1.1/20), radio*mult, mLinePaint);
			mLinePaint.setARGB(alpha, 255,255,255);
			// The circles are drawn largest first in alternating colours. For radio 270 the radii
			// are 297 (white), 270 (red) and 243 (white), which leaves red and white rings.
			canvas.drawCircle(x2/2, alturaCirculo, (float)(radio*1.1)*mult, mLinePaint);
			
			mLinePaint.setARGB(alpha, 245,4,71);
			canvas.drawCircle(x2/2, alturaCirculo, (float)((radio*1.1)-(radio/10))*mult, mLinePaint);
			mLinePaint.setARGB(alpha, 255,255,255);
			canvas.drawCircle(x2/2, alturaCirculo,(float) ((radio*1.1)-(radio/5))*mult, mLinePaint);
			mLinePaint.setARGB(alpha, 245,4,71);
					
			// Text sizes are multiplied by mult, so the labels shrink along with the circles.
			mLinePaint.setTextSize((radio/5)*mult);
			canvas.drawText(mContext.getString(R.string.holdme), x2/2, alturaCirculo, mLinePaint);
			mLinePaint.setTextSize((radio/9)*mult);
			canvas.drawText(mContext.getString(R.string.recordyourvoice), x2/2, alturaCirculo+(radio/5), mLinePaint);
			mLinePaint.setTextSize((radio/7)*mult);
			canvas.drawText(mContext.getString(R.string.recordyourvoice2), x2/2, alturaCirculo, mLinePaint);
			

	}

	public void setBuffer(byte[] data) {
		// The lock is on the current array, so once it is replaced, later callers lock on the new
		// array.
		synchronized (mBuffer) {
			mBuffer = data;
		}
	}

}
