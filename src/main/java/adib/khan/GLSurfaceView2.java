package adib.khan;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The framework's GLSurfaceView, with the renderer type the app's views take.
 */
public class GLSurfaceView2 extends GLSurfaceView {

	public GLSurfaceView2(Context context) {
		super(context);
	}

	public interface Renderer extends GLSurfaceView.Renderer {
	}
}
