/*
 * Routes to WheelViewActivity unless skipLaunch is set, in which case it clears the flag and
 * closes at once. onRestart also clears the flag and closes, so returning to this screen always
 * ends it.
 */
package mobi.evnevik.android.timer.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.Ready;

public class Test extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		Ready app = (Ready)getApplication();
		// The flag is cleared before closing, so the next launch goes through to
		// WheelViewActivity.
		if(app.skipLaunch){
			app.skipLaunch = false;
			finish();
		}else{
			Intent i = new Intent(this, WheelViewActivity.class);
			i.putExtras(getIntent());
			startActivity(i);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Ready app = (Ready)getApplication();
		app.skipLaunch = false;
		finish();
	}

}
