/*
 * Inflates the help layout and gives its one button both a touch listener and this click handler;
 * a click starts Test and closes this screen.
 */
package mobi.evnevik.android.timer.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.evnevik.android.timer.R;

/**
 * The help page shown at launch; its button goes on to Test with the launch extras.
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	View button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		button = findViewById(R.id.button);
		button.setOnTouchListener(new HelpActivityTouchListener(this));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, Test.class);
		// Copies every extra of the launching intent, so Test receives the same input.
		intent.putExtras(getIntent());
		startActivity(intent);
		// Finishing takes help off the back stack, so Back from Test does not return here.
		finish();
	}
}
