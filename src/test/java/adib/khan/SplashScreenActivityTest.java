package adib.khan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	// job 1: the launcher opens the splash, which opens the shooting screen after 2000 ms
	@Test
	public void launcherOpensShootingAfterTwoSecondsOfSplash() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("adib.khan");
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

		// setup itself moves the clock by a frame or so: count from the time the splash was created
		long created = SystemClock.uptimeMillis();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(ShootingActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// leaving the splash before then opens nothing
		ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
		left.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		// coming back counts the 2000 ms again
		left.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(ShootingActivity.class.getName(),
				shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
