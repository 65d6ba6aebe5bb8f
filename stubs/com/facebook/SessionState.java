// Stand-in (stubs/): Facebook SDK session state.
package com.facebook;

public enum SessionState {
	OPENED, CLOSED_LOGIN_FAILED
}
