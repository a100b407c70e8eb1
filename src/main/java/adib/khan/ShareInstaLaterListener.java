package adib.khan;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class ShareInstaLaterListener implements DialogInterface.OnClickListener {

	final ShareInstaDialogRunnable dialogRunnable;

	ShareInstaLaterListener(ShareInstaDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}

	/**
	 * Stores shareInsta as true, and ShareInstaDialogRunnable checks that value before showing
	 * the prompt, so the prompt shows again next time. commit writes synchronously, then a later
	 * answer is logged.
	 */
	public void onClick(DialogInterface dialog, int id) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(dialogRunnable.renderer.activity.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("shareInsta", true);
		editor.commit();
		Map<String, String> ansParams = new HashMap<String, String>();
		ansParams.put( "Answer", "later" );
		FlurryAgent.logEvent("SHARE_INSTAGRAM", ansParams);
	}
}
