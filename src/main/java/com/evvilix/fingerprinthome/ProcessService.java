package com.evvilix.fingerprinthome;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.Calendar;
import java.util.List;

/**
 * Keeps a fingerprint identify request cycling. startIdentify leads to onStarted on a touch, then
 * stopIdentify, then onCompleted, and finally MSG_AUTH calls startIdentify again. When a touch
 * comes outside white-listed apps with the screen on, the service vibrates and sends the home
 * intent after mHomeTime.
 */
public class ProcessService extends Service implements Handler.Callback {

	private static String TAG = "Evvilix";

	private SpassFingerprint mSpassFingerprint;
	private Spass mSpass;
	private boolean onReadyIdentify = false;
	private boolean needRetryIdentify = true;
	private Handler mHandler;
	private long mTimeTag = 0;
	private long mReHome = 0;
	private SharedPreferences preferences;
	private boolean mEnableFastMode = true;
	private boolean mEnableVib = true;
	/**
	 * Delays are in milliseconds. Normal mode uses 250 ms before home and re-arms the sensor at
	 * once. In fast mode onCreate switches these to 50 and 400.
	 */
	private long mHomeTime = 250;
	private long mFingerSensorStartTime = 0;
	private long mFastModeHomeTime = 50;
	private long mFastModeFingerStartTime = 400;
	private static final int MSG_AUTH = 1000;
	private static final int MSG_HOME = 1001;
	private static final String WHITE_LIST = "white_list";
	private SharedPreferences wlPreferences;

	static void log(String message) {
		Log.i(TAG, message);
	}

	// Returns the package most recently used in the last hour, or "" if none is known
	private String getForegroundApp() {
		// Up to five tries, each querying a fresh one-hour window. If every try comes back empty,
		// the result is "".
		for (int i = 0; i < 5; i++) {
			UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
			Calendar calendar = Calendar.getInstance();

			calendar.add(Calendar.HOUR_OF_DAY, -1);
			List<UsageStats> queryUsageStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
					calendar.getTimeInMillis(), Calendar.getInstance().getTimeInMillis());

			if (queryUsageStats == null || queryUsageStats.isEmpty()) {
				continue;
			} else {
				UsageStats recentStats = null;
				for (final UsageStats usageStats : queryUsageStats) {
					// Keep the entry with the latest lastTimeUsed.
					if (recentStats == null || recentStats.getLastTimeUsed() < usageStats.getLastTimeUsed()) {
						recentStats = usageStats;
					}
				}
				return recentStats.getPackageName();
			}

		}
		return "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean isScreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}

	public void TouchVibrate() {
		if (mEnableVib) {
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// The pattern is 0 ms wait, then 7 ms vibration. -1 means no repeat.
			vibrator.vibrate(new long[] { 0, 7 }, -1);
		}
	}

	public void FingerprintInit() {
		mSpassFingerprint = new SpassFingerprint(ProcessService.this);
		mSpass = new Spass();

		// Initialization failures are only logged, and the service keeps running.
		try
		{
			mSpass.initialize(ProcessService.this);
		}
		catch (SsdkUnsupportedException e)
		{
			log("Exception: " + e);

		}
		catch (UnsupportedOperationException e)
		{
			log( "Fingerprint Service is not supported in the device");
		}

		log( "Fingerprint Service is supported in the device.");
		log( "SDK version : " + mSpass.getVersionName());
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "Service onCreate");
		super.onCreate();
		mHandler = new Handler(this);
		FingerprintInit();
		preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
		mEnableFastMode = preferences.getBoolean("EnableFastMode", true);
		mEnableVib = preferences.getBoolean("EnableVib", true);
		wlPreferences = getSharedPreferences(WHITE_LIST, Context.MODE_PRIVATE);

		// Fast mode is read only here, so a change needs a service restart.
		if (mEnableFastMode) {
			mHomeTime = mFastModeHomeTime;
			mFingerSensorStartTime = mFastModeFingerStartTime;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "ServiceDemo onStartCommand");
		// Every start command tries to begin an identify. If one is already pending, startIdentify
		// only logs and clears onReadyIdentify.
		startIdentify();
		return super.onStartCommand(intent, flags, startId);
	}

	private void home() {
		try {
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(launchIntent);
		} catch (Exception e) {
			e.printStackTrace();
			log(e.getMessage());
		}
	}

	private SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {

		@Override
		public void onFinished(int eventStatus)
		{
			log("identify finished : reason =" + getEventStatusName(eventStatus));

			int FingerprintIndex = 0;
			try {
				FingerprintIndex = mSpassFingerprint.getIdentifiedFingerprintIndex();
			} catch (IllegalStateException ise) {
				log(ise.getMessage());
			}
			if (eventStatus == 0) {
				log("onFinished() : Identify authentification Success with FingerprintIndex : " + FingerprintIndex);

			} else if (eventStatus == 100) {
				log("onFinished() : Password authentification Success");
			} else if (eventStatus == 51) {
				log("onFinished() : Authentification is blocked because of fingerprint service internally.");

			} else if (eventStatus == 8) {
				log("onFinished() : User cancel this identify.");

			} else if (eventStatus == 4) {
				log("onFinished() : The time for identify is finished.");

			} else if (eventStatus == 12) {
				log("onFinished() : Authentification Fail for identify.!");

				if (mSpassFingerprint != null) {

					mSpassFingerprint.getGuideForPoorQuality();
				}
			} else {
				log("onFinished() : Authentification Fail for identify");
				// needRetryIdentify starts true and is cleared only in onDestroy, so every status
				// leads to a retry.
				needRetryIdentify = true;
			}

		}

		@Override
		public void onReady() {
			log("identify state is ready");
		}

		@Override
		public void onStarted() {
			log("identify state is start");
			// An unknown foreground app ("") always counts as not white-listed.
			if ((wlPreferences.contains(getForegroundApp()) == false) || getForegroundApp().equals("") == true) {
				// mReHome == 1 means a home press is already scheduled. In normal mode, another
				// touch while it is pending sets mTimeTag, which pushes home back one more
				// mHomeTime (250 ms). In fast mode, extra touches are ignored.
				if (mReHome == 0) {

					if (isScreenOn() == true) {
						TouchVibrate();
						mHandler.sendEmptyMessageDelayed(MSG_HOME, mHomeTime);
						mReHome = 1;
					}
				} else {
					if (mEnableFastMode == false) {
						mTimeTag = 1;
					}
				}
			}
			// Cancel at once so the sensor is released. onCompleted schedules the next identify.
			stopIdentify();
		}

		@Override
		public void onCompleted() {
			onReadyIdentify = false;
			log("identify state is complte");
			if (needRetryIdentify) {
				// Fast mode re-arms after 400 ms; normal mode re-arms immediately.
				mHandler.sendEmptyMessageDelayed(MSG_AUTH, mFingerSensorStartTime);
			}
		}

	};

	/**
	 * Used only for logging. Any unlisted status reads as the failed name.
	 */
	private static String getEventStatusName(int eventStatus) {
		String name = "STATUS_AUTHENTIFICATION_FAILED";

		switch (eventStatus) {
		case 0:
			name = "STATUS_AUTHENTIFICATION_SUCCESS";
			break;
		case 100:
			name = "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
			break;
		case 4:
			name = "STATUS_TIMEOUT";
			break;
		case 7:
			name = "STATUS_SENSOR_ERROR";
			break;
		case 8:
			name = "STATUS_USER_CANCELLED";
			break;
		case 12:
			name = "STATUS_QUALITY_FAILED";
			break;
		case 9:
			name = "STATUS_BUTTON_PRESSED";
			break;
		case 13:
			name = "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
			break;
		case 51:
			name = "STATUS_OPERATION_DENIED";
		default:
			break;
		}
		return name;
	}

	private void stopIdentify() {
		try {
			if (mSpassFingerprint != null)
				mSpassFingerprint.cancelIdentify();

		} catch (Exception e) {
			e.printStackTrace();
			log(e.getMessage());
			// If cancel throws, the fingerprint objects are created again.
			FingerprintInit();
		}
	}

	private void startIdentify() {
		String fApp = getForegroundApp();

		if (!isScreenOn()) {
			// Retry delays: 1500 ms with the screen off, 1000 ms for a white-listed app, 2500 ms
			// after IllegalStateException. A SpassInvalidStateException schedules no retry from
			// here.
			mHandler.sendEmptyMessageDelayed(MSG_AUTH, 1500);
			log("Screen is off, try init fingerprint later");
		} else if (wlPreferences.contains(fApp) == true && fApp.equals("") == false) {
			mHandler.sendEmptyMessageDelayed(MSG_AUTH, 1000);
			log("White list app is running, auth start later");
		} else if (!onReadyIdentify) {
			try {
				if (mSpassFingerprint != null) {

					mSpassFingerprint.startIdentify(mIdentifyListener);
					onReadyIdentify = true;
				}
			} catch (SpassInvalidStateException ise) {
				onReadyIdentify = false;

				if (ise.getType() == 1) {

					log("Exception: " + ise.getMessage());

				}
			} catch (IllegalStateException e) {
				onReadyIdentify = false;

				log("Exception2: " + e);
				mHandler.sendEmptyMessageDelayed(MSG_AUTH, 2500);
			}
		} else {
			log("The previous request is remained. Please finished or cancel first");
			// Clearing the flag lets the next MSG_AUTH start a request.
			onReadyIdentify = false;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_AUTH: {
			startIdentify();
			break;
		}

		case MSG_HOME: {
			// mTimeTag 0 means go home and allow the next scheduling. Otherwise postpone once and
			// reset the tag.
			if (mTimeTag == 0) {
				home();
				mReHome = 0;
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_HOME, mHomeTime);
				mTimeTag = 0;
			}
			break;
		}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		// Clear this before cancelling so onCompleted does not queue another MSG_AUTH after
		// destruction, then drop the retries and Home presses already queued.
		needRetryIdentify = false;
		stopIdentify();
		mHandler.removeCallbacksAndMessages(null);
		log("Service destroyed");

	}
}
