/*
 * Routes ad requests from native code to one selected provider and forwards activity lifecycle
 * events to the providers. Static state holds the context and activity from mamSetContext plus the
 * provider id, ad type and unit id that mamInitProvider reads back from native. mamPreload,
 * MLAds_CheckPreloadState and mamPlay then dispatch on that provider and type pair. The integer
 * constants form the protocol shared with native: provider and type ids, state codes and result
 * codes passed to MLJavaToNative.natNotifyAdsStateChanged. Only the Interstitial type is
 * dispatched; any other pair is logged and, in mamPlay, also reported as ProviderNotFound.
 */
package elreren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

// Ads Manager
//_____________________________________________________________________________
public class MLAdsManager
{
	public static final String MYCLASS_TAG = "MLADSMAN";

	/**
	 * Null until mamSetContext runs; lifecycle and init calls pass these straight to the
	 * providers, so mamSetContext must come first.
	 */
	private static Context  m_context   = null; //android Context
	private static Activity m_activity  = null;

	//static state vars
	static int m_adsProvider    = MLAdsManager.ADSPROVIDER_NONE;
	/**
	 * Together with m_adsProvider selects the branch in each dispatch method; it starts at NONE,
	 * so dispatch calls made before mamInitProvider fall into the bad provider branch.
	 */
	static int m_adsType        = MLAdsManager.ADSTYPE_NONE;
	/**
	 * Unit id read from native and handed to the selected provider's Init; empty until
	 * mamInitProvider runs.
	 */
	static String m_adsUnitId   = "";

	//adsProviders
	public static final int ADSPROVIDER_NONE        = 1000;
	/**
	 * These ids must match what native returns from natGetAdsProviderID, since dispatch compares
	 * them directly.
	 */
	public static final int ADSPROVIDER_AdMob       = 1001;
	public static final int ADSPROVIDER_DoubleClick = 1002; //dfp
	public static final int ADSPROVIDER_TapJoy      = 1003;
	public static final int ADSPROVIDER_Flurry      = 1004;
	public static final int ADSPROVIDER_AdColony    = 1005;

	//adsTypes
	public static final int ADSTYPE_NONE            = 2000;
	/**
	 * The only type that any dispatch method handles.
	 */
	public static final int ADSTYPE_Interstitial    = 2001;

	//states reported by java to Native 
	public static final int ADSSTATE_NONE                   = 3000;
	public static final int ADSSTATE_Playing                = 3001;
	public static final int ADSSTATE_Finished               = 3002;
	public static final int ADSSTATE_Preloading             = 3004;
	/**
	 * Negative state codes mark failures, positive ones normal progress.
	 */
	public static final int ADSSTATE_ProviderNotFound       = -3003;
	public static final int ADSSTATE_FaildToLoad            = -3005;
	
	//result codes for loading and playback
	public static final int ADSPLAY_RESULT_NONE         = 4000;
	public static final int ADSPLAY_RESULT_AdNull       = 4000;
	public static final int ADSPLAY_RESULT_NotLoading   = 4001;
	public static final int ADSPLAY_RESULT_PlayingOK    = 4001;
	public static final int ADSPLAY_RESULT_FetchError   = 4002;
	public static final int ADSPLAY_RESULT_OtherError   = 4003;
	
	/**
	 * Negative play results mean nothing was shown: InstanceNULL when the provider object does not
	 * exist, DidNotLoad when it exists but holds no loaded ad.
	 */
	public static final int ADSPLAY_RESULT_InstanceNULL = -4002;
	public static final int ADSPLAY_RESULT_DidNotLoad   = -4003;
	

	public static final int ADSPLAY_RESULT_CheckingPreloadState                 = 4004;
	public static final int ADSPLAY_RESULT_CallingPreload                       = 4005;
	public static final int ADSPLAY_RESULT_PreloadCalled                        = 4006;
	public static final int ADSPLAY_RESULT_IsWaitingFirstLoading                = 4007;
	public static final int ADSPLAY_RESULT_PreloadStarted                       = 4008;
	/**
	 * Sent with ADSSTATE_Preloading by the preload and check methods of the providers.
	 */
	public static final int ADSPLAY_RESULT_IsLoading                            = 4009;
	public static final int ADSPLAY_RESULT_IsLoaded                 			= 4010;


	//results reported by providers when playback finished
	public static final int ADS_REWARDTYPE_None         = 5000;
	/**
	 * Sent with ADSSTATE_Finished by MLAdColony and by the AdMob close listener.
	 */
	public static final int ADS_REWARDTYPE_ViewedClosed = 5001;
	public static final int ADS_REWARDTYPE_ViewedClicked= 5002;

	//===============================================================================================
	// basic pipeline is:
	// 1. set context and activity, providers need them to run
	// 2. forward activity start/stop and pause/resume to the providers
	// 3. init the provider with the values from native, then preload
	// 4. check the preload state periodically, then play
	public static void mamSetContext( Context context, Activity activity )
	{
		m_context   = context;
		m_activity  = activity;
	}

	//-----------------------------------------------------------------------------------------------
	public static void mamOnActivityStart()
	{
		Log.i(MYCLASS_TAG, "mamOnActivityStart()...");
		
		// Start reaches TapJoy, Flurry and AdColony whatever provider is selected; AdColony
		// configures its SDK here and stores the activity that its later Init and resume calls
		// use.
		MLAds_TapJoy.MLAds_OnActivityStart( m_context, m_activity );
		MLAds_Flurry.MLAds_OnActivityStart( m_context, m_activity );
		MLAds_AdColony.MLAds_OnActivityStart( m_context, m_activity );
	}
	//-----------------------------------------------------------------------------------------------
	public static void mamOnActivityStop()
	{
		Log.i(MYCLASS_TAG, "mamOnActivityStop()...");
		
		MLAds_TapJoy.MLAds_OnActivityStop( m_context, m_activity );
		MLAds_Flurry.MLAds_OnActivityStop( m_context, m_activity );
		MLAds_AdColony.MLAds_OnActivityStop( m_context, m_activity );
	}
	
		//-----------------------------------------------------------------------------------------------
	public static void mamOnPause()
	{
		Log.i(MYCLASS_TAG, "mamOnPause()...");
		// Only AdColony receives pause and resume; no other provider gets these events from here.
		MLAds_AdColony.MLAds_OnPause( m_context, m_activity );
	}
	//-----------------------------------------------------------------------------------------------
	public static void mamOnResume()
	{
		Log.i(MYCLASS_TAG, "mamOnResume()...");
		MLAds_AdColony.MLAds_OnResume( m_context, m_activity );
	}
	
	//-----------------------------------------------------------------------------------------------
	public static void mamSetProvider( int iProvider )
	{
		// No validation; an unknown id simply matches no dispatch branch.
		m_adsProvider = iProvider;
	}
	//-----------------------------------------------------------------------------------------------
	public static void mamSetType( int iType )
	{
		m_adsType = iType;
	}
	//-----------------------------------------------------------------------------------------------
	public static void mamSetUnitID( String adsUnitId )
	{
		m_adsUnitId = adsUnitId;
	}

	//-----------------------------------------------------------------------------------------------
	public static void mamInitProvider()
	{
		Log.i(MYCLASS_TAG, "mamInitProvider()...");
		
		//get current state from native
		int AdsProviderID   = MLJavaToNative.natGetAdsProviderID();
		int AdsType         = MLJavaToNative.natGetCurrentAdsType();
		String AdsUnitID    = MLJavaToNative.natGetAdsProviderUnitIDString();
		
		//set current values
		mamSetProvider  ( AdsProviderID );
		mamSetType      ( AdsType );
		mamSetUnitID    ( AdsUnitID );
		
		//init current provider and type
		if( m_adsProvider == ADSPROVIDER_AdMob && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_AdMob_Interstitial.MLAds_Init( m_context, m_adsUnitId );
		}
		else if(m_adsProvider == ADSPROVIDER_DoubleClick && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_DoubleClick_Interstitial.MLAds_Init( m_context, m_adsUnitId );
		}
		else if( m_adsProvider == ADSPROVIDER_TapJoy && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_TapJoy.MLAds_Init(m_context , m_adsUnitId);
		}
		else if( m_adsProvider == ADSPROVIDER_Flurry && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_Flurry.MLAds_Init( m_context, m_adsUnitId );
		}
		else if( m_adsProvider == ADSPROVIDER_AdColony && m_adsType == ADSTYPE_Interstitial)
		{
			// For example provider 1005 with type 2001 lands here; AdColony Init also preloads, so
			// native already receives a Preloading notice during init.
			MLAds_AdColony.MLAds_Init( m_context, m_adsUnitId );
		}
		else
		{
			Log.i(MYCLASS_TAG, "mamInitProvider()...bad provider("+m_adsProvider+") / type ("+m_adsType+") !!");
		}
	}
	//-----------------------------------------------------------------------------------------------
	public static void mamPreload()
	{
		Log.i(MYCLASS_TAG, "mamPreload()...");
		
		//preload current provider and type
		if( m_adsProvider == ADSPROVIDER_AdMob && m_adsType == ADSTYPE_Interstitial)
		{
			// Init runs again before preload; for AdMob it only builds the ad on the first call,
			// and that first build already starts a load, so the Preload that follows then logs
			// the ad as already loading.
			MLAds_AdMob_Interstitial.MLAds_Init( m_context, m_adsUnitId );
			MLAds_AdMob_Interstitial.MLAds_Preload();
		}
		else if(m_adsProvider == ADSPROVIDER_DoubleClick && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_DoubleClick_Interstitial.MLAds_Init( m_context, m_adsUnitId );
			MLAds_DoubleClick_Interstitial.MLAds_Preload();
		}
		else if( m_adsProvider == ADSPROVIDER_TapJoy && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_TapJoy.MLAds_Init(m_context , m_adsUnitId);
			MLAds_TapJoy.MLAds_Preload();
		}
		else if( m_adsProvider == ADSPROVIDER_Flurry && m_adsType == ADSTYPE_Interstitial)
		{
			// Flurry and AdColony preload without re-init, so their init must already have run
			// through mamInitProvider.
			MLAds_Flurry.MLAds_Preload();
		}
		else if( m_adsProvider == ADSPROVIDER_AdColony && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_AdColony.MLAds_Preload();
		}
		else
		{
			Log.i(MYCLASS_TAG, "mamPreload()...bad provider("+m_adsProvider+") / type ("+m_adsType+") !!");
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	public static void MLAds_CheckPreloadState()
	{
		//check only for current provider and type
		if( m_adsProvider == ADSPROVIDER_AdMob && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_AdMob_Interstitial.MLAds_CheckPreloadState();
		}
		else if(m_adsProvider == ADSPROVIDER_DoubleClick && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_DoubleClick_Interstitial.MLAds_CheckPreloadState();
		}
		else if( m_adsProvider == ADSPROVIDER_TapJoy && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_TapJoy.MLAds_CheckPreloadState();
		}
		else if( m_adsProvider == ADSPROVIDER_Flurry && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_Flurry.MLAds_CheckPreloadState();
		}
		else if( m_adsProvider == ADSPROVIDER_AdColony && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_AdColony.MLAds_CheckPreloadState();
		}
		else
		{
			Log.i(MYCLASS_TAG, "MLAds_CheckPreloadState()...bad provider("+m_adsProvider+") / type ("+m_adsType+") !!");
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	public static int mamPlay()
	{
		// Returned, and sent with ProviderNotFound, when no branch matches the stored provider and
		// type.
		int iRet = -99;
		
		//play only for current provider and type
		if( m_adsProvider == ADSPROVIDER_AdMob && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_AdMob_Interstitial.MLAds_Init( m_context, m_adsUnitId );
			iRet = MLAds_AdMob_Interstitial.MLAds_Play();
			// Playing is sent with the provider's result even when that result is a failure such
			// as DidNotLoad, so native must read the result code and not the state alone.
			MLJavaToNative.natNotifyAdsStateChanged( ADSSTATE_Playing, iRet );
		}
		else if(m_adsProvider == ADSPROVIDER_DoubleClick && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_DoubleClick_Interstitial.MLAds_Init( m_context, m_adsUnitId );
			iRet = MLAds_DoubleClick_Interstitial.MLAds_Play();
			MLJavaToNative.natNotifyAdsStateChanged( ADSSTATE_Playing, iRet );
		}
		else if( m_adsProvider == ADSPROVIDER_TapJoy && m_adsType == ADSTYPE_Interstitial)
		{
			MLAds_TapJoy.MLAds_Init( m_context, m_adsUnitId );
			iRet = MLAds_TapJoy.MLAds_Play();
			MLJavaToNative.natNotifyAdsStateChanged( ADSSTATE_Playing, iRet );
		}
		else if( m_adsProvider == ADSPROVIDER_Flurry && m_adsType == ADSTYPE_Interstitial)
		{
			iRet = MLAds_Flurry.MLAds_Play( );
			MLJavaToNative.natNotifyAdsStateChanged( ADSSTATE_Playing, iRet );
		}
		else if( m_adsProvider == ADSPROVIDER_AdColony && m_adsType == ADSTYPE_Interstitial)
		{
			iRet = MLAds_AdColony.MLAds_Play( );
			MLJavaToNative.natNotifyAdsStateChanged( ADSSTATE_Playing, iRet );
		}
		else
		{
			Log.i(MYCLASS_TAG, "mamPlay()...bad provider("+m_adsProvider+") / type ("+m_adsType+") !!");
			MLJavaToNative.natNotifyAdsStateChanged( ADSSTATE_ProviderNotFound, -99 );
		}
		return iRet;
	}

}
