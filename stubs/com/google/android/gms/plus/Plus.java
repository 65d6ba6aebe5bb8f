// Stand-in (stubs/): Google+ API: the account name is the one handed to GoogleApiClient.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
	public static final Object API = new Object();
	public static final Object SCOPE_PLUS_LOGIN = new Object();
	public static final Account AccountApi = new Account();

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return GoogleApiClient.getAccount();
		}
	}

	public static class PlusOptions {
		public static class Builder {
			public Builder addActivityTypes(String... types) {
				return this;
			}

			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}
}
