// Stand-in (stubs/): Google OAuth tokens. Gives a token only for the account handed to
// GoogleApiClient.setAccount; any other account must first grant access.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (accountName == null || !accountName.equals(GoogleApiClient.getAccount())) {
			throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.GRANT"));
		}
		return "token-" + accountName;
	}
}
