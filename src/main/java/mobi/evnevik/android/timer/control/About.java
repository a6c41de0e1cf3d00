/*
 * Shows the about page; a VersionTextUpdater run right after the layout is inflated fills in the
 * version text.
 */
package mobi.evnevik.android.timer.control;

import android.app.Activity;
import android.os.Bundle;

import mobi.evnevik.android.timer.R;

/**
 * The about page; VersionTextUpdater appends the version to its header.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		runOnUiThread(new VersionTextUpdater(this));
	}
}
