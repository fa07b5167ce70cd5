package com.evvilix.fingerprinthome;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device admin receiver. Enabling it needs no further setup here.
 */
public class DevAdminRec extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
	}
}
