/*
 * Manages one static Flurry interstitial. MLAds_Init creates it once, together with a listener,
 * and starts the first fetch. Preload and CheckPreloadState report the ad's readiness to native
 * code as an ADSSTATE_Preloading state with a result code, and Play shows the ad only when it is
 * ready. Closing the ad reports Finished and starts the next fetch, so the ad cycles through
 * fetch, show, close, fetch. The session start and stop calls follow the activity's lifecycle.
 */
package elreren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

/**
 * Wraps a single static Flurry interstitial, the engine's unit id as its ad space; state goes to
 * native code through MLJavaToNative.
 */
public class MLAds_Flurry
{
	public static final String MYCLASS_TAG = "MLADSFLU";

	/**
	 * Replaced on every MLAds_Init, but the ad keeps the context it was built with on the first
	 * call.
	 */
	private static Context m_context  = null; //android Context

	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	private static FlurryAdInterstitial mInterstitialAd = null;

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_OnActivityStart( Context context, Activity activity )
	{
		Log.i(MYCLASS_TAG, "MLAds_Flurry::MLAds_OnActivityStart()...");
		FlurryAgent.onStartSession( context, FLURRY_API_KEY );
	}

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_OnActivityStop( Context context, Activity activity )
	{
		Log.i(MYCLASS_TAG, "MLAds_Flurry::MLAds_OnActivityStop()...");
		FlurryAgent.onEndSession( context );
	}

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_Init( Context context, String adsUnitId )
	{
		m_context  = context;

		Log.i(MYCLASS_TAG, "MLAds_Flurry::MLAds_Init()...");

		// The ad and its ad space are set only once, like the AdMob interstitial.
		if(mInterstitialAd == null)
		{
			// The unit id from the first MLAds_Init becomes the ad space, and later ids are
			// ignored.
			mInterstitialAd = new FlurryAdInterstitial( m_context, adsUnitId );

			mInterstitialAd.setListener( new FlurryAdInterstitialListener()
				{
					@Override
					public void onFetched( FlurryAdInterstitial ad )
					{
						Log.i( MYCLASS_TAG, "MLAds_Flurry: onFetched()" );
					}

					@Override
					public void onDisplay( FlurryAdInterstitial ad )
					{
						Log.i( MYCLASS_TAG, "MLAds_Flurry: onDisplay()" );
					}

					@Override
					public void onClose( FlurryAdInterstitial ad )
					{
						Log.i( MYCLASS_TAG, "MLAds_Flurry: onClose()" );

						// Reports that the ad was viewed and closed, then fetches again so that
						// the next Play can find a ready ad.
						MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Finished, MLAdsManager.ADS_REWARDTYPE_ViewedClosed);

						//fetch for next
						MLAds_Preload();
					}

					@Override
					public void onError( FlurryAdInterstitial ad, int errorCode )
					{
						Log.i( MYCLASS_TAG, "MLAds_Flurry: onError() errorCode=" + errorCode );

						// No fetch is started here, so after an error the ad loads again only on
						// the next MLAds_Preload or close.
						MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_FaildToLoad, 0);
					}

				});

			//fetch first
			MLAds_Preload();
		}
	}

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_Preload()
	{
		// Before MLAds_Init, native code is told AdNull and nothing is fetched.
		if(mInterstitialAd == null)
		{
			Log.i(MYCLASS_TAG, "MLAds_Preload().. mInterstitialAd IS NULL! ...");
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
		}
		else
		{
			// A ready ad is not fetched again, so repeated preloads keep it.
			if( mInterstitialAd.isReady() == false )
			{
				Log.i(MYCLASS_TAG, "MLAds_Preload()[Flurry].. CALLING fetchAd()...");
				mInterstitialAd.fetchAd();
				// IsLoading is reported as soon as the fetch starts; onFetched only logs and sends
				// nothing to native code.
				MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading);
			}
			else
			{
				Log.i(MYCLASS_TAG, "MLAds_Preload()[Flurry]...ALREADY loaded ...");
			}
		}
	}

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_CheckPreloadState()
	{
		// Maps the ad's state to AdNull, IsLoaded or IsLoading, always under ADSSTATE_Preloading,
		// and starts no fetch.
		if(mInterstitialAd == null)
		{
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
			Log.i(MYCLASS_TAG, "MLAds_CheckPreloadState().. mInterstitialAd IS NULL! ...");
		}
		else if( mInterstitialAd.isReady() == true)
		{
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoaded);
		}
		else
		{
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading);
		}
	}

	//-----------------------------------------------------------------------------------------------	
	public static int MLAds_Play()
	{
		Log.i(MYCLASS_TAG, "MLAds_Flurry::MLAds_Play()...");

		// Every branch below overwrites this value, so NONE is never returned.
		int iRet = MLAdsManager.ADSPLAY_RESULT_NONE;

		// The result is InstanceNULL before MLAds_Init, DidNotLoad when the fetch has not finished
		// (no new fetch is started), and PlayingOK once displayAd is called.
		if(mInterstitialAd == null)
		{
			iRet = MLAdsManager.ADSPLAY_RESULT_InstanceNULL;
		}
		else if(mInterstitialAd.isReady() == false)
		{
			Log.i(MYCLASS_TAG, "MLAds_Flurry::MLAds_Play()...Ad did not load !!");
			iRet = MLAdsManager.ADSPLAY_RESULT_DidNotLoad;
		}
		else
		{
			Log.i(MYCLASS_TAG, "MLAds_Flurry::MLAds_Play() calling mInterstitialAd.displayAd()...");
			mInterstitialAd.displayAd();
			iRet = MLAdsManager.ADSPLAY_RESULT_PlayingOK;
		}

		return iRet;
	}

}
