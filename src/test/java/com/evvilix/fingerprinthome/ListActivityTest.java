/*
 * Exercises the white-list screen against a faked package manager, a faked usage-access app op and
 * a paused AsyncTask executor. setUp installs three apps with mixed-case labels, grants usage
 * access and pre-saves beta in the "white_list" preferences. Background loading waits in a
 * PausedExecutorService, so each test decides when the load runs by calling finishTasks, which
 * also drains the main looper so the results reach the list. Helpers find rows by package name
 * through the adapter, and one test hands off to ProcessServiceTest's static helpers to show that
 * a saved choice changes what the service does.
 */
package com.evvilix.fingerprinthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the activity's AsyncTask work until runAll; tests check the number of tasks it returns
	 * to prove how many loads ran.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	/**
	 * Sets the usage-stats app op for this app's own uid and package; the first test shows that
	 * IGNORED sends the user to settings instead of loading.
	 */
	private void usageAccess(int mode) {
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
				mode);
	}

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the queued background work and delivers its results to the screen. */
	private int finishTasks() {
		// Background work must run first, since its results are posted to the main looper, which
		// idle then drains.
		int tasks = background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return tasks;
	}

	private ListActivity load() {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		finishTasks();
		return list;
	}

	private static AppAdapter adapter(ListActivity list) {
		return (AppAdapter) ((ListView) list.findViewById(R.id.list)).getAdapter();
	}

	/**
	 * Searches linearly by package name and throws AssertionError instead of returning -1, so a
	 * missing app fails the test with its name.
	 */
	private static int position(AppAdapter adapter, String packageName) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getList().get(i).packageName.equals(packageName)) {
				return i;
			}
		}
		throw new AssertionError(packageName + " not listed");
	}

	private static View row(ListActivity list, String packageName) {
		ListView view = list.findViewById(R.id.list);
		// Passing a null convertView builds a fresh row bound to the current model, so a click on
		// it acts on that model.
		return adapter(list).getView(position(adapter(list), packageName), null, view);
	}

	@Before
	public void setUp() {
		// Must run before any activity is built, so that its AsyncTasks land in the paused
		// executor and not a real thread.
		ShadowPausedAsyncTask.overrideExecutor(background);
		usageAccess(AppOpsManager.MODE_ALLOWED);
		install("com.example.zeta", "Zeta");
		// The lowercase label is deliberate: the sort test expects alpha < beta < zeta, which a
		// case-sensitive order would break by putting "Beta" and "Zeta" before "alpha".
		install("com.example.alpha", "alpha");
		install("com.example.beta", "Beta");
		// Pre-saves beta, so its box must start checked.
		ProcessServiceTest.whiteList("com.example.beta");
	}

	@Test
	public void withoutUsageAccessAsksForItThenLoadsOnceOnReturn() {
		usageAccess(AppOpsManager.MODE_IGNORED);
		ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
		assertEquals("Please allow usage access permission!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// With access ignored, no load is queued, so runAll finds 0 tasks and the list has no
		// adapter.
		assertEquals(0, finishTasks());
		assertNull(adapter(controller.get()));
		// Saving before any list has loaded must leave the stored white list as it was, so beta is
		// still true.
		shadowOf(controller.get()).clickMenuItem(R.id.save);
		finishTasks();
		assertTrue(app.getSharedPreferences("white_list", Context.MODE_PRIVATE).getBoolean("com.example.beta", false));

		usageAccess(AppOpsManager.MODE_ALLOWED);
		// Returning from settings with access now allowed starts exactly one load; a second return
		// reuses the same adapter and queues nothing.
		controller.pause().stop().restart().resume();
		assertEquals(1, finishTasks());
		AppAdapter loaded = adapter(controller.get());
		assertNotNull(loaded);
		controller.pause().stop().restart().resume();
		assertEquals(0, finishTasks());
		assertSame(loaded, adapter(controller.get()));
	}

	@Test
	public void listsInstalledAppsSortedWithWhiteListChecked() {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The progress dialog stays up until the load's result is delivered by finishTasks.
		assertEquals("Loading", shadowOf((ProgressDialog) loading).getMessage());
		assertTrue(loading.isShowing());
		finishTasks();
		assertFalse(loading.isShowing());

		AppAdapter adapter = adapter(list);
		// Compares against the package manager's own count rather than 3, so any other installed
		// packages are expected in the list too.
		assertEquals(app.getPackageManager().getInstalledApplications(0).size(), adapter.getCount());
		assertTrue(position(adapter, "com.example.alpha") < position(adapter, "com.example.beta"));
		assertTrue(position(adapter, "com.example.beta") < position(adapter, "com.example.zeta"));
		View beta = row(list, "com.example.beta");
		assertEquals("Beta", ((TextView) beta.findViewById(R.id.name)).getText().toString());
		assertNotNull(((ImageView) beta.findViewById(R.id.icon)).getDrawable());
		assertTrue(((CheckBox) beta.findViewById(R.id.check)).isChecked());
		assertFalse(((CheckBox) row(list, "com.example.alpha").findViewById(R.id.check)).isChecked());
	}

	@Test
	public void tappingRowFlipsBoxAndModel() {
		ListActivity list = load();
		View alpha = row(list, "com.example.alpha");
		AppModel model = adapter(list).getList().get(position(adapter(list), "com.example.alpha"));
		alpha.performClick();
		assertTrue(((CheckBox) alpha.findViewById(R.id.check)).isChecked());
		assertTrue(model.checked);
		alpha.performClick();
		assertFalse(((CheckBox) alpha.findViewById(R.id.check)).isChecked());
		assertFalse(model.checked);
	}

	@Test
	public void saveStoresExactlyCheckedAppsForService() {
		ListActivity list = load();
		// Beta starts checked, so this click unchecks it, and zeta becomes checked; the saved map
		// must therefore be exactly {zeta: true}, which also shows that unchecked apps are not
		// stored as false.
		row(list, "com.example.beta").performClick();
		row(list, "com.example.zeta").performClick();
		// A PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into, because
		// the test drives the options menu directly.
		Menu menu = new PopupMenu(list, list.findViewById(R.id.list)).getMenu();
		list.onCreateOptionsMenu(menu);
		assertEquals("Save", menu.findItem(R.id.save).getTitle());
		list.onOptionsItemSelected(menu.findItem(R.id.save));
		finishTasks();

		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("com.example.zeta", true);
		assertEquals(expected, app.getSharedPreferences("white_list", Context.MODE_PRIVATE).getAll());

		// With the screen on and zeta in front, a fresh ProcessService must leave the sensor
		// unarmed, which proves the service reads the list that was just saved.
		ProcessServiceTest.screen(true);
		ProcessServiceTest.front("com.example.zeta");
		Robolectric.buildService(ProcessService.class).create().startCommand(0, 1);
		assertFalse(ProcessServiceTest.armed());
	}

	@Test
	public void upClosesScreen() {
		ListActivity list = load();
		// android.R.id.home is the action bar's Up item.
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());
	}
}
