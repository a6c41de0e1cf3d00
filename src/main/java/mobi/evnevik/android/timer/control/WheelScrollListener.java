/*
 * Change listener attached to the time wheels. Any item change recomputes the countdown from all
 * the wheels, so it ignores which wheel moved and the old and new values.
 */
package mobi.evnevik.android.timer.control;

import mobi.evnevik.android.timer.WheelChangeListener;
import mobi.evnevik.android.timer.WheelView;

final class WheelScrollListener implements WheelChangeListener
{
    WheelScrollListener(WheelViewActivity wheelviewactivity)
    {
        activity = wheelviewactivity;
    }

    public final void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        activity.updateCountdownFromWheels();
    }

    final WheelViewActivity activity;
}
