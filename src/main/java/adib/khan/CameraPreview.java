package adib.khan;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * Shows the held camera's preview on its own surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	/**
	 * The largest picture size, and the largest preview size with the picture's aspect ratio
	 * (the largest of all when none has it). The flash starts off, as the flash button shows.
	 */
	public void setCameraParameters() {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size picture = largest(parameters.getSupportedPictureSizes(), 0);
		if (picture != null) {
			parameters.setPictureSize(picture.width, picture.height);
			Camera.Size preview = largest(parameters.getSupportedPreviewSizes(),
					picture.width / (double) picture.height);
			if (preview == null) {
				preview = largest(parameters.getSupportedPreviewSizes(), 0);
			}
			if (preview != null) {
				parameters.setPreviewSize(preview.width, preview.height);
			}
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		mCamera.setParameters(parameters);
	}

	// the largest size of the given aspect ratio, or of any when ratio is 0
	private static Camera.Size largest(List<Camera.Size> sizes, double ratio) {
		Camera.Size best = null;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (ratio > 0 && Math.abs(size.width / (double) size.height - ratio) > 0.01) {
					continue;
				}
				if (best == null || size.width * size.height > best.width * best.height) {
					best = size;
				}
			}
		}
		return best;
	}

	/**
	 * Megapixels of the active camera's largest picture size. Called before any camera is held,
	 * so it opens the camera for the reading. Negative when no camera can be opened.
	 */
	public float getCameraMegaPixelCount() {
		Camera camera = Globals.getCameraInstance(ShootingActivity.activeCam);
		if (camera == null) {
			return -1;
		}
		Camera.Size size = largest(camera.getParameters().getSupportedPictureSizes(), 0);
		camera.release();
		if (size == null) {
			return -1;
		}
		return size.width * size.height / 1000000f;
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceChanged(holder, 0, 0, 0);
	}

	/**
	 * (Re)starts the preview on this view's own holder, so the activity may pass null.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
