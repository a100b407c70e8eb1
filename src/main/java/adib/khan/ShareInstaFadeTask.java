/*
 * Sets the GL view's glalpha to 1 and gldraw to true, then requests a render so the change is
 * drawn.
 */
package adib.khan;

import java.util.TimerTask;

class ShareInstaFadeTask extends TimerTask {

	final ShareInstaDialogRunnable dialogRunnable;

	ShareInstaFadeTask(ShareInstaDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}

	public void run() {
		dialogRunnable.renderer.activity.glview.glalpha = 1.0f;
		dialogRunnable.renderer.activity.glview.gldraw = true;
		dialogRunnable.renderer.activity.glview.requestRender();
	}
}
