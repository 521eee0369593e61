/*
 * Activity extension that fills a container view with a banner: a network ad when connected,
 * otherwise an inflated house banner filled from HouseAdData. onCreate obtains the connectivity
 * service; onStart finds the container, reads the two heights and calls onConfigurationChanged,
 * which sizes the container for the orientation and shows an ad. onRestart and later configuration
 * changes refresh the ad again. currentAdView tracks the latest network banner, so a replacement
 * destroys the old one and late failure callbacks from it are ignored. When a network ad fails to
 * load, the house banner takes its place.
 */
package andrei.brusentcov.smartads;

import andrei.brusentcov.Extension;
import andrei.brusentcov.languagetutor.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class SmartBannerExtension extends Extension {

    ViewGroup adContainer;
    int adHeightLandscape;
    int adHeightPortrait;
    ConnectivityManager cm;
    AdView currentAdView;
    /**
     * One generator reused across refreshes for house-ad picks.
     */
    final Random rnd = new Random();

    public final Activity Host;
    final int AdUnitResId;
    final int AdContainerId;

    /**
     * The ad unit is given as a string resource ID and the container as a view ID, both resolved
     * later against the host.
     */
    public SmartBannerExtension(Activity activity, int adUnitResId, int adContainerId){
        Host = activity;
        AdUnitResId = adUnitResId;
        AdContainerId = adContainerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        cm = (ConnectivityManager)Host.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Until this lookup runs, adContainer is null and onConfigurationChanged does nothing.
        adContainer = (ViewGroup)Host.findViewById(AdContainerId);

        Resources r = Host.getResources();
        adHeightLandscape = r.getDimensionPixelSize(R.dimen.ad_height_landscape);
        adHeightPortrait = r.getDimensionPixelSize(R.dimen.ad_height_portrait);
        // The landscape height is set first and then replaced by the value for the current
        // orientation in the call below.
        adContainer.setMinimumHeight(adHeightLandscape);
        // Reuses the configuration path to size the container and load the first ad.
        onConfigurationChanged(r.getConfiguration());
    }

    @Override
    public void onRestart(){
        ShowAds();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        if(adContainer != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                adContainer.setMinimumHeight(adHeightLandscape);
            else
                adContainer.setMinimumHeight(adHeightPortrait);

            // Every orientation change replaces the banner with a new request.
            ShowAds();
        }
    }

    private void ShowAds(){
        // The banner being replaced is destroyed, which releases its web view and pending load.
        if(currentAdView != null)
            currentAdView.destroy();
        // No connection, or an error while checking, goes straight to the house banner without a
        // network request.
        if(CheckInternetConnection()){
            ShowAdmobAd();
        }
        else{
            ShowOfflineAd();
        }
    }

    private void ShowAdmobAd(){
        if(adContainer != null) {
            // Clearing first leaves the container holding only this new banner.
            adContainer.removeAllViews();

            Resources r = Host.getResources();
            final AdView adView = new AdView(Host);
            // Set before loading so the failure listener can compare against it.
            currentAdView = adView;
            adContainer.addView(adView);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(r.getString(AdUnitResId));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A banner that a newer one has replaced leaves the container alone.
                    if(adView == currentAdView)
                        ShowOfflineAd();
                }
            });

            adView.loadAd(adRequest);
        }
    }

    @SuppressLint("InflateParams")
    private void ShowOfflineAd(){
        adContainer.removeAllViews();
        // Inflated without a parent; addView then attaches it with default layout parameters.
        View v = Host.getLayoutInflater().inflate(R.layout.offline_banner, null);
        adContainer.addView(v);
        InitAd(v);
    }

    void InitAd(View v){
        // Each call draws a new random entry, so each refresh may show a different house ad.
        final HouseAdData data = HouseAdData.GetRandomAdvert(rnd);

        ImageView imgAdBanner = (ImageView)v.findViewById(R.id.imgAdBanner);
        TextView txtAdAppName = (TextView)v.findViewById(R.id.txtAdAppName);
        TextView txtAdAppDscription = (TextView)v.findViewById(R.id.txtAdAppDscription);

        imgAdBanner.setImageResource(data.Icon);
        txtAdAppName.setText(data.AppName);
        txtAdAppDscription.setText(data.AppDescription);

        v.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked again at click time rather than reused from when
                        // the banner was shown.
                        AdHelpers.ProcessOfflineBannerClick(data, CheckInternetConnection(), SmartBannerExtension.this.Host);
                    }
                }
        );
    }

    /**
     * Any exception, including one from cm still being null before onCreate, is printed and
     * reported as no connection.
     */
    public boolean CheckInternetConnection(){
        try{
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        catch (Throwable t){
            t.printStackTrace();
        }

        return false;
    }
}
