// Stand-in for the Flurry SDK interface com.flurry.android.ads.FlurryAdInterstitialListener.
package com.flurry.android.ads;

public interface FlurryAdInterstitialListener
{
	void onFetched( FlurryAdInterstitial ad );

	void onDisplay( FlurryAdInterstitial ad );

	void onClose( FlurryAdInterstitial ad );

	void onError( FlurryAdInterstitial ad, int errorCode );
}
