/*
 * Boots the app as a user would and logs each step without asserting. Two cameras are registered
 * and the splash is built from the launcher intent. The main looper's clock is then advanced so
 * the splash's delayed hand-off runs, and the intent it started is built into the shooting screen.
 * The shooting screen's visible top-level controls and any open dialog are printed.
 */
package adib.khan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher intent opens the splash, which
 * is followed into the shooting screen. Prints what comes up. Run with
 * mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Exit status is 0 when every test passes, 1 otherwise.
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		// the phone: a back and a front camera
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Ids 0 and 1 are registered, so Camera.getNumberOfCameras reports two and both ids pass
		// the check in Globals.getCameraInstance.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("adib.khan");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		System.out.println("Started " + launch.getComponent().getShortClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// This is null when the splash started nothing within the 2000 ms, and the next line then
		// throws.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("After 2000 ms: " + next.getComponent().getShortClassName());

		ShootingActivity shooting = Robolectric.buildActivity(ShootingActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Visible controls:");
		print((ViewGroup) shooting.findViewById(R.id.mainRelativeLayout));
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}

	private static void print(ViewGroup group) {
		// Only direct children are listed; nested views are not walked.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				System.out.println("  " + child.getResources().getResourceEntryName(child.getId()));
			}
		}
	}
}
