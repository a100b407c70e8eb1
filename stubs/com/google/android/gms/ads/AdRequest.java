// Stand-in for Google Mobile Ads' AdRequest: no ad server can be had here.
package com.google.android.gms.ads;

public final class AdRequest {

	/** No fill: the server had no ad to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
