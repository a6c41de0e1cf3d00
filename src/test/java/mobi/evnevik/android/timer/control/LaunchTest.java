/*
 * Walks the first-launch chain of activities, each time taking the intent the previous screen
 * started and building that activity from it. The wheel screen at the end is checked by the child
 * count of its countDownPut group.
 */
package mobi.evnevik.android.timer.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.evnevik.android.timer.R;
import mobi.evnevik.android.timer.model.TimerService;

/** The launch job: Splash -> HelpActivity -> Test -> WheelViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts the activity of the intent that the given activity started last. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity() pops the intent, so each call sees the next one started.
		Intent next = shadowOf((Application) from.getApplicationContext()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Does the host's part of binding: Robolectric hands bindService no binder by itself. */
	static TimerService bindableService() {
		Application app = RuntimeEnvironment.getApplication();
		// Creates the service, then registers its binder so any bindService to this component gets
		// it. Call it before building an activity that binds.
		TimerService service = Robolectric.buildService(TimerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class),
				service.onBind(new Intent(app, TimerService.class)));
		return service;
	}

	@Test
	public void launchReachesTheWheel() {
		// The binder is registered before any screen is built.
		bindableService();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		HelpActivity help = follow(splash, HelpActivity.class);
		// The help screen moves on only when its button is clicked.
		help.findViewById(R.id.button).performClick();
		mobi.evnevik.android.timer.control.Test test = follow(help, mobi.evnevik.android.timer.control.Test.class);
		WheelViewActivity wheel = follow(test, WheelViewActivity.class);
		assertEquals(3, ((android.view.ViewGroup) wheel.findViewById(R.id.countDownPut)).getChildCount());
	}
}
