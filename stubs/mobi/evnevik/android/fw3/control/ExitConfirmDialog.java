// Stand-in for the maker's ad/analytics framework (fw3): the exit question with an optional
// banner text. OK dismisses and calls the exit listener; Cancel only dismisses.
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks whether to exit. The views are built in code.
 */
public class ExitConfirmDialog extends Dialog {
	public final Button okButton;
	public final Button cancelButton;
	private View.OnClickListener exitListener;

	/**
	 * @param flag the maker's flag; not used here
	 * @param banner text shown under the question, or null
	 * @param source the ad source; not used here
	 */
	public ExitConfirmDialog(Context context, boolean flag, String banner, String source) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText("Exit?");
		layout.addView(message);
		if (banner != null) {
			TextView bannerView = new TextView(context);
			bannerView.setText(banner);
			layout.addView(bannerView);
		}
		LinearLayout buttons = new LinearLayout(context);
		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (exitListener != null) {
					exitListener.onClick(view);
				}
			}
		});
		cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		buttons.addView(okButton);
		buttons.addView(cancelButton);
		layout.addView(buttons);
		setContentView(layout);
	}

	/** Sets the listener called with the OK button after the dialog closes. */
	public void setExitListener(View.OnClickListener listener) {
		exitListener = listener;
	}
}
