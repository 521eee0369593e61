// Stand-in for the ad service's request: no ad server is reachable, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	/** The code a listener is given when no ad could be fetched over the network. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
