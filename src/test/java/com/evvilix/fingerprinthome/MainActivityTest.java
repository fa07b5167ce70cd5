/*
 * Drives the main screen: two check boxes backed by the "settings" preferences, start and stop
 * buttons for ProcessService, and a button that opens the white-list screen. A running service is
 * faked by listing ProcessService among the ActivityManager shadow's running services. Started and
 * stopped services and activities are read back from the shadow application's queues, and each
 * read consumes one entry, so a null afterwards means nothing more was queued.
 */
package com.evvilix.fingerprinthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	private SharedPreferences settings() {
		return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Only the component name is set; the start-button test shows this is enough for the activity
	 * to treat the service as running.
	 */
	private void serviceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, ProcessService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(info));
	}

	private static void assertService(Intent intent) {
		assertEquals(ProcessService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void boxesShowSavedSettingsAndDefaultToChecked() {
		MainActivity main = open();
		// With nothing saved yet, both boxes default to checked.
		assertTrue(((CheckBox) main.findViewById(R.id.cb)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.cb5)).isChecked());

		// commit writes synchronously, so the activity opened next reads false for both keys.
		settings().edit().putBoolean("EnableFastMode", false).putBoolean("EnableVib", false).commit();
		main = open();
		assertFalse(((CheckBox) main.findViewById(R.id.cb)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.cb5)).isChecked());
	}

	@Test
	public void startButtonStartsServiceUnlessRunning() {
		MainActivity main = open();
		main.findViewById(R.id.btn).performClick();
		assertService(shadowApp.getNextStartedService());

		serviceRunning();
		main.findViewById(R.id.btn).performClick();
		// When the service is already running, the start button shows a toast instead of starting
		// it again.
		assertNull(shadowApp.getNextStartedService());
		assertEquals("The service is running", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopButtonStopsService() {
		open().findViewById(R.id.btn2).performClick();
		assertService(shadowApp.getNextStoppedService());
	}

	@Test
	public void boxesSaveSettingsAndRestartRunningService() {
		MainActivity main = open();
		// With no service running, unchecking fast mode only stores false; nothing is stopped or
		// started.
		main.findViewById(R.id.cb).performClick();
		assertFalse(settings().getBoolean("EnableFastMode", true));
		assertNull(shadowApp.getNextStoppedService());
		assertNull(shadowApp.getNextStartedService());

		serviceRunning();
		main.findViewById(R.id.cb5).performClick();
		assertFalse(settings().getBoolean("EnableVib", true));
		// With the service running, a settings change restarts it: one stop followed by one start.
		assertService(shadowApp.getNextStoppedService());
		assertService(shadowApp.getNextStartedService());
	}

	@Test
	public void whiteListButtonOpensListActivity() {
		open().findViewById(R.id.btnwl).performClick();
		assertEquals(ListActivity.class.getName(),
				shadowApp.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsMenuShowsSettings() {
		MainActivity main = open();
		// PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.btn)).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}
}
