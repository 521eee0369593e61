/*
 * Adds a footer banner ad to each extendable activity, first initialising the Mobile Ads SDK with
 * the app id from resources, but only when the paid edition's package is not found on the device.
 */
package andrei.brusentcov.languagetutor.fr;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.Helper;
import andrei.brusentcov.MyBaseApp;
import andrei.brusentcov.smartads.SmartBannerExtension;

import com.google.android.gms.ads.MobileAds;

public class MyApp extends MyBaseApp {
	@Override
	public void AddExtensions(ExtendableActivity activity) {
		boolean isProversionInstalled = Helper.IsAppInstalled("com.example.tutorapps.languagetutor.fr.pro",this);
		if(!isProversionInstalled)
		{			
			String admobAppId = getResources().getString(R.string.admob_app_id);
            // Initialisation runs on every call, before the banner extension is attached.
            MobileAds.initialize(getApplicationContext(),admobAppId);
			activity.AddExtension(new SmartBannerExtension(activity, R.string.footer_banner_id, R.id.flAdContainerMain));
		}
	}
}
