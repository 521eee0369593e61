// Stand-in for the ad service's listener: told when a banner could not be loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
