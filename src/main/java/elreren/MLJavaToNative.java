/*
 * Forwards calls between the Java side of the app and a native library: each public static wrapper
 * passes its arguments unchanged to a private static native method, and returns whatever that
 * method returns. The native methods resolve only after natLoadSO has loaded the library, so it
 * has to run before any other wrapper. Apart from the bridge calls, the class keeps one piece of
 * Java-side state, a texture-validity flag read and written through its own getter and setter. The
 * IAP purchase-finished wrapper is the only one that changes an argument: it turns a boolean into
 * 1 or 0.
 */
package elreren;

import android.util.Log;

import java.io.FileDescriptor;

/**
 * Bridge between the Java code and the native C++ code.
 */
public class MLJavaToNative {
	/** No native screen. */
	public static final int NATSCR_ID_NONE       = 0;
	/** Native test screen. */
	public static final int NATSCR_ID_TEST01    = 900000;
	/** Native travel screen. */
	public static final int NATSCR_ID_TRAVEL     = 1000;

	/** No screen state. */
	public static final int NATSCR_STATE_NONE                  = 0;
	/** State after coming back from the travel screen. */
	public static final int NATSCR_STATE_BACK_FROM_TRAVEL      = NATSCR_ID_TRAVEL + 1;
	
	/**
	 * Google service message types passed to the native code.
	 */
	public enum MLGooSerMSG {
		/** No message. */
		MLGooSerMSG_NONE,
		/** Login failed. */
		MLGooSerMSG_LOGGIN_FAILED,
		/** Login succeeded. */
		MLGooSerMSG_LOGGIN_SUCCESS,
	}

	/**
	 * The JVM binds every native method declared below to symbols in this library. Calling any
	 * native method before this load throws UnsatisfiedLinkError.
	 */
	public static void natLoadSO() {
    Log.d("cppCaller", "loadSO(): loading Library : System.loadLibrary('NatDicey')");
    System.loadLibrary("NatDicey");
    // quick sanity call into the freshly loaded library
    // The product of 5 and 8 is 40, so the log line should show c=40 if the library is loaded and
    // linked.
    int c = MLJavaToNative.nativeTestMult(5, 8);
    Log.d("cppCaller", "nativeTestAdder() returned c=" + c);
	}

	private native static void nativeRender();
	private native static void nativeResize(int w, int h);
	private native static int nativeStartScreen(int gameState);
	/**
	 * The size passes through with no checks on the Java side, so zero or negative values reach
	 * the native code as they are.
	 */
	public static void natResize(int MLGLW, int MLGLH) {
		nativeResize(MLGLW, MLGLH);
	}
	/**
	 * Surface size, collision scale and viewport rectangle go down in one call. Six of the seven
	 * arguments are ints, so the order has to match nativeSetRenderInfo exactly; a swapped pair
	 * such as viewportW and viewportH still compiles.
	 */
	public static void natSetRenderInfo(int MLGLW, int MLGLH, float collisionScaleFactor, int viewportX, int viewportY, int viewportW, int viewportH) {
		nativeSetRenderInfo(MLGLW, MLGLH, collisionScaleFactor, viewportX, viewportY, viewportW, viewportH);
	}
	public static void natRender() {
		nativeRender();
	}
	/**
	 * The pause request is an int, not a boolean. The caller picks the encoding, and nothing here
	 * converts it.
	 */
	public static void natSetPaused( int wantPause ) {
		nativeSetPaused( wantPause );
	}
	
	public static void natSetNetworkState(int newState) {
		nativeSetNetworkState( newState );
	}

	/**
	 * The finger index and the coordinates are forwarded without any scaling or clamping. Any
	 * mapping to game space happens in native code.
	 */
	public static void natProcessTouchEvent(int eventAction, int iFinger, float posX, float posY) {
		nativeProcessTouchEvent( eventAction, iFinger, posX, posY );
	}
	public static void natOnKeyDown(int MLAndroidKeyCode) {
		nativeOnKeyDown( MLAndroidKeyCode );
	}
	
	/**
	 * Instead of a path, the native side gets an open descriptor plus a start offset and a length,
	 * so it can read just that byte range. The filename is passed alongside it.
	 */
	public static void natSetMLFFile(FileDescriptor fd , int offSet, int Len, String MLFfilename) {
		nativeSetMLFFile(fd, offSet, Len, MLFfilename);
	}
	
	public static void natLoadPermanentData() {
		Log.d("MLAppNative", "natLoadPermanentData()...calling nativeLoadPermanentData()..");
		nativeLoadPermanentData();
	}
	
	public static void natSetAndroidInfo( String andInfo ) {
		nativeSetAndroidInfo( andInfo );
	}
	
	/**
	 * Download work is polled from Java: the ID and the string come from two separate native
	 * calls. Nothing here ties them together, so the pairing depends on the native side keeping
	 * them in step between the two calls.
	 */
	public static int natGetDownloadRequestID() {
		return ( nativeGetDownloadRequestID() );
	}
	public static String natGetDownloadRequestString() {
		return ( nativeGetDownloadRequestString() );
	}
	
	public static void natProcessDownloaderMessage( int iMLDownloadCommandID, String strMessageDetail ) {
		nativeProcessDownloaderMessage( iMLDownloadCommandID, strMessageDetail );
	}
	
	/**
	 * The running total, the full length, the buffer and this chunk's byte count are forwarded
	 * together. For example, after a 4096-byte chunk of a 10000-byte file that already had 4096
	 * bytes read, a caller would pass 8192, 10000, the buffer and 4096.
	 */
	public static void natSetDownloadProgress( int totalSizeRead, int totalFileLength, byte[] ptrBuffer, int bytesRead ) {
		nativeSetDownloadProgress( totalSizeRead, totalFileLength, ptrBuffer, bytesRead );
	}
	
	/**
	 * Same polling pattern as downloads: one int request code, then up to two strings fetched by
	 * their own calls.
	 */
	public static int natGetSpecialJavaActionRequest() {
		return ( nativeGetSpecialJavaActionRequest() );
	}
	
	public static String natGetSpecialJavaActionString() {
		return ( nativeGetSpecialJavaActionString() );
	}
	
	public static String natGetSpecialJavaActionString2() {
		return ( nativeGetSpecialJavaActionString2() );
	}
	
	/**
	 * The message type arrives as a plain int. If a caller derives it from MLGooSerMSG.ordinal(),
	 * the values are NONE 0, LOGGIN_FAILED 1 and LOGGIN_SUCCESS 2, so reordering the enum would
	 * change what native code receives.
	 */
	public static void natProcessGoogleServiceMessage( int iMLGooSerMSG, String strMessageDetail ) {
		nativeProcessGoogleServiceMessage( iMLGooSerMSG, strMessageDetail );
	}
	
	public static void natOnDestroy() {
		Log.d("MLAppNative", "natOnDestroy()...calling nativeOnDestroy()..");
		nativeOnDestroy();
	}
	
	public static void natOnStop() {
		Log.d("MLAppNative", "natOnStop()...calling nativeOnStop()..");
		nativeOnStop();
	}
	
	/**
	 * Ad provider code reports state changes here, for example ADSSTATE_Finished with result 0
	 * when a video completes or its content is dismissed.
	 */
	public static void natNotifyAdsStateChanged( int adsProviderState, int adsProviderResultCode ) {
		Log.d("MLAppNative", "natNotifyAdsStateChanged()...calling nativeNotifyAdsStateChanged()..");
		nativeNotifyAdsStateChanged(adsProviderState, adsProviderResultCode);
	}
	
	public static int natGetAdsProviderID() {
		return ( nativeGetAdsProviderID() );
	}
	
	public static int natGetCurrentAdsType() {
		return ( nativeGetCurrentAdsType() );
	}
	
	public static String natGetAdsProviderUnitIDString() {
		return ( nativeGetAdsProviderUnitIDString() );
	}
	
	/**
	 * The fresh-install answer comes back as an int rather than a boolean. Interpreting it is up
	 * to the caller.
	 */
	public static int natIsFreshInstall() {
		return ( nativeIsFreshInstall() );
	}
	

/////////////////////////////////////////////////////////////
//////    in-app billing              ///////////////////////
/////////////////////////////////////////////////////////////
	
	public static int natIAPOnQueryInventoryFinished(String inventorypProductIDs) {
		return ( nativeIAPOnQueryInventoryFinished(inventorypProductIDs) );
	}
	
	
	public static int natIAPOnPurchaseStarted(String productID) {
		return ( nativeIAPOnPurchaseStarted(productID) );
	}
	
	
	public static int natIAPConsumePurchase(String encodedPurchaseInfo) {
		return ( nativeIAPConsumePurchase(encodedPurchaseInfo) );
	}
	
	public static int natIAPOnPurchaseFinished(String actionString, boolean success, String encodedPurchaseInfo) {
		// nativeIAPOnPurchaseFinished takes an int, so the boolean is mapped here: true becomes 1
		// and false becomes 0.
		return ( nativeIAPOnPurchaseFinished(actionString, (success == true)? 1:0, encodedPurchaseInfo) );
	}
	
	
/////////////////////////////////////////////////////////////
//////    Textures handling           ///////////////////////
/////////////////////////////////////////////////////////////


	static boolean s_gameHasValidTextures = true;
	
	/**
	 * The flag starts as true and lives only in Java. No native call in this class reads or
	 * updates it; it changes only through gameSetHasValidTextures.
	 */
	public static boolean gameHasValidTextures() {
		return( s_gameHasValidTextures );
	}
	
	public static void gameSetHasValidTextures(boolean validTx) {
		Log.d("MLAppNative", "gameSetHasValidTextures():" + validTx);
		s_gameHasValidTextures = validTx;
	}

	// notifies the engine of a GL context state change.
	public static void gameOnGLContextChange(int MLGLContextState) {
		Log.d("MLAppNative", "gameOnGLContextChange():" + MLGLContextState);
		// The context state is passed on as an int with no mapping. It is logged first, so the
		// value shows up in the log even if the native call fails.
		nativeOnGLContextChange(MLGLContextState);
	}

	/**
	 * Asks the native code to reload all textures.
	 */
	public static void gameReloadTextures() {
		// The reload is requested without touching s_gameHasValidTextures. Callers that track
		// validity have to update the flag themselves.
		nativeReloadAllTextures();
	}

	private native static void nativeOnGLContextChange(int MLGLContextState);
	private native static void nativeReloadAllTextures();

	/**
	 *  Coin denominations.
	 */
	public enum Currency {
		PENNY,
		NICKLE,
		DIME,
		QUARTER,
	}

    private native static int nativeXXXX(int first, int second);
    /**
     * natLoadSO calls this right after loading the library.
     */
    private native static int nativeTestMult(int first, int second);
    private native static int nativeGetCurrentScreenState();
    private native static void nativeReleaseCurrentScreen();
    private native static void nativeSetRenderInfo(int MLGLW, int MLGLH, float collisionScaleFactor, int viewportX, int viewportY, int viewportW, int viewportH);
    private native static void nativeSetPaused(int wantPause);
    private native static void nativeSetNetworkState(int newState);
    private native static void nativeProcessTouchEvent(int eventAction, int iFinger, float posX, float posY);
    private native static void nativeOnKeyDown(int MLAndroidKeyCode);
    private native static void nativeSetMLFFile(FileDescriptor fd, int offSet, int Len, String MLFfilename);
    private native static void nativeSetAndroidInfo(String andInfo);
    private native static void nativeLoadPermanentData();
    private native static int nativeGetDownloadRequestID();
    private native static String nativeGetDownloadRequestString();
    private native static void nativeProcessDownloaderMessage( int iMLDownloadCommandID, String strMessageDetail );
    private native static void nativeSetDownloadProgress( int totalSizeRead, int totalFileLength, byte[] ptrBuffer, int bytesRead );
	private native static int nativeGetSpecialJavaActionRequest();
	private native static String nativeGetSpecialJavaActionString();
	private native static String nativeGetSpecialJavaActionString2();
    private native static void nativeProcessGoogleServiceMessage(int iMLGooSerMSG, String strMessageDetail);
    private native static void nativeOnDestroy();
    private native static void nativeOnStop();
    private native static void nativeNotifyAdsStateChanged(int adsProviderState, int adsProviderResultCode); 
    private native static int nativeGetAdsProviderID();
    private native static int nativeGetCurrentAdsType();
    private native static String nativeGetAdsProviderUnitIDString();
    private native static int nativeIsFreshInstall();
    
    // in-app billing
    private native static int nativeIAPOnQueryInventoryFinished(String inventorypProductIDs);
    private native static int nativeIAPOnPurchaseStarted(String productID);
    private native static int nativeIAPConsumePurchase(String encodedPurchaseInfo);
    /**
     * The int success here matches the 1/0 conversion done in natIAPOnPurchaseFinished.
     */
    private native static int nativeIAPOnPurchaseFinished(String actionString, int success, String encodedPurchaseInfo);

}
