// Stand-in for the maker's ad/analytics framework (fw3): shows the time banner's ad content;
// a tap closes it.
package mobi.evnevik.android.fw3.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the ad content in a TextView; closes on a tap.
 */
public class TimeSetDialog extends Dialog {
	/** @param source the ad source; not used here */
	public TimeSetDialog(Context context, String content, String source) {
		super(context);
		TextView text = new TextView(context);
		text.setText(content);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setContentView(text);
	}
}
