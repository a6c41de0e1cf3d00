/*
 * Reads the app's version name and code from the package manager and appends them, joined by a
 * dot, to the version view of the About screen. As a Runnable it does nothing until its owner runs
 * it.
 */
package mobi.evnevik.android.timer.control;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import mobi.evnevik.android.timer.R;

final class VersionTextUpdater implements Runnable {
	final About about;

	VersionTextUpdater(About about) {
		this.about = about;
	}

	@Override
	public final void run() {
		String versionName = null;
		// Defaults used when the package lookup fails: the name stays null and the code stays 1.
		int versionCode = 1;
		try {
			PackageInfo pi = about.getPackageManager().getPackageInfo(about.getPackageName(),
					0);
			if (pi != null) {
				versionName = pi.versionName;
				versionCode = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView version = (TextView) about.findViewById(R.id.aboutHeaderVersionView);
		// The view's text is appended to, not replaced, so any existing text stays as a prefix;
		// name "2.1" with code 15 appends "2.1.15".
		version.append(versionName);
		version.append(".");
		version.append(String.valueOf(versionCode));
	}
}
