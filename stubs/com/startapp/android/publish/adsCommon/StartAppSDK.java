// Stand-in for the StartApp ad SDK: there is no ad server here, so there is nothing to set up.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
