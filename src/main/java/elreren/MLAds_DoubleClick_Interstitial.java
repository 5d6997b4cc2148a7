/*
 * Forwards each interstitial call to MLAds_AdMob_Interstitial. It adds logging on init and play
 * and keeps no state of its own.
 */
package elreren;

import android.content.Context;
import android.util.Log;

/**
 * DoubleClick (Ad Manager) units play through the same Google Mobile Ads interstitial, so each
 * call hands on to MLAds_AdMob_Interstitial.
 */
public class MLAds_DoubleClick_Interstitial
{
	public static final String MYCLASS_TAG = "MLADSDCI";

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_Init( Context context, String adUnitId )
	{
		Log.i(MYCLASS_TAG, "MLAds_DoubleClick_Interstitial::MLAds_Init()...");
		// The ad unit id goes on unchanged.
		MLAds_AdMob_Interstitial.MLAds_Init( context, adUnitId );
	}

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_Preload()
	{
		MLAds_AdMob_Interstitial.MLAds_Preload();
	}

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_CheckPreloadState()
	{
		MLAds_AdMob_Interstitial.MLAds_CheckPreloadState();
	}

	//-----------------------------------------------------------------------------------------------	
	public static int MLAds_Play()
	{
		Log.i(MYCLASS_TAG, "MLAds_DoubleClick_Interstitial::MLAds_Play()...");
		// The play result code comes back from the AdMob class unchanged.
		return MLAds_AdMob_Interstitial.MLAds_Play();
	}

}
