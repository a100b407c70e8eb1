package adib.khan;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ShareInstaNoListener implements DialogInterface.OnClickListener {

	final ShareInstaDialogRunnable dialogRunnable;

	ShareInstaNoListener(ShareInstaDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}

	/**
	 * Only logs a no answer. shareInsta is left unchanged, so ShareInstaDialogRunnable shows the
	 * prompt again next time.
	 */
	public void onClick(DialogInterface dialog, int id) {
		Map<String, String> ansParams = new HashMap<String, String>();
		ansParams.put( "Answer", "no" );
		FlurryAgent.logEvent("SHARE_INSTAGRAM", ansParams);
   }
}
