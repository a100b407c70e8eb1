package adib.khan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the GL view and hands touches on the result to the renderer. While disabled it takes
 * no touch, so a tap reaches the camera preview under it.
 */
public class GesturesView extends View {
	private final ViewerGLView glview;
	private final GestureDetector gestureDetector;
	private boolean enableTouch = false;
	private boolean doubleTapped = false;

	public GesturesView(Context context, AttributeSet attrs, ViewerGLView glview) {
		super(context, attrs);
		this.glview = glview;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				doubleTapped = true;
				return true;
			}
		});
	}

	public void setEnableTouch(boolean enable) {
		enableTouch = enable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableTouch) {
			return false;
		}
		doubleTapped = false;
		gestureDetector.onTouchEvent(event);
		// The second down of a double tap is sent as a double tap instead of a tap start.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			sendAction(doubleTapped ? 1 : 2, event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			sendAction(3, event);
		}
		return true;
	}

	private void sendAction(int action, MotionEvent event) {
		glview.xpos = event.getX();
		glview.ypos = event.getY();
		glview.action = action;
		glview.requestRender();
	}
}
