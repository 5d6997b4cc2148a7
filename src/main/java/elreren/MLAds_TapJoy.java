/*
 * Static entry points that pass ad calls on to the MLTapJoy class. The instance in m_MLTapJoy is
 * created on the first init. Preload, preload-state and play calls go to MLTapJoy's static methods
 * only once that instance exists; before then they report AdNull or InstanceNULL. Activity start
 * and stop go straight to the Tapjoy SDK.
 */
package elreren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tapjoy.Tapjoy;

/**
 * Static bridge from MLAdsManager to a single shared MLTapJoy instance.
 */
public class MLAds_TapJoy
{

	public static final String TAG = "MLADS_TPJ";
	public static final String MYCLASS_TAG = TAG;

	/**
	 * Null until the first MLAds_Init, and it serves as the check that init has happened.
	 */
	public static MLTapJoy m_MLTapJoy;

	//=========================================================================================================
	public static void MLAds_OnActivityStart( Context context, Activity activity )
	{
		Log.i(MYCLASS_TAG, "MLAds_TapJoy::MLAds_OnActivityStart()..");
		Tapjoy.onActivityStart( activity );
	}

	//=========================================================================================================	 
	public static void MLAds_OnActivityStop( Context context, Activity activity)
	{
		Log.i(MYCLASS_TAG, "MLAds_TapJoy::MLAds_OnActivityStop()..");
		Tapjoy.onActivityStop( activity );
	}

	//=========================================================================================================
	public static void MLAds_Init( Context context, String adsUnitId )
	{
		Log.i(MYCLASS_TAG, "MLAds_TapJoy::MLAds_Init()....");

		// Created only once, so later inits keep the same instance.
		if( m_MLTapJoy == null )
		{
			m_MLTapJoy = new MLTapJoy();
		}

		// Connects on the first init and after a failed connect; later inits only preload.
		MLTapJoy.tjInit( context, adsUnitId );
	}

	//=========================================================================================================	
	public static void onTapJoyConnectSuccess()
	{
		if(m_MLTapJoy == null)
		{
			Log.i(MYCLASS_TAG, "onTapJoyConnectSuccess().. m_MLTapJoy IS NULL! ...");
		}
		else
		{
			// Connect success is the one call that reaches the instance rather than a static
			// method.
			m_MLTapJoy.tjOnTapJoyConnectSuccess();
		}
	}

	//=========================================================================================================
	public static void onTapJoyConnectFailure()
	{
		// Unlike success, failure is passed on even before any instance exists.
		MLTapJoy.tjOnTapJoyConnectFailure();
	}

	//=========================================================================================================
	public static void MLAds_Preload()
	{
		if(m_MLTapJoy == null)
		{
			Log.i(MYCLASS_TAG, "MLAds_Preload().. m_MLTapJoy IS NULL! ...");
			// Native code hears AdNull when preload is asked for before init.
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
		}
		else
		{
			MLTapJoy.tjPreload();
		}
	}

	//=========================================================================================================
	public static void MLAds_CheckPreloadState()
	{
		Log.i(MYCLASS_TAG, "MLAds_TapJoy::MLAds_CheckPreloadState()..");
		if(m_MLTapJoy == null)
		{
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
			Log.i(MYCLASS_TAG, "MLAds_CheckPreloadState().. m_MLTapJoy IS NULL! ...");
		}
		else
		{
			// The state report itself is left to MLTapJoy.
			MLTapJoy.tjCheckPreloadState();
		}
	}

	//=========================================================================================================
	public static int MLAds_Play()
	{
		Log.i(MYCLASS_TAG, "MLAds_TapJoy::MLAds_Play()...");
		// Before init, this returns InstanceNULL without calling MLTapJoy.
		return  ( m_MLTapJoy == null ) ? MLAdsManager.ADSPLAY_RESULT_InstanceNULL : MLTapJoy.tjPlay();
	}

}
