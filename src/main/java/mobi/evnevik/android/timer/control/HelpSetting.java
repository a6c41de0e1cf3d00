/*
 * Reuses the help layout with its own touch listener on the button; a click only finishes this
 * activity, which returns to the screen that opened it.
 */
package mobi.evnevik.android.timer.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import mobi.evnevik.android.timer.R;

/**
 * The help page opened from the settings; its button closes it.
 */
public class HelpSetting extends Activity implements View.OnClickListener {
	View button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		button = findViewById(R.id.button);
		button.setOnTouchListener(new HelpSettingTouchListener(this));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		finish();
	}
}
