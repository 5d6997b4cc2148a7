package elreren;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * MLTapJoy integration
 */
class MLTapJoy implements TJPlacementListener {
	public static final String TAG = "MLADS_TAPJOY";
	public static final String MYCLASS_TAG = "MLADS_TAPJOY";

	private static boolean s_providerInited = false;
	private static boolean s_providerConnectedOk = false;
	private static Context s_context;

	private static TJPlacement directPlayPlacement;

	public void tjOnTapJoyConnectSuccess() {
		Log.d( MYCLASS_TAG, "[ADS_TapJoy] tjOnTapJoyConnectSuccess().. ");
		// This flag is set here but is not read anywhere in this class.
		s_providerConnectedOk = true;

		//  initialize the directPlay Tapjoy placement
		directPlayPlacement = new TJPlacement(s_context,"video_test", this);


		//  initialize the preload-state.
		tjPreload();

    Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
      @Override
      public void onEarnedCurrency(String currencyName, int amount) {
        Log.d( MYCLASS_TAG, "[ADS_TapJoy] onEarnedCurrency().. You've just earned " + amount + " " + currencyName);
      }
    });

		//  set up listeners
		Tapjoy.setVideoListener(new TJVideoListener(){
			//  Video content has started playing
			@Override
			public void onVideoStart(){
				Log.i(MYCLASS_TAG, "ADS_TapJoy video has started");
			}
			//  There was an error playing video content
			@Override
			public void onVideoError(int error){
				Log.i(MYCLASS_TAG, "ADS_TapJoy there was an error with the video: " + error);
      }
			//  Video content has completed
			@Override
			public void onVideoComplete(){
				Log.i(MYCLASS_TAG, "ADS_TapJoy video has completed");

				//  notify native (C++) code: ad did disappear
		        MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Finished, 0 );

         //   preload another one
        tjPreload();
			}
		});
	}


	public static void tjOnTapJoyConnectFailure() {
		Log.d( MYCLASS_TAG, "[ADS_TapJoy] tjOnTapJoyConnectFailure().. ");
		// the next tjInit connects again
		s_providerInited = false;
	}


	/**
	 * @brief   requests content for the direct play placement and notifies the native code
	 * of the resulting preload state.
	 */
	public static void tjPreload() {
		// A null placement means connect has not yet succeeded; native code is still notified so
		// it does not wait for a preload state.
		if ( directPlayPlacement == null ) {
			Log.i( MYCLASS_TAG, "MLAds_Preload().. directPlayPlacement IS NULL! ...");
	        MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull );
		} else {
			// This case only logs; content is requested again anyway and the "preloading" state is
			// still sent.
			if ( directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady()) {
				Log.i( MYCLASS_TAG, "MLAds_Preload().. ALREADY READY !?! ...");
			}
			Log.i( MYCLASS_TAG, "MLAds_Preload().. calling directPlayPlacement.requestContent(); ...");
			directPlayPlacement.requestContent();
			//			send nat-notify of "preloading" state
			MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading );
		}
	}

	/**
	 * @note checks the loaded state of the ad on demand and notifies the native code.
	 */
	public static void tjCheckPreloadState() {
		if ( directPlayPlacement == null ) {
	        MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_AdNull );
			Log.i( MYCLASS_TAG, "MLAds_CheckPreloadState().. mInterstitialAd IS NULL! ...");
		} else {
			// There are three outcomes for an existing placement: available and ready, available
			// but not ready, or not available. Each sends a different code.
			if (directPlayPlacement.isContentAvailable()) {
				if ( directPlayPlacement.isContentReady() ) {
					MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoaded );
				} else {
					MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_IsLoading );
				}
			} else {
					MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Preloading, MLAdsManager.ADSPLAY_RESULT_NotLoading );
			}
		}
	}

	/**
	 * @note shows the current tapjoy ad immediately
	 */
	public static int tjPlay() {
		// The result is a negative code when nothing was shown and a positive one when showContent
		// was called.
		int errResult = 0;
		Log.i( MYCLASS_TAG, "MLAdsPlay_AdMob_Interstitial()...");
		if ( directPlayPlacement == null ) {
			errResult = MLAdsManager.ADSPLAY_RESULT_InstanceNULL;
		} else {
			if (directPlayPlacement.isContentAvailable() && directPlayPlacement.isContentReady()) {
				Log.i( MYCLASS_TAG, "MLAdsPlay_AdMob_Interstitial() calling directPlayPlacement.showContent();...");
				directPlayPlacement.showContent();
				errResult = MLAdsManager.ADSPLAY_RESULT_PlayingOK;
			} else {
				Log.i( MYCLASS_TAG, "MLAdsPlay_AdMob_Interstitial()...Ad did not load !!" );
				errResult = MLAdsManager.ADSPLAY_RESULT_DidNotLoad;
			}
		}
		return( errResult );
	}

	/**
	 * TJPlacementListener callbacks
	 */

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		Log.i(MYCLASS_TAG, "Tapjoy on request success, contentAvailable: " + placement.isContentAvailable());
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		Log.i(MYCLASS_TAG, "Tapjoy send event " + placement.getName() + " failed with error: " + error.message);
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		Log.i(MYCLASS_TAG, "Tapjoy GOT onContentReady");
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		Log.i(MYCLASS_TAG, "Tapjoy GOT onContentShow");
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		Log.i(MYCLASS_TAG, "onContentDismiss(): Tapjoy direct play content did disappear");

		//  notify native (C++) code: ad did disappear
    MLJavaToNative.natNotifyAdsStateChanged( MLAdsManager.ADSSTATE_Finished, 0 );

    // This is a fallback only when no placement exists yet, and it uses a different placement name
    // than the one created on connect.
    if (directPlayPlacement == null) {
			directPlayPlacement =  new TJPlacement(s_context,"video_unit", this);
    }
		// Content is requested for the next play right after a dismiss, so an ad can be ready
		// again.
		directPlayPlacement.requestContent();
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		Log.i(MYCLASS_TAG, "Tapjoy GOT onPurchaseRequest");
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		Log.i(MYCLASS_TAG, "Tapjoy GOT onRewardRequest");
	}

	/**
	 * @brief   initializes this ad provider and connects to Tapjoy.
	 * If already initialized, only preloads.
	 */
	public static void tjInit(Context context, String adsUnitId){
		// A repeated init does not connect again unless the last connect failed; it only requests
		// fresh content. The context and unit id passed in are ignored in that case.
		if ( s_providerInited ) {
			Log.i( MYCLASS_TAG, "MLAds_TapJoy::MLAds_Init() ALREADY INITED ...");
			tjPreload();
		} else {
			// The context is kept for creating placements later in the connect callbacks.
			s_context = context;

			Log.i( MYCLASS_TAG, "MLAds_TapJoy::MLAds_Init()...");

			Hashtable<String, String> connectFlags = new Hashtable<String, String>();
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
			String tapjoySDKKey = "YOUR_TAPJOY_SDK_KEY";
            Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
			Tapjoy.connect( s_context, tapjoySDKKey, connectFlags, new TJConnectListener()
			{
				@Override
				public void onConnectSuccess() {
					// called when Tapjoy connects successfully
					MLAds_TapJoy.onTapJoyConnectSuccess();
				}

				@Override
				public void onConnectFailure() {
					// called when Tapjoy fails to connect
					Log.d( MYCLASS_TAG, "[ADS_TapJoy] onConnectFailure().. " );
					MLAds_TapJoy.onTapJoyConnectFailure();


				}
			});
			Tapjoy.setDebugEnabled(true);
			// The inited flag is set right after connect is started, not when it succeeds; a failed
			// connect clears it, so the next tjInit retries.
			s_providerInited = true;
		}
	}

}
