/*
 * Draws the same kind of circular record button as a bubble visualiser. While recording, each
 * frame turns 16-bit samples from the buffer into expanding rings around the button and small
 * growing dots on three orbits, then shows the seconds since Restart. Each effect keeps fixed
 * slots whose current size and maximum persist between frames: a slot starts when idle, grows on
 * each visit and goes idle again once it reaches its maximum. Samples are read in sequence from a
 * start offset, two bytes per slot visited, wrapping to the start of the buffer. setBuffer swaps
 * the data that these reads use.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdavia.common.common;

public class CDrawerBurb extends SurfaceView
		implements SurfaceHolder.Callback {
	

	private int m_iScaler = 3;
	/**
	 * Set by callers in the package; the seconds counter is drawn only while it is true, and the
	 * rings and dots also need iTypeEffect to be 0.
	 */
	boolean mIsRecording;
	/**
	 * 0 enables the rings and dots; Restart sets it to 0.
	 */
	int iTypeEffect=1;
	
	/**
	 * Holds the timestamp of the last Restart, not a count of seconds.
	 */
	long iSeconds=0;
	int alpha=255;
	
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
	
	/**
	 * Current radius of each dot slot; 0 means idle, and it grows by 0.5 per visit.
	 */
	private float[] bCircles;
	/**
	 * Maximum radius a dot slot reaches before going idle, taken from a sample.
	 */
	private int[]   bMaxCircles;
	
	/**
	 * Current extra radius of each ring slot beyond the button's radius; 0 means idle.
	 */
	private int[]   bCircles2;
	/**
	 * Ring slot maximum: a scaled sample capped at 30 and multiplied by 4, so at most 120.
	 */
	private int[]   bMaxCircles2;
	
	private Boolean isCreated = false;
	
	public CDrawerBurb( Context context, AttributeSet attrs ) {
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
			
		this.mBuffer = new byte[2048];
		
		// onDraw uses slots 1 to 30.
		this.bCircles = new float[90];
		this.bMaxCircles = new int[90];
		
		this.bCircles2 = new int[90];
		this.bMaxCircles2 = new int[90];
		
		this.setWillNotDraw(false);
		this.setFocusable(true);
		
	}
	
	public void Restart(){
			
			// Clears the dot slots so a new take starts without leftover dots; the ring slots keep
			// their state.
			for(int f=0;f<90;f++){
				this.bCircles[f]=0;
				this.bMaxCircles[f]=0;
			}
			this.iSeconds  = System.currentTimeMillis();
			this.iTypeEffect = 0;
			this.alpha=255;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawPaint(this.mBackPaint);
		this.mLinePaint.setTypeface(common.g_typeFace);
		
		
		final int height = getHeight();
        
        
        // Start offset for sample reads, centred in the first half of the buffer, or 0 when the
        // view is wider: 2048 bytes and width 720 give (1024 - 720) / 2 = 152.
        final int BuffIndex = Math.max(0, (this.mBuffer.length / 2 - canvas.getWidth()) / 2);
        final int width = canvas.getWidth();
        final int CenterWidth = width / 2;
        // Samples are later divided by StartBaseY / 2, a sixth of the height: 250 for height 1500.
        final int StartBaseY = height / m_iScaler;
        int mBuffIndex = BuffIndex;
		
		int iRadiusCircle = width/4;

        int contador=0;
        

        
        if(mIsRecording){
	        if(this.iTypeEffect==0){
	        	 
		           
		            // Rings are outlines; the fill style is restored before the dots.
		            this.mLinePaint.setStyle(Style.STROKE);
		           
		            for(contador=1;contador<=30;contador++){	
		            	if(this.bCircles2[contador]==0){	
		            		// Joins two bytes little-endian into a signed 16-bit sample; masking
		            		// with 0xff stops each byte from being sign-extended.
		            		int bandSample = (mBuffer[mBuffIndex + 1] & 0xff) << 8;
	                        final short n = (short) (bandSample | (mBuffer[mBuffIndex] & 0xff));
	                        // E.g. sample 5000 at height 1500 gives 5000 / 250 = 20, so the
	                        // maximum is 80. A negative sample gives a negative maximum, so the
	                        // slot goes idle on its next visit.
	                        int StartBaseY2 = (n / (StartBaseY / 2));
	                        if (StartBaseY2 > 30) {	StartBaseY2 = 30;  }	
	                        this.bMaxCircles2[contador] = StartBaseY2 * 4;
	                        
	                        // Starts at 1 without drawing this frame; the slot reads no new sample
	                        // until it resets.
	                        this.bCircles2[contador]=1; // activo
	                        
		            	}else{
		            		// With maximum 80 the ring is drawn at 1, 9, … 73 beyond the button
		            		// radius over ten frames and resets once it reaches 81.
		            		if(this.bCircles2[contador] >= this.bMaxCircles2[contador]){	            			
		            			this.bCircles2[contador]=0; // desactivo
		                        this.bMaxCircles2[contador]=0;
		                        
		            		}else{
		            			
		            			
		            			if(this.bMaxCircles2[contador] < 70){
		            				this.mLinePaint.setARGB(alpha, 240, 155, 160);
		            			}else{
		            				this.mLinePaint.setARGB(alpha, 199, 145, 146);
		            			}
		            			
		            			// Integer division: a maximum of 80 gives a 13-pixel stroke.
		            			this.mLinePaint.setStrokeWidth(this.bMaxCircles2[contador]/6);
		            			
		            			canvas.drawCircle(CenterWidth, height/2, this.bCircles2[contador] + iRadiusCircle,  this.mLinePaint);
		            	        this.bCircles2[contador] += 8;
		            		}
		            		
		            	}
		            	 // The index advances for every slot visited, active or not, so each slot
		            	 // reads a different sample position; it wraps to 0 at the buffer end.
		            	 mBuffIndex += 2; 
		                 if (mBuffIndex >= this.mBuffer.length) {
		                     mBuffIndex = 0;
		                 }
		            }
	         
	        
	        this.mLinePaint.setStyle(Style.FILL);
			this.mLinePaint.setStrokeWidth(4.0f);
	        
	        
	        // circulos tras el boton
	        for(int f=1;f<=3;f++){
	        		        	
	            // The three orbit passes share the same 30 slots, so a slot can start in one pass
	            // and be drawn and grown in the next. Each slot advances up to three times per
	            // frame, and its dot appears on a different orbit in each pass.
	            for(contador=1;contador<=30;contador++){	
	            					
	            	if(this.bCircles[contador]==0){
	            		int bandSample = (mBuffer[mBuffIndex + 1] & 0xff) << 8;
                        final short n = (short) (bandSample | (mBuffer[mBuffIndex] & 0xff));
                        int StartBaseY2 = (n / (StartBaseY / 2));
                        // Dot size is capped at a tenth of the button radius, e.g. 27 for radius
                        // 270, which takes 54 growth steps of 0.5.
                        if (StartBaseY2 > iRadiusCircle/10) {	StartBaseY2 = iRadiusCircle/10;  }
                        
                        this.bMaxCircles[contador] = StartBaseY2; // contador para el máximo que creceran los circulos
	            		
	                    this.bCircles[contador]=1; // activo
	                    
	            		
	            	}else{
	            		if(this.bCircles[contador] >= this.bMaxCircles[contador]){
	            			this.bCircles[contador]=0; // desactivo
	                        this.bMaxCircles[contador]=0;
	                        
	            		}else{
	            				            			
	            			
	            			// The angle in radians is slot × orbit × 365 / height; the distance
	            			// from the centre is r - 20 + 60 × orbit, so orbits 1 to 3 lie at r +
	            			// 40, r + 100 and r + 160.
	            			int	Y = (int) (Math.cos( contador * f * 365.0 / height) * ( (iRadiusCircle-20) + f*60 )) + height/2; 
		            		int	X = (int) (Math.sin( contador * f * 365.0 / height) * ( (iRadiusCircle-20) + f*60 )) + CenterWidth; 
			            		
			            		
	            			
	            			// Orbit 2 uses yellow shades and the others blue-green shades; a
	            			// larger maximum picks a deeper shade.
	            			if(f==2){
	            				if(this.bMaxCircles[contador] < 9)
	                				this.mLinePaint.setARGB(alpha, 251, 231, 105);
	                			else if(this.bMaxCircles[contador] < 15)
	                				this.mLinePaint.setARGB(alpha, 255, 215, 0);
	                			else
	                				this.mLinePaint.setARGB(alpha, 235, 190, 44);
	            			}else{
	            				
	                			if(this.bMaxCircles[contador] < 9)
	                				this.mLinePaint.setARGB(alpha, 102, 205, 138);
	                			else if(this.bMaxCircles[contador] < 15)
	                				this.mLinePaint.setARGB(alpha, 53, 195, 239);
	                			else
	                				this.mLinePaint.setARGB(alpha, 2, 183, 240);
	            				
	            			}
	            			
	            			canvas.drawCircle(X,  Y, this.bCircles[contador],  this.mLinePaint);
	            	        this.bCircles[contador] += 0.5;
	            			
	            		}
	            	}
	            	
	            	
	            	 mBuffIndex += 2; 
	                 if (mBuffIndex >= this.mBuffer.length) { mBuffIndex = 0;}
	            }
	        	
	        }
	        }
	        

	        
	        
	        // dibujo los segundos
	        long current_milis = System.currentTimeMillis();
			
			// Whole seconds since Restart, truncated by integer division.
			long seconds = ((current_milis - iSeconds) / 1000);
			
			
			
	        this.mLinePaint.setARGB(alpha, 0, 167, 237);
			this.mLinePaint.setTextSize( (iRadiusCircle)/3 );
			canvas.drawText(seconds+" secs.", CenterWidth,  iRadiusCircle/2,  this.mLinePaint);
			
        }
           
        
        
       // shadow
        this.mLinePaint.setARGB(alpha, 156, 220, 241);
        // The button is centred on the view without scaling; each circle overlays the one before,
        // leaving a red ring of width r/10.
        canvas.drawCircle(width / 2, (height/2)+ iRadiusCircle/20, iRadiusCircle, this.mLinePaint);
       // circuli blanco principal
        this.mLinePaint.setARGB(alpha, 255, 255, 255);
        canvas.drawCircle(width / 2, (height/2), iRadiusCircle, this.mLinePaint);
       // circulo borde
        this.mLinePaint.setARGB(alpha, 245, 4, 71);
        canvas.drawCircle(width / 2, (height/2), iRadiusCircle - iRadiusCircle / 10, this.mLinePaint);
       // circulo interior
        this.mLinePaint.setARGB(alpha, 255, 255, 255);
        canvas.drawCircle(width / 2, (height/2), iRadiusCircle - iRadiusCircle / 5, this.mLinePaint);
        
       // el resto de textos
        
        this.mLinePaint.setARGB(alpha, 245, 4, 71);
        this.mLinePaint.setTextSize( (iRadiusCircle / 6) );
        this.mLinePaint.setTextAlign(Align.CENTER);
	    // The labels are fixed English strings, the first placed r/5 above the centre and the
	    // second on it.
	    canvas.drawText( "HOLD",   width / 2 ,  ((height/2) - iRadiusCircle/5 ),  this.mLinePaint);
							
	    canvas.drawText( "TO RECORD",   width / 2 ,  ((height/2) ),  this.mLinePaint);
	    
	}
    
    
    
	/**
	 * Replaces the audio buffer used by the view.
	 */
	public void setBuffer(byte[] data)
	{
		// Locks on the buffer being replaced, then points later reads at the new array.
		synchronized (this.mBuffer) {
			this.mBuffer = data;
		}
	}
}
