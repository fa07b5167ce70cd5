/*
 * Checks that the manifest registers DevAdminRec as a device-admin receiver, and that a
 * DEVICE_ADMIN_ENABLED broadcast reaches it. A package manager query verifies the declared class
 * name, the BIND_DEVICE_ADMIN guard and the dev_admin policy metadata. The shadow application then
 * supplies the live receiver instance, the broadcast is sent, and idling the main looper delivers
 * it.
 */
package com.evvilix.fingerprinthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevAdminRecTest {

	@Test
	public void registeredAsDeviceAdminAndReceivesEnabled() {
		Application app = RuntimeEnvironment.getApplication();
		Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
		// GET_META_DATA is needed, because without it activityInfo.metaData is not filled in and
		// the getInt check below has nothing to read.
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(enabled,
				PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ActivityInfo receiver = found.get(0).activityInfo;
		assertEquals(DevAdminRec.class.getName(), receiver.name);
		assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission);
		assertEquals(R.xml.dev_admin, receiver.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));

		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(enabled);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof DevAdminRec);
		app.sendBroadcast(enabled);
		// sendBroadcast only queues delivery on the main looper, so the receiver runs only when
		// the looper is idled here, before the pending-result assertion.
		shadowOf(Looper.getMainLooper()).idle();
		// DeviceAdminReceiver.onReceive hands DEVICE_ADMIN_ENABLED on to onEnabled.
		assertNotNull(shadowOf(receivers.get(0)).getOriginalPendingResult());
	}
}
