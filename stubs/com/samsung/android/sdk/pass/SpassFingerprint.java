// Stand-in for the Samsung Pass device SDK and its fingerprint sensor, which no registry serves:
// only what ProcessService calls, plus touch(), which plays a finger touching the sensor.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

	public interface IdentifyListener {
		void onFinished(int eventStatus);

		void onReady();

		void onStarted();

		void onCompleted();
	}

	private static final int STATUS_USER_CANCELLED = 8;

	/** The one sensor of the device takes one identify request at a time. */
	private static SpassFingerprint armed;
	private IdentifyListener listener;

	public SpassFingerprint(Context context) {
	}

	public void startIdentify(IdentifyListener listener) {
		if (armed != null) {
			throw new IllegalStateException("An identify request is already armed");
		}
		armed = this;
		this.listener = listener;
		listener.onReady();
	}

	public void cancelIdentify() {
		if (armed != this) {
			return;
		}
		armed = null;
		listener.onFinished(STATUS_USER_CANCELLED);
		listener.onCompleted();
	}

	public int getIdentifiedFingerprintIndex() {
		throw new IllegalStateException("No fingerprint was identified");
	}

	public String getGuideForPoorQuality() {
		return "Place your finger flat on the sensor";
	}

	/** A finger touches the sensor: the armed request, if any, reports onStarted. */
	public static void touch() {
		if (armed != null) {
			armed.listener.onStarted();
		}
	}
}
