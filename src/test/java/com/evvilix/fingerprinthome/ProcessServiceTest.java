/*
 * Tests ProcessService's cycle: it arms the fingerprint sensor, turns a touch into a vibration and
 * a Home press, and backs off when the screen is off, the sensor is busy or a white-listed app is
 * in front. Time passes only when advance idles the main looper, so each delay is pinned to the
 * millisecond with a before/after pair, for example no Home at 49 ms and Home at 50 ms. Static
 * helpers fake the screen, the foreground app and the white list, and ListActivityTest reuses
 * them; armed() probes the sensor as an outside client would. tearDown destroys the service so
 * that its sensor request and posted callbacks do not carry into the next test.
 */
package com.evvilix.fingerprinthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.samsung.android.sdk.pass.SpassFingerprint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {

	/**
	 * Ignores every callback; used by the probe in armed() and by the competing client in the
	 * busy-sensor test.
	 */
	static final SpassFingerprint.IdentifyListener IDLE = new SpassFingerprint.IdentifyListener() {
		public void onFinished(int eventStatus) {
		}

		public void onReady() {
		}

		public void onStarted() {
		}

		public void onCompleted() {
		}
	};

	private final Application app = RuntimeEnvironment.getApplication();
	private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	private ServiceController<ProcessService> service;
	/**
	 * Static and only ever increased, so each front() call gets a newer last-used time than every
	 * earlier entry (1, then 2, and so on), which makes the latest call the foreground app.
	 */
	private static long lastUsed;

	/** Puts the package in front, as the latest app used. */
	static void front(String packageName) {
		UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
		// The entry spans timestamps 0 to Long.MAX_VALUE, so any query window the service uses
		// overlaps it.
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
				.setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
				.setLastTimeUsed(++lastUsed).build());
	}

	/** True when the sensor holds an identify request, as another client trying to arm it sees. */
	static boolean armed() {
		// The probe works because the sensor takes one identify request at a time: startIdentify
		// throws IllegalStateException while another request is held.
		SpassFingerprint probe = new SpassFingerprint(RuntimeEnvironment.getApplication());
		try {
			probe.startIdentify(IDLE);
		} catch (IllegalStateException e) {
			return true;
		}
		// A successful probe cancels at once, so that it does not block the service from arming.
		probe.cancelIdentify();
		return false;
	}

	static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void screen(boolean on) {
		PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsInteractive(on);
	}

	private void settings(boolean fastMode, boolean vibrate) {
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("EnableFastMode", fastMode)
				.putBoolean("EnableVib", vibrate).commit();
	}

	static void whiteList(String packageName) {
		RuntimeEnvironment.getApplication().getSharedPreferences("white_list", Context.MODE_PRIVATE).edit()
				.putBoolean(packageName, true).commit();
	}

	private void start() {
		service = Robolectric.buildService(ProcessService.class).create().startCommand(0, 1);
	}

	private void assertHome() {
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Flags are compared exactly, so NEW_TASK must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
	}

	private void assertNoHome() {
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Before
	public void setUp() {
		screen(true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void startArmsSensor() {
		front("com.example.game");
		start();
		assertTrue(armed());
	}

	@Test
	public void touchVibratesAndPressesHomeEveryTime() {
		start();
		SpassFingerprint.touch();
		// Pattern {0, 7} means no initial delay, then 7 ms of vibration.
		assertArrayEquals(new long[] { 0, 7 }, shadowOf(vibrator).getPattern());
		// The touch ends the request, so the sensor stays free until the service re-arms it.
		assertFalse(armed());
		advance(49);
		assertNoHome();
		advance(1);
		assertHome();
		// The sensor is re-armed 400 ms after the touch (50 ms until Home plus 350 ms), and the
		// next touch again gives Home 50 ms later.
		advance(350);
		assertTrue(armed());
		SpassFingerprint.touch();
		advance(50);
		assertHome();
	}

	@Test
	public void unknownForegroundAppIsNotWhiteListed() {
		// No front() call is made here, so whitelisting an empty name must not count as a
		// white-listed foreground app.
		whiteList("");
		start();
		assertTrue(armed());
	}

	@Test
	public void fastModeIgnoresTouchWhileHomeIsPending() {
		start();
		SpassFingerprint.touch();
		advance(20);
		// In fast mode a second touch at 20 ms changes nothing: Home still comes once at 50 ms,
		// and re-arming still happens at 400 ms.
		SpassFingerprint.touch();
		advance(30);
		assertHome();
		advance(349);
		assertFalse(armed());
		advance(1);
		assertTrue(armed());
		assertNoHome();
	}

	@Test
	public void normalModeDefersHomeOnceForTouchWhilePending() {
		settings(false, true);
		start();
		SpassFingerprint.touch();
		// Clears the first vibration, so that the isVibrating check below concerns only the second
		// touch.
		vibrator.cancel();
		advance(0);
		// In normal mode the sensor is re-armed straight after the touch, before Home is pressed.
		assertTrue(armed());
		advance(100);
		// Trace: this touch lands at 100 ms, with no vibration; there is still no Home at 250 ms;
		// Home comes once at 500 ms, so the pending press is put off once.
		SpassFingerprint.touch();
		assertFalse(shadowOf(vibrator).isVibrating());
		advance(150);
		assertNoHome();
		advance(250);
		assertHome();
		assertNoHome();
	}

	@Test
	public void whiteListedAppInFrontArmsNothingAndPollsEverySecond() {
		front("com.example.game");
		whiteList("com.example.game");
		start();
		assertFalse(armed());
		SpassFingerprint.touch();
		advance(1000);
		assertNoHome();
		front("com.example.other");
		advance(999);
		// The white-listed app keeps the sensor idle and touches do nothing; after the 1000 ms
		// check the foreground changes, and the next poll at 2000 ms arms the sensor.
		assertFalse(armed());
		advance(1);
		assertTrue(armed());
	}

	@Test
	public void screenOffArmsNothingAndRetriesAfterSecondAndHalf() {
		// With the screen off nothing is armed; the retry comes exactly 1500 ms later.
		screen(false);
		start();
		assertFalse(armed());
		screen(true);
		advance(1499);
		assertFalse(armed());
		advance(1);
		assertTrue(armed());
	}

	@Test
	public void vibrationOffPressesHomeWithoutVibrating() {
		settings(true, false);
		start();
		SpassFingerprint.touch();
		assertFalse(shadowOf(vibrator).isVibrating());
		advance(50);
		assertHome();
	}

	@Test
	public void busySensorIsRetriedAfterTwoAndHalfSeconds() {
		SpassFingerprint other = new SpassFingerprint(app);
		// The sensor is held by another client, so start() cannot arm it; the retry 2500 ms later
		// succeeds once that client has cancelled.
		other.startIdentify(IDLE);
		start();
		other.cancelIdentify();
		advance(2499);
		assertFalse(armed());
		advance(1);
		assertTrue(armed());
	}

	@Test
	public void stoppedServiceCancelsRequestAndArmsOrPressesNothing() {
		front("com.example.game");
		start();
		SpassFingerprint.touch();
		// Destroying the service cancels its request and any pending Home press; the second half
		// shows that a scheduled white-list poll does not arm the sensor after destroy either.
		service.destroy();
		advance(1000);
		assertNoHome();
		assertFalse(armed());

		whiteList("com.example.game");
		start();
		service.destroy();
		front("com.example.other");
		advance(2000);
		assertFalse(armed());
		SpassFingerprint.touch();
		advance(1000);
		assertNoHome();
		// Cleared so that tearDown does not destroy the already destroyed service again.
		service = null;
	}
}
