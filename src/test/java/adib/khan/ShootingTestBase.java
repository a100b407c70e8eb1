/*
 * A shared fixture that fakes the phone before each test, launches ShootingActivity, and supplies
 * helpers for the tests. The helpers press views, run the main looper, and call the renderer's
 * onDrawFrame in place of the GL thread. Background work such as file writes and timers is awaited
 * by polling in waitUntil, which keeps drawing frames while it waits. Static state (camera info,
 * sensors, media provider, activeCam, preferences, temp files) is set in setUpPhone, so launch
 * must come after it.
 */
package adib.khan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The phone for ShootingActivity's tests: a back and a front camera with autofocus, a gyroscope
 * and a rotation vector sensor, sounds that play, and a landscape screen as the manifest asks.
 * The test plays the GL thread.
 */
@Config(qualifiers = "land")
abstract class ShootingTestBase {
	/**
	 * Kept so tests can pause and resume the same activity instance.
	 */
	ActivityController<ShootingActivity> controller;
	ShootingActivity activity;
	Sensor gyroscope;
	Sensor rotationVector;
	// media players made: the beeps
	volatile int beeps = 0;

	@Before
	public void setUpPhone() {
		// Ids 0 and 1 match the activeCam values; the flip tests expect id 1 to be the front
		// camera.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensorManager()).addSensor(gyroscope);
		shadowOf(sensorManager()).addSensor(rotationVector);
		// Every media player the activity creates asks this provider for its info, so beeps counts
		// players made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			beeps++;
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		// activeCam is static and outlives a test, so it is set back to the back camera.
		ShootingActivity.activeCam = 0;
		// A false value suppresses the how-to notice; the one test that wants it removes the key
		// first.
		prefs().edit().putBoolean("howto", false).commit();
		// Clears pairs left by earlier tests so file counts start at zero.
		Globals.deleteTempFiles();
	}

	@After
	public void tearDownPhone() {
		// The media provider and audio source are static and would otherwise carry into the next
		// test.
		ShadowMediaPlayer.resetStaticState();
		ShadowAudioRecord.clearSource();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	void launch() {
		// setup() runs the activity through create, start and resume; idle then runs anything
		// those steps posted.
		controller = Robolectric.buildActivity(ShootingActivity.class).setup();
		activity = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Camera camera() {
		// mCamera is private, and its instance changes after a flip or resume, so callers fetch it
		// again each time.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	int background(int id) {
		// Compares backgrounds by the drawable resource they were made from.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	// a finger down and up inside the button
	void press(int id) {
		View button = view(id);
		// A full down and up at (1,1), inside the button's bounds, reaches the view's click
		// handling; idle then runs the posted work.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	// plays the GL thread: a few frames, a phone's frame time apart
	void draw() {
		// Eight frames 2 ms apart; the idle after each one runs main-thread work that the frame
		// posted.
		for (int i = 0; i < 8; i++) {
			activity.renderer.onDrawFrame(null);
			idle();
			sleep(2);
		}
	}

	void shoot(int count) {
		for (int i = 0; i < count; i++) {
			press(R.id.shootingImageButtonCapture);
			draw();
		}
	}

	void sense(Sensor sensor, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
	}

	// runs the UI and GL threads until the condition holds, at most timeout ms
	boolean waitUntil(BooleanSupplier condition, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		// The condition is tested before the first frame, and once more after the timeout, so a
		// late success still returns true.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			draw();
			sleep(10);
		}
		return condition.getAsBoolean();
	}

	// the temp pairs, once the background writes give the expected count
	File[] tempFiles(int expected) {
		// Waits up to 5 s but never fails on its own; callers check the returned length, and a
		// missing folder yields an empty array.
		waitUntil(() -> count(Globals.tempDir) == expected, 5000);
		File[] files = Globals.tempDir.listFiles();
		return files == null ? new File[0] : files;
	}

	static int count(File dir) {
		// list() returns null for a missing folder, which counts as zero.
		String[] names = dir.list();
		return names == null ? 0 : names.length;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Wrapping the exception spares every helper a throws clause.
			throw new RuntimeException(e);
		}
	}
}
