/*
 * Slides the final-result layout into view with the activity's bottomUp animation and shows the
 * share prompt when the stored preference allows. After 500 ms it restores drawing of the GL view.
 */
package adib.khan;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;

class ShareInstaDialogRunnable implements Runnable {

		final ShootingActivity.MRenderer renderer;

		ShareInstaDialogRunnable(ShootingActivity.MRenderer renderer){
			this.renderer = renderer;
		}

		public void run(){
			RelativeLayout finalLayout = renderer.activity.findViewById(R.id.finalResultLayout);
			finalLayout.startAnimation(renderer.activity.bottomUp);
			finalLayout.setVisibility(View.VISIBLE);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(renderer.activity.getApplicationContext());
			// A missing key counts as true, so the prompt keeps appearing until the No button
			// stores false.
			boolean shareInsta = preferences.getBoolean("shareInsta", true);
			if(shareInsta){
				AlertDialog.Builder builder = new AlertDialog.Builder(renderer.activity);
				builder.setMessage(R.string.shareInsta)
						.setPositiveButton(R.string.yesButton, new ShareInstaYesListener(this))
						.setNeutralButton(R.string.noButton, new ShareInstaNoListener(this))
						.setNegativeButton(R.string.laterButton, new ShareInstaLaterListener(this));
				builder.show();
			}
			// The Timer runs the fade task on its own thread after 500 ms, not on the thread that
			// ran this method.
			Timer instaTimer = new Timer();
			instaTimer.schedule(new ShareInstaFadeTask(this), 500);
		}
}
