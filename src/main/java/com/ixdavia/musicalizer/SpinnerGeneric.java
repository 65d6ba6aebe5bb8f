/*
 * Compound view that inflates a spinner layout and fills the inner Spinner from a string array
 * picked by a custom type attribute: 1 loads the countries array and 2 the genres array, each with
 * its own glyph in the icon typeface. Callers then read or set the selection by text or by index
 * through thin wrappers over that Spinner, and selection by text goes through the stored adapter.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdavia.common.common;

public class SpinnerGeneric extends RelativeLayout
{
	private Spinner title;
	private RelativeLayout layout, layout2;
	private TextView icon;
	private int type;

	CountryAdapter adapter;
	
	public SpinnerGeneric(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The type value is read from the ButtonGeneric styleable, and the finally block recycles
		// the TypedArray even if reading it throws.
		TypedArray a = context.getTheme().obtainStyledAttributes( 
		    attrs, R.styleable.ButtonGeneric, 0, 0);

		try {
			type = a.getInt(R.styleable.ButtonGeneric_type, 0);
		} finally {
			a.recycle();
		}
		
        inflate( getContext(), R.layout.spinnergeneric, this );

		title = (Spinner) findViewById(R.id.contenido);
		layout= (RelativeLayout) findViewById(R.id.layout);
		icon = (TextView) findViewById(R.id.icon);	
		icon.setTypeface(common.g_typeFaceIcon);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		
		String[] strCategories;
        // Any type other than 1 or 2 matches no case, so no adapter is set and the adapter field
        // keeps its default null.
        switch(type) 
        {
        case 1:
        	
    		strCategories = getResources().getStringArray(R.array.countries_array);
    		adapter= new CountryAdapter(context, R.layout.spinner_item, strCategories);
    	    title.setAdapter(adapter);
    	    icon.setText("q");
        	break; 	
        case 2:
    		strCategories = getResources().getStringArray(R.array.genres_array);
    		adapter= new CountryAdapter(context, R.layout.spinner_item, strCategories);
    	    title.setAdapter(adapter);
    	    icon.setText("s");
        	break; 	
        }

	}

	public String getContent()
	{
		return title.getSelectedItem().toString();
	}

	public int getSelectedItemPosition()
	{
		return title.getSelectedItemPosition();
	}
	
	/**
	 * Finds the index of the given text through the adapter's getPosition and selects that index.
	 */
	public void setSelection(String content)
	{
		title.setSelection(adapter.getPosition(content));
	}
	
	public void setSelectionInteger(int content)
	{
		title.setSelection(content);
	}
}
