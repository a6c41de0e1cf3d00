// Stand-in for the maker's ad/analytics framework (fw3): the callback that receives an ad.
package mobi.evnevik.android.fw3;

/**
 * Receives the ad to show.
 */
public interface AdShowListener {
	void onAdShow(AdInfo ad);
}
