// Stand-in for the maker's ad/analytics framework (fw3): an ad handed to the app, with its exit
// banner text, its source and its two bottom banners.
package mobi.evnevik.android.fw3;

/**
 * An ad: id, source, exit banner text and the color and time banners.
 */
public class AdInfo {
	private final String id;
	private final String source;
	private final String exitBanner;
	private final Banner colorBanner;
	private final Banner timeBanner;
	private boolean shown;

	public AdInfo(String id, String source, String exitBanner, Banner colorBanner, Banner timeBanner) {
		this.id = id;
		this.source = source;
		this.exitBanner = exitBanner;
		this.colorBanner = colorBanner;
		this.timeBanner = timeBanner;
	}

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getExitBanner() {
		return exitBanner;
	}

	public Banner getColorBanner() {
		return colorBanner;
	}

	public Banner getTimeBanner() {
		return timeBanner;
	}

	/** Whether the ad has been shown; false until setShown(true). */
	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/** A shown ad is used up and wants a new one. */
	public boolean needsRefresh() {
		return shown;
	}

	/**
	 * A banner: its text and whether it is on.
	 */
	public static class Banner {
		private final String content;
		private final boolean enabled;

		public Banner(String content, boolean enabled) {
			this.content = content;
			this.enabled = enabled;
		}

		public String getContent() {
			return content;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}
}
