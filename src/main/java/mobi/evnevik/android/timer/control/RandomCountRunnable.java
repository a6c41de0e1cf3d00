/*
 * Reveals the bottomBarColor view on the Vertical screen and reports ad-click code 6 for the
 * current ad. When that view is a group of two or more children whose last child is a TextView, it
 * writes a random count into that child.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.Random;

import mobi.evnevik.android.fw3.AnalyticsClient;
import mobi.evnevik.android.fw3.report.params.AdClickParams;
import mobi.evnevik.android.timer.R;

final class RandomCountRunnable implements Runnable
{
    RandomCountRunnable(Vertical vertical)
    {
        activity = vertical;
    }

    public final void run()
    {
        View view = activity.findViewById(R.id.bottomBarColor);
        view.setVisibility(View.VISIBLE);
        // WheelViewActivity.currentAd is dereferenced directly, so it must be set before this
        // runs.
        Map<String, String> param = AdClickParams.create("6", WheelViewActivity.currentAd.getId());
        AnalyticsClient.getInstance().trackParams(param);
        
        if (view instanceof ViewGroup)
        {
            ViewGroup viewgroup = (ViewGroup) view;
            int i = viewgroup.getChildCount();

            // the last child shows a random number from 1 to 3
            if (i >= 2)
            {
                // Index count minus one selects the last child; for example, three children give
                // index 2.
                i--;
                view = viewgroup.getChildAt(i);

                if (view instanceof TextView)
                {
                    Random random = new Random();
                    TextView textview = (TextView) view;

                    // nextInt(3) yields 0 to 2, so the text becomes 1, 2 or 3.
                    String s = String.valueOf(random.nextInt(3) + 1);
                    textview.setText(s);
                }
            }
        }
    }

    final Vertical activity;
}
