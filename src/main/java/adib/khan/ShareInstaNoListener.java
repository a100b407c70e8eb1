/*
 * Handles the neutral share-prompt button built in ShareInstaDialogRunnable, which carries the
 * noButton label rather than the negative slot.
 */
package adib.khan;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ShareInstaNoListener implements DialogInterface.OnClickListener {

	final ShareInstaDialogRunnable dialogRunnable;

	ShareInstaNoListener(ShareInstaDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}

	/**
	 * Stores shareInsta as false, so ShareInstaDialogRunnable stops showing the prompt, then logs
	 * a no answer.
	 */
	public void onClick(DialogInterface dialog, int id) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(dialogRunnable.renderer.activity.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("shareInsta", false);
		// commit blocks until the value is written and returns whether it succeeded; the result is
		// not checked here.
		editor.commit();
		Map<String, String> ansParams = new HashMap<String, String>();
		ansParams.put( "Answer", "no" );
		// All three prompt buttons log the same event name and differ only in the Answer value.
		FlurryAgent.logEvent("SHARE_INSTAGRAM", ansParams);
   }
}
