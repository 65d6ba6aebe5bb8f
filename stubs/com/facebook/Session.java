// Stand-in (stubs/): Facebook SDK session. Signs in only the account that a test or run hands
// it with setAccount; with none, the session does not open.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.List;

public class Session {
	private static JSONObject account;
	private static Session active;
	private final boolean opened;

	private Session(boolean opened) {
		this.opened = opened;
	}

	public static void setAccount(JSONObject user) {
		account = user;
	}

	static JSONObject getAccount() {
		return account;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		active = new Session(account != null);
		callback.call(active, active.opened ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED, null);
		return active;
	}

	public static Session getActiveSession() {
		return active;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
