/*
 * On click, stores howto as false through the editor passed in, commits it synchronously, then
 * asks the activity to show the how-to video.
 */
package adib.khan;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ShootingActivityHowToClickListener implements DialogInterface.OnClickListener {

  	final ShootingActivity 					activity;
	private final SharedPreferences.Editor editor;

  	ShootingActivityHowToClickListener(ShootingActivity activity, SharedPreferences.Editor ed){
  		this.activity = activity;
		this.editor = ed;
  	}

	public void onClick(DialogInterface dialog, int id) {
        editor.putBoolean("howto", false);
        editor.commit();
  		activity.displayHowToVideo();
	}
}
