package com.ixdavia.musicalizer;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.ixdavia.helpers.Logger;

import java.io.IOException;

/**
 * Pide el token con la app en primer plano: un error que el usuario puede resolver va a ShowcaseActivity.
 */
public class GetNameInForeground extends AbstractGetNameTask {

	public GetNameInForeground(ShowcaseActivity activity, String email, String scope, String idYoutube, String action) {
		super(activity, email, scope, idYoutube, action);
	}

	@Override
	protected String fetchToken() throws IOException {
		try {
			return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
		} catch (UserRecoverableAuthException e) {
			mActivity.handleException(e);
		} catch (GoogleAuthException e) {
			Logger.e("GetNameInForeground", mEmail, e);
		}
		return null;
	}
}
