/*
 * Builds a coloured button from a layout resource, choosing its text, colours and icon glyph from
 * a single integer type attribute read from XML. The constructor picks one of two layouts, looks
 * up the shared child views, applies the per-type settings and then snapshots the two background
 * drawables. onTouchEvent later swaps between those snapshots to show a pressed state, but only
 * for buttons built from the primary layout. Callers can still change the public child views, or
 * the title through setContent, after construction.
 */
package com.ixdavia.musicalizer;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdavia.common.common;
import com.ixdavia.helpers.Functions;

public class ButtonGeneric extends RelativeLayout {
	/**
	 * True when the alternative layout was inflated; onTouchEvent skips the pressed-state swap for
	 * these buttons.
	 */
	private boolean secundary=false;
	
	/**
	 * Value of the type XML attribute, 0 when absent; no switch case matches 0 or any other
	 * unlisted value, so those buttons keep the layout's own text and colours.
	 */
	private int type;
	private RelativeLayout layout;
	private RelativeLayout layout2;
	public  TextView 	   title;
	/**
	 * Background of layout captured after the per-type setup; put back when the touch is released.
	 */
	private Drawable	   color1;
	/**
	 * Background of layout2 captured after setup; painted onto layout while a primary button is
	 * pressed.
	 */
	private Drawable	   color2;
	public TextView 	   icon;
	public TextView 	   close;
	public ImageView 	   imgavatar;
	
	private Functions MyFunctions = new Functions();
	
	public ButtonGeneric(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.getTheme()
				      .obtainStyledAttributes(attrs,R.styleable.ButtonGeneric,0,0);
		// The TypedArray must be recycled once the attribute is read, so recycle sits in finally
		// and runs even if reading fails.
		try {
			type = a.getInt(R.styleable.ButtonGeneric_type, 0);
		} finally {
			a.recycle();
		}
		
		// secondary buttons use the alternative layout
		if(type==8 || type==9 || type==16 || type==17 ||
		   type==19 || type==20|| type==21|| type==22 || type==23){
			inflate(getContext(), R.layout.buttongeneric2, this);
			secundary=true;
		}else{
			inflate(getContext(), R.layout.buttongeneric, this);
		}
		
		// Both layouts are expected to provide the same child ids, since these lookups run for
		// either choice.
		this.title = (TextView) findViewById(R.id.title);
		this.title.setTypeface(common.g_typeFace);
		layout = (RelativeLayout) findViewById(R.id.layout);
		
		this.icon = (TextView) findViewById(R.id.icon);
		// The icon view uses the icon typeface, so the one-letter strings set in the switch select
		// glyphs rather than readable text.
		this.icon.setTypeface(common.g_typeFaceIcon);
		
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		
		this.close = (TextView) findViewById(R.id.closeicon);
		this.close.setTypeface(common.g_typeFaceIcon);
		// Hidden by default; only some types make it visible below.
		this.close.setVisibility(View.INVISIBLE);
		this.imgavatar = (ImageView) findViewById(R.id.imgavatar);
		
		ImageView imgicon = (ImageView) findViewById(R.id.imgicon);
		// Type 23 replaces the glyph with a remote image whose file name is common.iSectionOrder.
		// The cast means the context must be an Activity for this type, or a ClassCastException is
		// thrown. The switch case for 23 then sets text and colours but leaves these visibilities
		// alone.
		if(type==23){
			this.icon.setVisibility(View.GONE);
			MyFunctions.loadImage("http://www.songstudio.example/api/image/musicalizer/"+common.iSectionOrder+".png",(Activity) context,imgicon);
			imgicon.setVisibility(View.VISIBLE);
			imgavatar.setVisibility(View.INVISIBLE);
		}
		
		// Each case sets the title from a string resource, the two background colours, and either
		// an icon glyph or a hidden icon. Types 8, 9, 16 and 17 hide layout2 and show the close
		// icon; types 19 to 23 and 26 use the same colour for both layouts.
		switch (type){
			case 1:
				this.title.setText(context.getString(R.string.ShowCase));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				this.icon.setText("t");
				break;
			case 2:
				this.title.setText(context.getString(R.string.MusicLibrary));
				this.layout.setBackgroundResource(R.color.purple1);
				this.layout2.setBackgroundResource(R.color.purple2);
				this.icon.setText("m");
				break;
			case 3:
				this.title.setText(context.getString(R.string.Saveandshare));
				this.layout.setBackgroundResource(R.color.yellow1);
				this.layout2.setBackgroundResource(R.color.yellow2);
				this.icon.setText("o");
				break;
			case 4:
				this.title.setText(context.getString(R.string.Continue));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				this.icon.setText("y");
				break;
			case 5:
				this.title.setText(context.getString(R.string.SignupwithFacebook));
				this.layout.setBackgroundResource(R.color.bluefb1);
				this.layout2.setBackgroundResource(R.color.bluefb2);
				this.icon.setText("5");
				break;
			case 6:
				this.title.setText(context.getString(R.string.SignupwithGoogle));
				this.layout.setBackgroundResource(R.color.redgoogle1);
				this.layout2.setBackgroundResource(R.color.redgoogle2);
				this.icon.setText("4");
				break;
			case 7:
				this.title.setText(context.getString(R.string.Login));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				// An empty string leaves the icon view visible but blank, unlike the types that
				// set it GONE.
				this.icon.setText("");
				break;
			case 8:
				this.title.setText(context.getString(R.string.ShowCase));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setVisibility(View.GONE);
				this.icon.setText("t");
				this.close.setVisibility(View.VISIBLE);
				break;
			case 9:
				this.title.setText(context.getString(R.string.MusicLibrary));
				this.layout.setBackgroundResource(R.color.purple1);
				this.layout2.setVisibility(View.GONE);
				this.close.setVisibility(View.VISIBLE);
				this.icon.setText("m");
				break;
			case 10:
				this.title.setText(context.getString(R.string.Signup));
				this.layout.setBackgroundResource(R.color.purple1);
				this.layout2.setBackgroundResource(R.color.purple2);
				this.icon.setText("");
				break;
			case 11:
				this.title.setText(context.getString(R.string.LoginwithFacebook));
				this.layout.setBackgroundResource(R.color.bluefb1);
				this.layout2.setBackgroundResource(R.color.bluefb2);
				this.icon.setText("5");
				break;
			case 12:
				this.title.setText(context.getString(R.string.LoginwithGoogle));
				this.layout.setBackgroundResource(R.color.redgoogle1);
				this.layout2.setBackgroundResource(R.color.redgoogle2);
				this.icon.setText("4");
				break;
			case 13:
				this.title.setText(context.getString(R.string.ok));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				this.icon.setText("y");
				break;
			case 14:
				this.title.setText(context.getString(R.string.yes));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				this.icon.setText("y");
				break;
			case 15:
				this.title.setText(context.getString(R.string.no));
				this.layout.setBackgroundResource(R.color.redalert2);
				this.layout2.setBackgroundResource(R.color.redalert3);
				this.icon.setText("g");
				break;
			case 16:
				this.title.setText(context.getString(R.string.Mysongs));
				this.layout.setBackgroundResource(R.color.yellow1);
				this.layout2.setVisibility(View.GONE);
				this.icon.setText("m");
				this.close.setVisibility(View.VISIBLE);
				break;
			case 17:
				// Copied once; a later change to common.g_strUsername is not shown unless
				// setContent is called.
				this.title.setText(common.g_strUsername);
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setVisibility(View.GONE);
				this.icon.setText("s");
				this.close.setVisibility(View.VISIBLE);
				break;	
			case 18:
				this.title.setText(context.getString(R.string.savechanges));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				this.icon.setVisibility(View.GONE);
				break;	
			case 19:
				this.title.setText(context.getString(R.string.serversongs));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue1);
				this.icon.setVisibility(View.GONE);
				break;
			case 20:
				this.title.setText(context.getString(R.string.aboutus));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue1);
				this.icon.setVisibility(View.GONE);
				this.close.setVisibility(View.VISIBLE);
				this.imgavatar.setVisibility(View.GONE);
				break;
			case 21:
				this.title.setText(context.getString(R.string.Otherapps));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue1);
				this.icon.setVisibility(View.GONE);
				this.close.setVisibility(View.VISIBLE);
				this.imgavatar.setVisibility(View.GONE);
				break;
			case 22:
				this.title.setText(context.getString(R.string.Help));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue1);
				this.icon.setVisibility(View.GONE);
				this.close.setVisibility(View.VISIBLE);
				this.imgavatar.setVisibility(View.GONE);
				break;	
			case 23:
				this.title.setText(context.getString(R.string.MusicLibrary));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue1);
				this.close.setVisibility(View.VISIBLE);
				break;
			case 24:
				this.title.setText(context.getString(R.string.rate3));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				this.icon.setText("y");
				break;	
			case 25:
				this.title.setText(context.getString(R.string.ok));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue3);
				this.icon.setText("y");
				break;
				
			case 26:
				this.title.setText(context.getString(R.string.terms));
				this.layout.setBackgroundResource(R.color.blue1);
				this.layout2.setBackgroundResource(R.color.blue1);
				this.icon.setVisibility(View.GONE);
				this.close.setVisibility(View.VISIBLE);
				break;
		}
		
		// The snapshot is taken after the switch so the pressed-state swap uses the per-type
		// colours; types that set no colour keep the layout's default drawables here.
		this.color1=this.layout.getBackground();
		this.color2=this.layout2.getBackground();
	}
	
	
	/**
	 * Overrides the title chosen from the type, for example to show text known only at run time.
	 */
	public void setContent(String value){
		this.title.setText(value);
	}
	
	
	
	/**
	 * For primary buttons, ACTION_DOWN paints layout with layout2's drawable and ACTION_UP
	 * restores the original; other actions, such as moves, leave the background as it is.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        final int eventaction = event.getAction();
        if(!secundary){
	        switch (eventaction) {
	            case MotionEvent.ACTION_DOWN:  // контакт с экраном
	            	this.layout.setBackgroundDrawable(this.color2);
	                break;
	            case MotionEvent.ACTION_UP:    // прекращение контакта с экраном
	            	this.layout.setBackgroundDrawable(this.color1);
	            	break;
	            default:
	        }
        }
        // Always delegates to RelativeLayout, so click and long-click handling still happen after
        // the colour swap.
        return super.onTouchEvent(event);
    }
}
