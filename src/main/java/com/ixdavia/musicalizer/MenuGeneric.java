/*
 * Menu row view whose title and icon are chosen by the integer "type" attribute, read through the
 * ButtonGeneric styleable. It inflates item_menu into itself and styles both texts with the global
 * typefaces at size 22, so those typefaces must be loaded before the layout is inflated. Type 0
 * shows no title and a 40-size icon. Types 1 to 7 each set a string resource title and a single
 * icon letter.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdavia.common.common;

public class MenuGeneric extends RelativeLayout{


	private TextView title;
	private TextView icon;	
	private int type;
	
	
	public MenuGeneric(Context context, AttributeSet attrs){
			super(context, attrs);
			
			// Recycled in finally so the TypedArray goes back to the pool even if reading throws.
			// A missing attribute defaults to 0, giving the title-less row.
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonGeneric, 0, 0);
			
			
			try {
				type = a.getInt(R.styleable.ButtonGeneric_type, 0);
			} finally {
				a.recycle();
			}
			
		inflate(getContext(), R.layout.item_menu, this);
    	title=(TextView)findViewById(R.id.title);
    	title.setTypeface(common.g_typeFace);
    	title.setTextSize(22);
    	icon=(TextView)findViewById(R.id.icon);
    	icon.setTypeface(common.g_typeFaceIcon); 
    	icon.setTextSize(22);
    	
    	// The letters are glyphs in the icon typeface. Any type outside 0 to 7 keeps whatever text
    	// item_menu already gives.
    	switch(type){
    	case 0:
    		title.setText("");
        	icon.setText("b");
        	icon.setTextSize(40);
    		break;
    	case 1:
    		title.setText(context.getString(R.string.Mysongs));
        	icon.setText("m"); 
    		break;
    	case 2:
    		title.setText(context.getString(R.string.ShowCase));
    		icon.setText("t"); 
    		break;
    	case 3:
    		title.setText(context.getString(R.string.Myprofile));
    		icon.setText("s"); 
    		break;
    	case 4:
    		title.setText(context.getString(R.string.Help));
        	icon.setText("w"); 
    		break;
    	case 5:
    		title.setText(context.getString(R.string.Otherapps));
        	icon.setText("u"); 
    		break;
    	case 6:
    		title.setText(context.getString(R.string.Credits));
        	icon.setText("v");
    		break;
    	case 7:
    		title.setText(context.getString(R.string.Logout));
        	icon.setText("g"); 
    		break;
    	}
    	
	}
	
	
}
