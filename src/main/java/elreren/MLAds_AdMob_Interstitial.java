/*
 * Drives one Google Mobile Ads interstitial for MLAdsManager and reports its state to native.
 * MLAds_Init creates the ad once, sets its unit id, starts the first load and attaches a listener
 * that reports close and load failure and starts a new load after each close. MLAds_Preload starts
 * a load only when the ad is neither loading nor loaded, MLAds_CheckPreloadState reports the
 * current load state, and MLAds_Play shows the ad only once it is loaded.
 */
package elreren;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MLAds_AdMob_Interstitial
{
	public static final String MYCLASS_TAG = "MLADSMOI";

	private static Context m_context  = null; //android Context

	/**
	 * Shared static ad; its unit id is fixed when it is first created, so later Init calls with
	 * another id keep the old one.
	 */
	private static InterstitialAd mInterstitialAd = null;

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_Init( Context context, String adUnitId )
	{
		m_context  = context;

		Log.i(MYCLASS_TAG, "MLAdsCreate_AdMob_Interstitial()...");
		
		// Later calls only update m_context; the unit id and listener stay as first set.
		if(mInterstitialAd == null)
		{
			mInterstitialAd = new InterstitialAd( m_context );
			mInterstitialAd.setAdUnitId( adUnitId );

			//preload first 
			MLAds_Preload();
			
			// Attached after the first load request has already been issued.
			mInterstitialAd.setAdListener( new AdListener()
				{
					@Override
					public void onAdClosed()
					{
						Log.i( MYCLASS_TAG, "MLAdsCreate_AdMob_Interstitial: onAdClosed()" );

						// A close is always reported as ViewedClosed, and a new load starts at
						// once so the next play has an ad ready.
						MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Finished, MLAdsManager.ADS_REWARDTYPE_ViewedClosed);

						//preload for next
						MLAds_Preload();
					}

					@Override
					public void onAdFailedToLoad( int errorCode )
					{
						//can return with error code defined in AdRequest
						Log.i( MYCLASS_TAG, "MLAdsCreate_AdMob_Interstitial: onAdClosed()" );
						
						// The errorCode is not forwarded, so native receives FaildToLoad with 0;
						// no reload starts here, and the next MLAds_Preload retries because the ad
						// is then neither loading nor loaded.
						MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_FaildToLoad, 0);
							
					}

					@Override
					public void onAdLoaded()
					{
						Log.i( MYCLASS_TAG, "MLAdsCreate_AdMob_Interstitial: onAdLoaded()" );
					}

					@Override
					public void onAdOpened()
					{
						Log.i( MYCLASS_TAG, "MLAdsCreate_AdMob_Interstitial: onAdOpened()" );
					}

				});

		}

	}

	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_Preload()
	{
		if(mInterstitialAd == null)
		{
			Log.i(MYCLASS_TAG, "MLAds_Preload().. mInterstitialAd IS NULL! ...");
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
		}
		else
		{	// if not loading / not loaded...
			// Skips loadAd while a request is in flight or a loaded ad waits to be shown, so
			// repeated preload calls do not start a second request.
			if (    mInterstitialAd.isLoading()==false  
				 && mInterstitialAd.isLoaded()==false   )
			{
				Log.i(MYCLASS_TAG, "MLAds_Preload()[AdMob_].. CALLING loadAd()..."); 
				final AdRequest adRequest = new AdRequest.Builder().build();

				if(adRequest == null)
				{
					Log.i(MYCLASS_TAG, "MLAds_Preload()[AdMob_].adRequest NULL!...");
				} 
				else
				{
					//set notification & std calls...
					MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_CallingPreload);

					mInterstitialAd.loadAd( adRequest );
					
					Log.i(MYCLASS_TAG, "MLAds_Preload()[AdMob_]:loadAd.returned"); 

					// Reads the state right after loadAd returns; PreloadCalled is sent when
					// neither the loaded nor the loading flag is set yet.
					if( mInterstitialAd.isLoaded() == true)
					{
						MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoaded);
					} 
					else if( mInterstitialAd.isLoading() == true)
					{
						MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading);
					}
					else
					{
						MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_PreloadCalled);
					}
				} 

				
			} 
			else
			{
				//we cannot reload while yet loading/already loaded, 
				Log.i(MYCLASS_TAG, "MLAds_Preload()[AdMob_]...ALREADY loading or loaded ...");
			}   
		}

	}
	
	//-----------------------------------------------------------------------------------------------	
	public static void MLAds_CheckPreloadState()
	{
		if(mInterstitialAd == null)
		{
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
			Log.i(MYCLASS_TAG, "MLAds_CheckPreloadState().. mInterstitialAd IS NULL! ...");
		}
		else
		{
			
			if( mInterstitialAd.isLoaded() == true)
			{
				MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoaded);
			}
			else if( mInterstitialAd.isLoading() == true)
			{
				MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading);
			}
			else
			{
				// An idle ad reports NotLoading, which is where a failed load leaves it until the
				// next preload.
				MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_NotLoading);	
			}
				
		}
	}
	

//-----------------------------------------------------------------------------------------------	
	public static int MLAds_Play()
	{
		Log.i(MYCLASS_TAG, "MLAdsPlay_AdMob_Interstitial()...");

		int iRet = MLAdsManager.ADSPLAY_RESULT_NONE;
		
		if(mInterstitialAd == null)
		{
			iRet = MLAdsManager.ADSPLAY_RESULT_InstanceNULL;
		}
		else
		{
			// Only a loaded ad is shown; DidNotLoad starts no load, leaving that to the close
			// listener or the next preload.
			if(mInterstitialAd.isLoaded() == false)
			{
				Log.i(MYCLASS_TAG, "MLAdsPlay_AdMob_Interstitial()...Ad did not load !!");
				iRet = MLAdsManager.ADSPLAY_RESULT_DidNotLoad;
			}
			else
			{
				Log.i(MYCLASS_TAG, "MLAdsPlay_AdMob_Interstitial() calling mInterstitialAd.show()...");
				mInterstitialAd.show();
				iRet = MLAdsManager.ADSPLAY_RESULT_PlayingOK;
			}
		}
		
		return iRet;
	}

}
