// Stand-in (stubs/): Google Play in-app billing service. It answers unpaid: no buy intent and no
// purchases, unless a test's own call sets the purchases with setPurchases.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public interface IInAppBillingService {
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	abstract class Stub extends Binder implements IInAppBillingService {
		private static ArrayList<String> skus = new ArrayList<String>();
		private static ArrayList<String> purchaseData = new ArrayList<String>();
		private static ArrayList<String> signatures = new ArrayList<String>();

		public static void setPurchases(ArrayList<String> ownedSkus, ArrayList<String> data, ArrayList<String> dataSignatures) {
			skus = ownedSkus;
			purchaseData = data;
			signatures = dataSignatures;
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return new IInAppBillingService() {
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
					Bundle b = new Bundle();
					b.putInt("RESPONSE_CODE", 3);
					return b;
				}

				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					Bundle b = new Bundle();
					b.putInt("RESPONSE_CODE", 0);
					b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
					b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
					b.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
					return b;
				}
			};
		}
	}
}
