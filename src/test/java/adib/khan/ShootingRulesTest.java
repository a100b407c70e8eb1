package adib.khan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

/**
 * The rules the shooting jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShootingRulesTest extends ShootingTestBase {

	private int focalLengthFor(float megaPixels) {
		ReflectionHelpers.callInstanceMethod(activity, "calculateDefaultFocalLength",
				ClassParameter.from(float.class, megaPixels));
		return Globals.FOCAL_LENGTH;
	}

	// up to 2.5 MP gives 42, up to 6 gives 35, above gives 30; a negative count changes nothing
	@Test
	public void focalLengthRanges() {
		launch();
		assertEquals(42, focalLengthFor(0.48f));
		assertEquals(42, focalLengthFor(2.5f));
		assertEquals(35, focalLengthFor(2.6f));
		assertEquals(35, focalLengthFor(6f));
		assertEquals(30, focalLengthFor(6.1f));
		assertEquals(30, focalLengthFor(-1f));
	}

	// low memory wraps the count after 5 photos instead of 7
	@Test
	public void photoCountWrapsEarlierOnLowMemory() {
		launch();
		ReflectionHelpers.setField(activity, "limitphotos", true);
		press(R.id.shootingModeButton);
		press(R.id.numberOfPhotosButton);
		press(R.id.numberOfPhotosButton);
		assertEquals(R.drawable.photos5, background(R.id.numberOfPhotosButton));
		press(R.id.numberOfPhotosButton);
		assertEquals(R.drawable.photos3, background(R.id.numberOfPhotosButton));
	}

	// an "on" flash raises the auto interval to 5 s, and the 0.5 s interval turns it off again
	@Test
	public void flashOnAndShortIntervalsExcludeEachOther() {
		launch();
		press(R.id.shootingModeButton);
		assertEquals(R.drawable.speed05, background(R.id.timerOrWhistleButton));
		press(R.id.flashButton);
		assertEquals("on", camera().getParameters().getFlashMode());
		assertEquals(R.drawable.speed5, background(R.id.timerOrWhistleButton));
		press(R.id.timerOrWhistleButton);
		assertEquals("on", camera().getParameters().getFlashMode());
		press(R.id.timerOrWhistleButton);
		assertEquals(R.drawable.speed05, background(R.id.timerOrWhistleButton));
		assertEquals("off", camera().getParameters().getFlashMode());
	}

	// only an even count of 6 to 14 temp files is reloaded; any other set is deleted
	@Test
	public void reloadKeepsOnlyWholeSeries() throws IOException {
		for (int i = 0; i < 2; i++) {
			ResultScreenTest.writePair("pic" + i, "0 EOL 1 0 0 0 1 0 0 0 1 EOL ");
		}
		launch();
		assertEquals(0, count(Globals.tempDir));
		assertTrue(shown(R.id.shootingImageButtonCapture));
		assertFalse(shown(R.id.finalResultLayout));

		controller.pause();
		for (int i = 0; i < 8; i++) {
			ResultScreenTest.writePair("pic" + i, "0 EOL 1 0 0 0 1 0 0 0 1 EOL ");
		}
		controller.resume();
		assertEquals(0, count(Globals.tempDir));
	}

	// the .txt gives the front-camera flag and the matrix; a broken one skips just its picture
	@Test
	public void reloadReadsFlagAndMatrixAndSkipsBrokenText() throws IOException {
		ResultScreenTest.writePair("a", "1 EOL 0.0 1.0 0.0 -1.0 0.0 0.0 0.0 0.0 1.0 EOL 1 0 0 0 1 0 0 0 1 ");
		ResultScreenTest.writePair("b", "0 EOL 1.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 1.0 EOL ");
		ResultScreenTest.writePair("c", "no matrix here");
		launch();
		assertEquals(2, activity.pictures.size());
		// the folder's listing order is the file system's
		PictureObject front = activity.pictures.get(0);
		PictureObject back = activity.pictures.get(1);
		if (!front.isFrontcam()) {
			front = back;
			back = activity.pictures.get(0);
		}
		assertTrue(front.isFromfile() && front.isFrontcam());
		assertFalse(back.isFrontcam());
		assertArrayEquals(new float[] {0, 1, 0, -1, 0, 0, 0, 0, 1}, front.getRotMat(), 0);
		assertEquals(5, front.getBytes().length);
	}
}
