// Stand-in for the maker's ad/analytics framework (fw3): builds the parameters of an ad click report.
package mobi.evnevik.android.fw3.report.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of an ad click.
 */
public final class AdClickParams {
	private AdClickParams() {
	}

	/** A new mutable map holding the click type under "type" and the ad id under "id". */
	public static Map<String, String> create(String type, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		return params;
	}
}
