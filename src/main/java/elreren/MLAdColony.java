/*
 * Wraps one AdColony video ad for a single zone and reports its load and play state to native code
 * through MLJavaToNative. flInit registers the object as availability listener and builds the ad.
 * flPreload and flCheckPreloadState each send a Preloading notice whose result depends on whether
 * the ad exists and is ready, and flPlay shows a ready ad. The m_mustRecreate flag links the
 * finish callback to the next preload: once an attempt finishes, the next flPreload or
 * flCheckPreloadState replaces the spent ad object with a fresh one for the same zone.
 */
package elreren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * Acts as its own listener for both zone availability and ad events, so one instance receives the
 * callbacks for the ad it creates.
 */
class MLAdColony implements AdColonyAdAvailabilityListener,AdColonyAdListener
{
    public static final String MYCLASS_TAG = "MLADSCOL";

    private static Context  m_context   = null; //android Context
    private static Activity m_activity  = null;

	AdColonyVideoAd   m_adInterstitial;
	
	String m_adUnitName;
	String m_ZoneID;
	/**
	 * Starts true and is cleared whenever a new ad object is built; onAdColonyAdAttemptFinished
	 * sets it again so a finished ad object is not shown a second time.
	 */
	boolean m_mustRecreate = true;
	
	/**
	 * Leaves the ad null; flInit builds it once the zone id is known.
	 */
	public MLAdColony() 
	{
		m_adInterstitial = null;	
	}
	
	//========================================================================================================
    public void flInit(Context context, Activity activity, String adsUnitId, String ZoneID)
    {
		m_context   = context;
		m_activity  = activity;

        m_adUnitName = adsUnitId;
		m_ZoneID     = ZoneID;

        // Runs on every flInit, including each repeat call made by MLAds_AdColony.MLAds_Init.
        AdColony.addAdAvailabilityListener( this );
		
		// Repeat calls keep the existing ad even when m_mustRecreate is set; the stale ad is then
		// replaced by flPreload, which MLAds_Init calls right after this.
		if(m_adInterstitial==null)
		{
			m_adInterstitial = new AdColonyVideoAd(m_ZoneID).withListener( this );
			Log.i(MYCLASS_TAG, "MLAdColony::flInit().. new AdColonyVideoAd CALLED ...");
			m_mustRecreate = false;	
		}
    }

    //========================================================================================================
    public void flPreload()
    {
		// True before the first build or after a finished attempt; the old ad is dropped and a new
		// one is built for m_ZoneID, so flInit must have stored the zone first.
		if(m_mustRecreate==true)
		{
			Log.i(MYCLASS_TAG, "flPreload().. m_mustRecreate !  calling m_adInterstitial = new AdColonyVideoAd...");
			m_adInterstitial = null;
			m_adInterstitial = new AdColonyVideoAd(m_ZoneID).withListener( this );
			m_mustRecreate = false;
		}
		
        if(m_adInterstitial == null)
        {
            Log.i(MYCLASS_TAG, "flPreload().. m_adInterstitial IS NULL! ...");
            MLJavaToNative.natNotifyAdsStateChanged(MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
        }
        else
        {
			// Ready and not ready both report IsLoading here; only flCheckPreloadState reports
			// IsLoaded, so native learns readiness by polling that method.
			if( m_adInterstitial.isReady() == true)
			{
				Log.i(MYCLASS_TAG, "flPreload().. ALREADY READY !?! ...");
				MLJavaToNative.natNotifyAdsStateChanged(MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading);
			}
			else
			{
				Log.i(MYCLASS_TAG, "flPreload().. ...");
				MLJavaToNative.natNotifyAdsStateChanged(MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading);
			}
        }
    }

    //========================================================================================================
	// only logged; readiness is checked in flCheckPreloadState
	@Override
	public void onAdColonyAdAvailabilityChange( boolean available, String zone_id)
	{
		Log.i(MYCLASS_TAG, "onAdColonyAdAvailabilityChange().. available="+available+" zone_id="+zone_id);
	}

    //========================================================================================================
    public void flCheckPreloadState()
    {
        // A pending recreate runs flPreload first, which sends its own Preloading notice, so
        // native gets two notices from one call, for example IsLoading from flPreload followed by
        // IsLoading or IsLoaded from the check below.
        if(m_mustRecreate==true)
        {
            flPreload();
        }

		if(m_adInterstitial == null)
		{
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull);
			Log.i(MYCLASS_TAG, "flCheckPreloadState().. adInterstitial IS NULL! ...");
		}
		else
        {	
            if( m_adInterstitial.isReady() == true)
            {
                Log.i(MYCLASS_TAG, "MLAdColony::flCheckPreloadState().. isReady YES! ...");
                MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoaded);
            }
            else
            {
                Log.i(MYCLASS_TAG, "MLAdColony::flCheckPreloadState().. isReady FALSE! ...");
                MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading);
            }
        }
    }


    //========================================================================================================
    public int flPlay()
    {
        Log.i(MYCLASS_TAG, "MLAdColony::flPlay()...");

        // Every branch below overwrites this, so NONE is never returned.
        int iRet = MLAdsManager.ADSPLAY_RESULT_NONE;
		
		if(m_adInterstitial == null)
		{
			iRet = MLAdsManager.ADSPLAY_RESULT_InstanceNULL;
		}
		else
		{
			// Only a ready ad is shown; otherwise DidNotLoad is returned without starting a load,
			// so callers must preload and poll before playing.
			if(m_adInterstitial.isReady() == false)
			{
                Log.i(MYCLASS_TAG, "MLAdColony::flPlay()...Ads did not load !!");
				iRet = MLAdsManager.ADSPLAY_RESULT_DidNotLoad;
			}
			else
			{
				Log.i(MYCLASS_TAG, "MLAdColony::flPlay() calling show();...");
				m_adInterstitial.show();
				iRet = MLAdsManager.ADSPLAY_RESULT_PlayingOK;
			}
		}
        return iRet;
    }
	
	@Override
	public void onAdColonyAdAttemptFinished( AdColonyAd ad )
    {
        Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdAttemptFinished()...");
     
		// The outcome branches below only log; native receives Finished with ViewedClosed whether
		// the ad was shown, skipped, canceled or unfilled.
		int iAdColonyAdResult = MLAdsManager.ADS_REWARDTYPE_ViewedClosed;
        
            if ( ad.shown() )
            {
                Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdAttemptFinished()... ad.shown()");
            }
            else if ( ad.notShown() )
            {
                Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdAttemptFinished()... ad.notShown()");
            }
            else if ( ad.canceled() )
            {
                Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdAttemptFinished()... ad.canceled()");
            }
            else if ( ad.noFill() )
            {
                Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdAttemptFinished()... ad.noFill()");
            }
            else if ( ad.skipped() )
            {
                Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdAttemptFinished()... ad.skipped()");
            }
			else
			{
				Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdAttemptFinished()... UNKNOWN STATE??");
			}
            
            //notify Native that the ad finished
            MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Finished,iAdColonyAdResult);

			//recreate the ad on next preload
		   m_mustRecreate = true;
    }
    
    /**
     * Only logs; the Playing state reaches native from MLAdsManager.mamPlay after flPlay returns.
     */
    @Override
    public void onAdColonyAdStarted(AdColonyAd ad)
    {
        Log.i(MYCLASS_TAG, "MLAdColony::onAdColonyAdStarted()...");
    }
}
