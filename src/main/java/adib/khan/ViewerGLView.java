package adib.khan;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL view over the camera preview. Other threads set its flags and request a render, and the
 * renderer clears each flag before doing its work.
 */
public class ViewerGLView extends GLSurfaceView {
	volatile boolean glinit = false;
	volatile boolean glload = false;
	volatile boolean gldraw = false;
	volatile boolean gldrawfinal = false;
	volatile boolean glreset = false;
	volatile boolean glundo = false;
	volatile boolean glsave = false;
	volatile boolean gltmpsave = false;
	volatile boolean glnominate = false;
	volatile float glalpha = 0.4f;

	// the latest gesture: 1 double tap, 2 tap start, 3 tap end
	volatile int action = 0;
	volatile float xpos = 0;
	volatile float ypos = 0;

	public ViewerGLView(Context context, Renderer renderer) {
		super(context);
		setEGLContextClientVersion(2);
		// translucent, since it is drawn over the camera preview with an alpha
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setRenderer(renderer);
	}
}
