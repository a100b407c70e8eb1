/*
 * Button listener whose click does nothing; AlertDialog buttons close the dialog on their own.
 */
package adib.khan;

import android.content.DialogInterface;

class ShootingActivityDismissClickListener implements DialogInterface.OnClickListener {

  	final ShootingActivity activity;

  	ShootingActivityDismissClickListener(ShootingActivity activity){
  		this.activity = activity;
  	}

	public void onClick(DialogInterface dialog, int id) {
	}
}
