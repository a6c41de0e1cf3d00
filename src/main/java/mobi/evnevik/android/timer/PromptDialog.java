/*
 * Base class for a confirmation dialog with two buttons. A subclass fills title and message in
 * loadTexts, which onCreate calls before it inflates the layout. Taps on the two buttons are then
 * routed to onConfirm or onCancel.
 */
package mobi.evnevik.android.timer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A dialog with a title, a message, OK and Cancel. loadTexts fills title and message; OK calls
 * onConfirm and Cancel calls onCancel, and either one then dismisses the dialog.
 */
public abstract class PromptDialog extends Dialog implements View.OnClickListener {
	protected String title;
	protected String message;

	public PromptDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	public abstract void onConfirm();

	public abstract void onCancel();

	public abstract void loadTexts();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadTexts must set title and message here, before they are copied into the views below.
		loadTexts();
		setContentView(R.layout.prompt_dialog);
		((TextView) findViewById(R.id.promptTitle)).setText(title);
		((TextView) findViewById(R.id.promptMessage)).setText(message);
		findViewById(R.id.promptOk).setOnClickListener(this);
		findViewById(R.id.promptCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.promptOk) {
			onConfirm();
		} else {
			onCancel();
		}
		// Any view other than promptOk counts as cancel, and the dialog closes only after the
		// callback returns.
		dismiss();
	}
}
