// Stand-in for the StartApp ad SDK: there is no ad server here, so no ad is shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppAd {
	public static void showAd(Context context) {
	}
}
