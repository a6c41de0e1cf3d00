// Stand-in for billing: answers whether the ad-free purchase was made. There is no billing here,
// so the answer is "not ad-free". Only a test may call setAdFree.
package mobi.evnevik.android.timer;

import android.content.Context;

/**
 * Ad-free check; not ad-free unless a test set it.
 */
public final class AdFreeChecker {
	private static boolean adFree;

	private AdFreeChecker() {
	}

	public static boolean isAdFree(Context context) {
		return adFree;
	}

	/** For tests only. */
	public static void setAdFree(boolean value) {
		adFree = value;
	}
}
