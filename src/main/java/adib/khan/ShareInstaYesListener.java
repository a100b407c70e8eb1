/*
 * Handles the positive share-prompt button: sets the GL view's glnominate flag, requests a render
 * and logs a yes answer. shareInsta is left unchanged, so the prompt still shows on later runs.
 */
package adib.khan;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ShareInstaYesListener implements DialogInterface.OnClickListener {

	final ShareInstaDialogRunnable dialogRunnable;

	ShareInstaYesListener(ShareInstaDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialogRunnable.renderer.activity.glview.glnominate = true;
		dialogRunnable.renderer.activity.glview.requestRender();
		Map<String, String> ansParams = new HashMap<String, String>();
		ansParams.put( "Answer", "yes" );
		FlurryAgent.logEvent("SHARE_INSTAGRAM", ansParams);
 	}
}
