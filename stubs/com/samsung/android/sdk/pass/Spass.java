// Stand-in for the Samsung Pass device SDK, which no registry serves: only what ProcessService calls.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

	public void initialize(Context context) throws SsdkUnsupportedException {
	}

	public String getVersionName() {
		return "stand-in";
	}
}
