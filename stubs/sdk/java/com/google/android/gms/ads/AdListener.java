// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/** Events of an interstitial; InterstitialAd calls them on the main looper. */
public abstract class AdListener
{
	public void onAdLoaded() {}

	public void onAdFailedToLoad( int errorCode ) {}

	public void onAdOpened() {}

	public void onAdClosed() {}
}
