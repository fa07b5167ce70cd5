// Stand-in for the Samsung Pass device SDK, which no registry serves: only what ProcessService calls.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
