// Stand-in for the maker's ad/analytics framework (fw3): logs each event with its parameters
// under the tag "AnalyticsClient" and keeps the registered AdShowListener. There is no ad server.
package mobi.evnevik.android.fw3;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics client: one instance; every report is written to the log.
 */
public final class AnalyticsClient {
	static final String TAG = "AnalyticsClient";
	private static final AnalyticsClient instance = new AnalyticsClient();
	private static AdShowListener listener;
	private Context context;

	private AnalyticsClient() {
	}

	public static AnalyticsClient getInstance() {
		return instance;
	}

	/** Keeps the object as the ad listener when it is an AdShowListener. */
	public static void register(Object object) {
		if (object instanceof AdShowListener) {
			listener = (AdShowListener) object;
		}
	}

	/** Drops the listener when it is the given object. */
	public static void unregister(Object object) {
		if (listener == object) {
			listener = null;
		}
	}

	/** Keeps the application context. */
	public void attach(Context context) {
		this.context = context.getApplicationContext();
	}

	public void sendStats(Map<String, String> params) {
		log("sendStats", params);
	}

	public void trackEvent(Map<String, String> params) {
		log("trackEvent", params);
	}

	public void trackParams(Map<String, String> params) {
		log("trackParams", params);
	}

	public void sendColorAdClick(Map<String, String> params) {
		log("sendColorAdClick", params);
	}

	public void sendTimeAdClick(Map<String, String> params) {
		log("sendTimeAdClick", params);
	}

	public void sendAdShow() {
		log("sendAdShow", null);
	}

	public void sendLaunch(Context context, Map<String, String> params) {
		log("sendLaunch", params);
	}

	/** Asks for a new ad: there is no ad server, so nothing is handed to the listener. */
	public void refreshAd() {
		log("refreshAd", null);
	}

	private static void log(String event, Map<String, String> params) {
		Log.i(TAG, params != null ? event + " " + params : event);
	}
}
