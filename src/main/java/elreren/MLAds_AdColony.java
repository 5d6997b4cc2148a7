/*
 * Static bridge between MLAdsManager and one shared MLAdColony instance. Activity start configures
 * the AdColony SDK with fixed app and zone ids, and pause and resume are passed on to the SDK.
 * MLAds_Init creates the instance once, initialises it for the fixed zone and preloads. Preload,
 * check and play forward to the instance, or report AdNull or InstanceNULL while it does not exist
 * yet.
 */
package elreren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jirbo.adcolony.AdColony;

public class MLAds_AdColony
{

	public static final String TAG = "MLADS_TPJ";
	public static final String MYCLASS_TAG = TAG;

	/**
	 * Created by MLAds_Init and never reset in this class; every other method checks it for null
	 * first.
	 */
	public static MLAdColony m_MLAdColony;

	private static Context  m_context   = null; //android Context
	/**
	 * Set only by MLAds_OnActivityStart; MLAds_Init and MLAds_OnResume use it instead of their own
	 * arguments, so a start must come first or null is passed on.
	 */
	private static Activity m_activity  = null;

	private static boolean  m_needSendActivityStarted = false;
	
	 // AC IDs
	private static final String APP_ID      = "YOUR_ADCOLONY_APP_ID";
	private static final String ZONE_ID     = "YOUR_ADCOLONY_ZONE_ID";

	//=========================================================================================================
	public static void MLAds_OnActivityStart( Context context, Activity activity )
	{
		Log.i(MYCLASS_TAG, "MLAds_OnActivityStart().. STORING m_needSendActivityStarted ...");
		
		m_activity = activity;
		m_needSendActivityStarted = true;
		
		// Runs on every activity start, not only the first.
		AdColony.configure( activity, "version:1.0,store:google", APP_ID, ZONE_ID );

	}
	
	//=========================================================================================================	 
	public static void MLAds_OnActivityStop( Context context, Activity activity)
	{
		Log.i(MYCLASS_TAG, "MLAds_OnActivityStop()..");
	}

		//=========================================================================================================	 
	public static void MLAds_OnPause( Context context, Activity activity)
	{
		Log.i(MYCLASS_TAG, "MLAds_AdColony::MLAds_OnPause()..");
		AdColony.pause();
	}
	//=========================================================================================================	 
	public static void MLAds_OnResume( Context context, Activity activity)
	{
		Log.i(MYCLASS_TAG, "MLAds_AdColony::MLAds_OnResume()..");
		// Resumes with the activity stored at start and ignores the activity argument.
		AdColony.resume( m_activity );
	}
	
	//=========================================================================================================
	public static void MLAds_Init( Context context, String adsUnitId )
	{
		Log.i(MYCLASS_TAG, "MLAds_AdColony::MLAds_Init()....");

		if( m_MLAdColony == null )
		{
			m_MLAdColony = new MLAdColony();
		}
		
		// The unit id from native is stored as the ad unit name, but the zone is always the fixed
		// ZONE_ID.
		m_MLAdColony.flInit( context, m_activity, adsUnitId, ZONE_ID );
		
		//clear the pending activity-started flag
		if( m_needSendActivityStarted == true)
		{
			Log.i(MYCLASS_TAG, "MLAds_AdColony::MLAds_Init()...");
			m_needSendActivityStarted = false;
		}

		// Every Init ends with a preload, so init alone already sends native a Preloading notice.
		m_MLAdColony.flPreload();
		
	}
	
	//=========================================================================================================	
	public static void onTapJoyConnectSuccess() {} 

	//=========================================================================================================
	public static void onTapJoyConnectFailure() {}                  

	//=========================================================================================================
	public static void MLAds_Preload()
	{
		if(m_MLAdColony == null)
		{
			Log.i(MYCLASS_TAG, "MLAds_Preload().. m_MLTapJoy IS NULL! ...");
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
		}
		else
		{
			m_MLAdColony.flPreload();
		}
	}

	//=========================================================================================================
	public static void MLAds_CheckPreloadState()
	{
		Log.i(MYCLASS_TAG, "MLAds_AdColony::MLAds_CheckPreloadState()..");
		if(m_MLAdColony == null)
		{
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
			Log.i(MYCLASS_TAG, "MLAds_CheckPreloadState().. m_MLTapJoy IS NULL! ...");
		}
		else
		{
			m_MLAdColony.flCheckPreloadState();
		}
	}

	//=========================================================================================================
	public static int MLAds_Play()
	{
		Log.i(MYCLASS_TAG, "MLAds_AdColony::MLAds_Play()...");
		// A missing instance gives InstanceNULL without touching AdColony; otherwise the result of
		// flPlay is returned unchanged.
		return  ( m_MLAdColony == null ) ? MLAdsManager.ADSPLAY_RESULT_InstanceNULL : m_MLAdColony.flPlay();
	}

}
