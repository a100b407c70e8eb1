package adib.khan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShootingActivityTest extends ShootingTestBase {

	// job 2: camera and preview, sensors, and the how-to notice until it is answered
	@Test
	public void startOpensCameraSensorsAndHowToNotice() {
		prefs().edit().remove("howto").commit();
		launch();
		assertTrue(shadowOf(camera()).isPreviewing());
		// the 4:3 preview fitted inside the screen
		ViewGroup.LayoutParams size = view(R.id.shootingRelativeLayoutCameraPreview).getLayoutParams();
		assertEquals(4 / 3.0, size.width / (double) size.height, 0.01);
		assertTrue(size.width <= Globals.SCREEN_WIDTH && size.height <= Globals.SCREEN_HEIGHT);
		assertTrue(shadowOf(sensorManager()).getListeners().size() > 0);

		// the notice's video button stores the answer and opens the how-to video
		AlertDialog howTo = ShadowAlertDialog.getLatestAlertDialog();
		howTo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs().getBoolean("howto", true));
		assertEquals(MyVideoView.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	// job 2: without a camera the error dialog shows, and dismissing it finishes the activity
	@Test
	public void noCameraShowsErrorThatFinishes() {
		ShadowCamera.clearCameraInfo();
		launch();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.camera_error_msg), shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	// job 3: each picture counted, tagged with the latest matrix, loaded and written as a pair
	@Test
	public void manualSeriesTagsLoadsAndWritesEachPicture() throws Exception {
		launch();
		// the phone turned 90 degrees about z; the activity keeps the transposed matrix
		float s = (float) Math.sin(Math.PI / 4);
		sense(gyroscope, 0, 0, 0);
		sense(rotationVector, 0, 0, s, s);
		shoot(1);
		assertEquals(1, activity.numbofpix);
		assertEquals(1, activity.loaded);
		assertTrue(shown(R.id.undoButton) && shown(R.id.resetButton));
		assertFalse(shown(R.id.acceptButton));
		File[] pair = tempFiles(2);
		Arrays.sort(pair);
		assertTrue(pair[0].getName().endsWith(".jpg") && pair[1].getName().endsWith(".txt"));
		String[] fields = ShootingActivity.readTextFile(pair[1].getPath()).split("EOL");
		assertEquals("0", fields[0].trim());
		String[] numbers = fields[1].trim().split(" ");
		float[] matrix = new float[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			matrix[i] = Float.parseFloat(numbers[i]);
		}
		assertArrayEquals(new float[] {0, 1, 0, -1, 0, 0, 0, 0, 1}, matrix, 1e-5f);

		// accept shows from the third picture
		shoot(1);
		assertFalse(shown(R.id.acceptButton));
		shoot(1);
		assertTrue(shown(R.id.acceptButton));
		assertEquals(6, tempFiles(6).length);
	}

	// job 4: undo drops the last picture and hides accept below 3; at 0 the series resets
	@Test
	public void undoDropsLastPictureAndResetClearsSeries() {
		launch();
		shoot(3);
		tempFiles(6);
		press(R.id.undoButton);
		draw();
		assertEquals(2, activity.numbofpix);
		assertEquals(2, activity.loaded);
		assertFalse(shown(R.id.acceptButton));
		assertEquals(4, tempFiles(4).length);
		press(R.id.undoButton);
		press(R.id.undoButton);
		draw();
		assertEquals(0, activity.numbofpix);
		assertFalse(shown(R.id.resetButton) || shown(R.id.undoButton));

		// reset clears the series and the temp folder
		shoot(2);
		tempFiles(4);
		press(R.id.resetButton);
		assertEquals(0, activity.numbofpix);
		assertEquals(0, tempFiles(0).length);
		assertTrue(shown(R.id.shootingImageButtonCapture));
	}

	// job 6: auto mode counts down, focuses, beeps before each timed shot and accepts at the count
	@Test
	public void autoModeCountsDownFocusesAndShootsTheCount() {
		launch();
		press(R.id.shootingModeButton);
		assertEquals(R.drawable.auto, background(R.id.shootingModeButton));
		assertTrue(shown(R.id.numberOfPhotosButton));
		// the interval cycles 0.5, 2, 5, 10 s and the count 3 to 7
		int[] speeds = {R.drawable.speed2, R.drawable.speed5, R.drawable.speed10, R.drawable.speed05, R.drawable.speed2};
		for (int speed : speeds) {
			press(R.id.timerOrWhistleButton);
			assertEquals(speed, background(R.id.timerOrWhistleButton));
		}
		int[] counts = {R.drawable.photos4, R.drawable.photos5, R.drawable.photos6, R.drawable.photos7, R.drawable.photos3};
		for (int count : counts) {
			press(R.id.numberOfPhotosButton);
			assertEquals(count, background(R.id.numberOfPhotosButton));
		}

		// three shots 2 s apart
		press(R.id.shootingImageButtonCapture);
		TextView label = (TextView) view(R.id.labelTextView);
		assertTrue(waitUntil(() -> "3".equals(label.getText().toString()), 1000));
		Camera camera = camera();
		assertTrue(waitUntil(() -> shadowOf(camera).hasRequestedAutoFocus(), 5000));
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertTrue(waitUntil(() -> shown(R.id.finalResultLayout), 8000));
		assertEquals(3, activity.numbofpix);
		assertEquals(3, activity.loaded);
		assertEquals(2, beeps);
	}

	// job 7: a whistle gives a beep and a capture 1.3 s later; pressing again turns it off
	@Test
	public void whistleBeepsThenCaptures() {
		launch();
		ShadowAudioRecord.setSourceProvider(recorder -> new ShadowAudioRecord.AudioRecordSource() {
			long sample = 0;

			@Override
			public int readInShortArray(short[] buffer, int offset, int length, boolean blocking) {
				for (int i = 0; i < length; i++, sample++) {
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 2000 * sample / 44100.0));
				}
				return length;
			}
		});
		press(R.id.timerOrWhistleButton);
		assertEquals(R.drawable.whistle, background(R.id.timerOrWhistleButton));
		assertTrue(waitUntil(() -> beeps > 0, 5000));
		long beeped = System.currentTimeMillis();
		assertTrue(waitUntil(() -> activity.numbofpix == 1, 5000));
		assertTrue(System.currentTimeMillis() - beeped >= 1200);
		press(R.id.timerOrWhistleButton);
		assertEquals(R.drawable.whistleoff, background(R.id.timerOrWhistleButton));
	}

	// job 8: flash off, torch, off (on where torch is missing); flip hides flash on the front camera
	@Test
	public void flashTogglesAndFlipSwitchesCamera() {
		launch();
		Camera.Parameters parameters = camera().getParameters();
		shadowOf(parameters).setSupportedFlashModes("torch", "on", "off");
		camera().setParameters(parameters);
		press(R.id.flashButton);
		assertEquals("torch", camera().getParameters().getFlashMode());
		assertEquals(R.drawable.torch, background(R.id.flashButton));
		press(R.id.flashButton);
		assertEquals("off", camera().getParameters().getFlashMode());
		assertEquals(R.drawable.flashoff, background(R.id.flashButton));

		parameters = camera().getParameters();
		shadowOf(parameters).setSupportedFlashModes("on", "off");
		camera().setParameters(parameters);
		press(R.id.flashButton);
		assertEquals("on", camera().getParameters().getFlashMode());
		press(R.id.flashButton);
		assertEquals("off", camera().getParameters().getFlashMode());

		press(R.id.flipCamButton);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertFalse(shown(R.id.flashButton));
		press(R.id.flipCamButton);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shown(R.id.flashButton));
	}

	// job 9: the overlay's alpha moves by 0.1 within 0.2 to 0.8, each button hidden at its end
	@Test
	public void overlayOpacityStaysWithinItsRange() {
		launch();
		shoot(1);
		View add = view(R.id.addTransperancyButton);
		View remove = view(R.id.removeTransperancyButton);
		for (int i = 0; i < 4; i++) {
			add.performClick();
		}
		assertEquals(0.8f, activity.glview.glalpha, 1e-6f);
		assertEquals(View.INVISIBLE, add.getVisibility());
		remove.performClick();
		assertEquals(0.7f, activity.glview.glalpha, 1e-5f);
		assertEquals(View.VISIBLE, add.getVisibility());
		for (int i = 0; i < 5; i++) {
			remove.performClick();
		}
		assertEquals(0.2f, activity.glview.glalpha, 1e-6f);
		assertEquals(View.INVISIBLE, remove.getVisibility());
	}

	// job 10: a tap on the preview asks for focus and takes no picture
	@Test
	public void tapOnPreviewFocusesWithoutShooting() {
		launch();
		activity.renderer.onSurfaceCreated(null, null);
		View preview = view(R.id.shootingRelativeLayoutCameraPreview);
		float x = preview.getWidth() / 2f;
		float y = preview.getHeight() / 2f;
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		Camera camera = camera();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		idle();
		assertEquals(0, activity.numbofpix);
	}
}
