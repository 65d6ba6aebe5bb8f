package com.ixdavia.musicalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Recibe de C2DM el id de registro y los mensajes; MainActivity muestra el mensaje.
 */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences("MUSICALIZER.CFG", Context.MODE_PRIVATE));
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String strRegistrationId = intent.getStringExtra("registration_id");
			if (strRegistrationId != null) {
				prefs.edit().putString("c2dm_registrationId", strRegistrationId).commit();
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			String strMessage = intent.getStringExtra("message");
			if (strMessage != null) {
				prefs.edit().putString("c2dm_message", strMessage).putLong("c2dm_messageTime", System.currentTimeMillis()).commit();
			}
		}
	}
}
