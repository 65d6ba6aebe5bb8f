/*
 * Builds and shows full-screen message dialogs from the alertok layout, and a rating prompt from
 * the like layout. Each builder inflates its layout, gives the text views the shared typeface held
 * in common, and wires a button to dismiss the dialog. It then shows the dialog and returns it, so
 * the caller only needs the reference to close it early. The message comes either from a string
 * resource id resolved through the context or from a plain string. The rating prompt also keeps a
 * launch counter, numExecNew, in obscured shared preferences, and its buttons overwrite it.
 */
package com.ixdavia.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdavia.common.common;
import com.ixdavia.musicalizer.ObscuredSharedPreferences;
import com.ixdavia.musicalizer.R;

public class Alerter {
	/**
	 * Resolves idText through the activity's resources into textAlert; the dialog is already
	 * visible when returned.
	 */
	public static Dialog ShowAlert (Activity act,int idTitle,int idText){

		final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.alertok);
	
		TextView textAlert = (TextView)dialog.findViewById(R.id.textAlert); 
		textAlert.setTypeface(common.g_typeFace);
		textAlert.setText(act.getString(idText));
				
		View buttonCancel = dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog; 
	}
	
/**
 * Same flow as the Activity version, but it accepts any Context and resolves the string through
 * it.
 */
public static Dialog ShowAlert (Context act,int idTitle,int idText){

		
		final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.alertok);
	
		TextView textAlert = (TextView)dialog.findViewById(R.id.textAlert); 
		textAlert.setTypeface(common.g_typeFace);
		textAlert.setText(act.getString(idText));
				
		View buttonCancel = dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog; 
	}

/**
 * Takes the message text directly instead of a resource id, for text built at run time.
 */
public static Dialog ShowAlert (Context act,String strTitle,String strText){

	
	final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	dialog.setContentView(R.layout.alertok);

	TextView textAlert = (TextView)dialog.findViewById(R.id.textAlert); 
	textAlert.setTypeface(common.g_typeFace);
	textAlert.setText(strText);
			
	View buttonCancel = dialog.findViewById(R.id.buttonCancel);
	buttonCancel.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View v) {
			dialog.dismiss();
		}
	});
	dialog.show();
	return dialog; 
}
	/**
	 * The button finishes the activity and then dismisses the dialog, so closing the alert also
	 * closes the screen that raised it; act is final because the listener captures it.
	 */
	public static Dialog ShowAlertAndFinish (final Activity act,int idTitle,int idText){
	
	
		final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.alertok);
	
		TextView textAlert = (TextView)dialog.findViewById(R.id.textAlert); 
		textAlert.setTypeface(common.g_typeFace);
		textAlert.setText(act.getString(idText));
				
		View buttonCancel = dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				act.finish();
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog; 
	}	

/**
 * Uses a light full-screen theme and inflates the like layout through the activity's inflater
 * rather than by resource id on the dialog.
 */
public static Dialog ShowAlertAndMarket (final Activity act) {
	
	final Dialog dialog =  new Dialog(act, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	LayoutInflater li = act.getLayoutInflater();
	View layout = li.inflate(R.layout.like, null);
	dialog.setContentView(layout);
	
	// Wraps the private MUSICALIZER.CFG preferences file; prefs is final so both click listeners
	// can write to it.
	final SharedPreferences prefs = new ObscuredSharedPreferences(act,
		    act.getSharedPreferences("MUSICALIZER.CFG", android.content.Context.MODE_PRIVATE));
	
	SharedPreferences.Editor editor = prefs.edit();
	// numExecNew is set to 0 every time the prompt opens, before the user chooses anything; commit
	// writes it synchronously.
	editor.putInt("numExecNew", 0);
    editor.commit();
    
    TextView textAlert1 = (TextView) layout.findViewById(R.id.textAlert1);
    textAlert1.setTypeface(common.g_typeFace);
    
    TextView textAlert2 = (TextView) layout.findViewById(R.id.textAlert2);
    textAlert2.setTypeface(common.g_typeFace);
    
    TextView btnClose = (TextView) layout.findViewById(R.id.closeicon);
    // The close control is a TextView drawn with the icon typeface, so its text is shown as a
    // glyph.
    btnClose.setTypeface(common.g_typeFaceIcon);
    btnClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	prefs.getInt("numExecNew", 0);
            dialog.dismiss();
        }
    });
    
    View buttonRate = layout.findViewById(R.id.buttonRate);
	buttonRate.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View v) {
			SharedPreferences.Editor editor = prefs.edit();
			// Overwrites the 0 stored when the prompt opened with 3, and commits before the store
			// is launched.
			editor.putInt("numExecNew", 3);
		    editor.commit();
			Intent goToMarket = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+act.getPackageName()));
					act.startActivityForResult(goToMarket, 0);
		    dialog.dismiss();
		}
	});
	dialog.show();
	return dialog;
}}
