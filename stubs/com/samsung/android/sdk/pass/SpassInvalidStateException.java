// Stand-in for the Samsung Pass device SDK, which no registry serves: only what ProcessService calls.
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {

	private final int type;

	public SpassInvalidStateException(String message, int type) {
		super(message);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
