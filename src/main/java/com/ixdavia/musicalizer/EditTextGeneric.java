/*
 * Provides a compound input field. It inflates a layout holding an EditText and an icon TextView.
 * An integer type attribute, read from the ButtonGeneric styleable, then picks the hint, input
 * type, icon glyph and, for one case, the background. getContent and setContent read and write the
 * EditText's text.
 */
package com.ixdavia.musicalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdavia.common.common;

public class EditTextGeneric extends RelativeLayout {
	
	private TextView icon;
	private RelativeLayout layout;
	private RelativeLayout layout2;
	
	private int type;
	
	private EditText title;
		
	public EditTextGeneric (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray ta = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.ButtonGeneric, 0, 0);
		// The TypedArray has to be recycled even if reading fails, which is why the read sits in a
		// finally block.
		try {
			// The default of 0 matches no case, so the field keeps the values from its layout.
			type = ta.getInt(R.styleable.ButtonGeneric_type, 0);
		} finally {
			ta.recycle();
		}
		 
		// The layout is attached to this view, so the findViewById lookups below only work after
		// this call.
		inflate(getContext(), R.layout.edittextgeneric, this);
				
		title = (EditText)findViewById(R.id.contenido);
		title.setTypeface(common.g_typeFaceMedium);
		
		layout = (RelativeLayout)findViewById(R.id.layout);
		
		icon = (TextView)findViewById(R.id.icon);
		icon.setTypeface(common.g_typeFaceIcon);
		
		layout2 = (RelativeLayout)findViewById(R.id.layout2);
		
		switch (type) {			
		case 1:
			title.setHint(context.getString(R.string.Email));
			title.setInputType(
					    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			// Icon letters are drawn with the icon typeface set above.
			icon.setText("n");
			break;
		case 2:
			title.setHint(context.getString(R.string.Username));
			title.setInputType(
					    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			icon.setText("s");
			break;
		case 3:
			title.setHint(context.getString(R.string.Password));
			// The transformation method masks what is shown, and the input type marks the field as
			// a password.
			title.setTransformationMethod(PasswordTransformationMethod.getInstance());			
			title.setInputType(
					    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			icon.setText("p");
			break;
		case 4:
			title.setHint(context.getString(R.string.Country));
			icon.setText("q");
			break;
		case 5:
			title.setHint(context.getString(R.string.City));
			icon.setText("s");
			break;
		case 6:
			title.setHint(context.getString(R.string.nameyoursong));
			icon.setText("s");
			// Type 6 hides the icon and gives the container a colour background instead.
			icon.setVisibility(View.GONE);
			layout.setBackgroundResource(R.color.blue1);
			break;
		}
		
		
				
	}
	
	public String getContent()
	{
		return title.getText().toString();
	}

	public void setContent( String s )
	{
		title.setText(s);
	}
	
}
