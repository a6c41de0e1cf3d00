/*
 * Shows the bottomBarTime view on the Vertical screen and reports ad-click code 1 for
 * WheelViewActivity.currentAd, which must be set beforehand.
 */
package mobi.evnevik.android.timer.control;

import android.view.View;

import java.util.Map;

import mobi.evnevik.android.fw3.AnalyticsClient;
import mobi.evnevik.android.fw3.report.params.AdClickParams;
import mobi.evnevik.android.timer.R;

final class ShowHintRunnable implements Runnable
{
    ShowHintRunnable(Vertical vertical)
    {
        activity = vertical;
    }

    public final void run()
    {
        activity.findViewById(R.id.bottomBarTime).setVisibility(View.VISIBLE);
        Map<String, String> param = AdClickParams.create("1", WheelViewActivity.currentAd.getId());
        // This uses trackEvent, unlike the bottomBarColor runnable, which uses trackParams.
        AnalyticsClient.getInstance().trackEvent(param);
    }

    final Vertical activity;
}
