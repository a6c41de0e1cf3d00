/*
 * Process-wide PhoneStateListener, created lazily as a single instance under the class lock, that
 * records the latest call state.
 */
package mobi.evnevik.android.timer.model;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state; TimerService registers it with TelephonyManager.
 */
final class CallStateTracker extends PhoneStateListener {
	private static CallStateTracker instance;
	/**
	 * Idle until the first callback; it holds only the latest state and keeps no history.
	 */
	int callState = TelephonyManager.CALL_STATE_IDLE;

	static synchronized CallStateTracker getInstance() {
		if (instance == null) {
			instance = new CallStateTracker();
		}
		return instance;
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		callState = state;
	}
}
