// Stand-in for the Pushe push notification SDK: without its server no message can arrive.
package co.ronash.pushe;

import android.content.Context;

public final class Pushe {
	public static void initialize(Context context, boolean showDialog) {
	}
}
