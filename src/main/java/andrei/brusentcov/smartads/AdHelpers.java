package andrei.brusentcov.smartads;

import andrei.brusentcov.common.android.ActivityHelper;

import android.app.Activity;

public class AdHelpers {

	/**
	 * Online, opens the store page of the advertised app; offline, does nothing.
	 */
	public static void ProcessOfflineBannerClick(HouseAdData data, boolean isOnline, Activity activity) {
		if (isOnline)
			ActivityHelper.OpenLinkSafe("market://details?id=" + activity.getString(data.AppID), activity);
	}
}
