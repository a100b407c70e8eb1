// Stand-in for the Crashlytics crash reporter: without its server there is nothing to report to.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
	public static void start(Context context) {
	}
}
