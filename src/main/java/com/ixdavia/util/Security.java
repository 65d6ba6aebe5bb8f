/*
 * Checks an in-app purchase by verifying a Base64 SHA1withRSA signature over the purchase data
 * with the app's Base64, X.509-encoded RSA public key; an empty input or any decoding, key or
 * signature error is logged and returns false.
 */
package com.ixdavia.util;

import android.text.TextUtils;
import android.util.Base64;

import com.ixdavia.helpers.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Comprueba la firma de una compra in-app con la clave publica de la app.
 */
public class Security {
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			Logger.e("IABUtil/Security", "Purchase verification failed: missing data.");
			return false;
		}
		try {
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of signedData exactly as received, so the
			// string must not be reformatted before this call.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.e("IABUtil/Security", "Signature verification failed.", e);
			return false;
		}
	}
}
