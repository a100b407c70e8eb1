package adib.khan;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import java.io.File;

/**
 * Settings and helpers shared by the shooting screen, its renderer and the gallery.
 */
public class Globals {
	public static final String TAG = "360Ball";

	public static boolean useAutoFocus = true;
	/**
	 * Handed to Core.init. calculateDefaultFocalLength sets 42, 35 or 30 from the camera's
	 * megapixels.
	 */
	public static int FOCAL_LENGTH = 35;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static double SCREEN_ASPECT_RATIO = 0;
	/**
	 * Set when the gallery opens, so the next pause skips the media broadcast.
	 */
	public static boolean IS_SCAN_IGNORE = false;
	public static boolean IS_SCAN_MEDIA = false;
	/**
	 * Handed to Core.draw.
	 */
	public static boolean flip = false;

	// the app's own folder on external storage
	public static File appRoot = new File(Environment.getExternalStorageDirectory(), TAG);
	/**
	 * The .jpg and .txt pairs of the current series, kept so the series can be reloaded.
	 */
	public static File tempDir = new File(appRoot, "temp");
	/**
	 * Pictures written for sharing and posting.
	 */
	public static File tempResultDir = new File(appRoot, "share");
	/**
	 * Saved pictures, which the gallery shows.
	 */
	public static File imageRoot = new File(appRoot, "images");

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Returns null when the camera does not exist or cannot be opened.
	 */
	public static Camera getCameraInstance(int id) {
		if (id >= Camera.getNumberOfCameras()) {
			return null;
		}
		try {
			return Camera.open(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Turns the preview to match the display. A front camera's preview is mirrored, so its
	 * rotation is taken the other way.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		if (camera == null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	// empty the temp folder
	public static void deleteTempFiles() {
		File[] children = tempDir.listFiles();
		if (children != null) {
			for (File child : children) {
				child.delete();
			}
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
