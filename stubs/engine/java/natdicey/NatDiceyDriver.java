/*
 * Drives the engine stand-in (stubs/engine/natdicey.c, libNatDicey) for the start, the runs and
 * the tests: sets what the engine answers to the app's polls and reads back what the app sent it.
 */
package natdicey;

public final class NatDiceyDriver {
	// no loadLibrary here: the app's own MLJavaToNative.natLoadSO loads the engine

	/** Clears calls, frames, queues, ads/fresh/track answers and the download byte count; keeps the posted track count. */
	public static native void reset();

	/** nativeGetSpecialJavaActionRequest pops the oldest; its strings answer nativeGetSpecialJavaActionString/String2. */
	public static native void queueSpecialAction(int id, String s1, String s2);

	/** nativeGetDownloadRequestID pops the oldest; its string answers nativeGetDownloadRequestString. */
	public static native void queueDownloadRequest(int id, String s);

	/** Answers of nativeGetAdsProviderID, nativeGetCurrentAdsType, nativeGetAdsProviderUnitIDString. */
	public static native void setAds(int provider, int type, String unitId);

	/** Answer of nativeIsFreshInstall. */
	public static native void setFreshInstall(int v);

	/** Wanted play state of a track and the PCM bytes nativeJSNDFillBuffer hands out (silence after). */
	public static native void setTrack(int track, int wantedState, byte[] pcm);

	/** Every logged call so far, in order, as nativeName(arg,arg,...). */
	public static native String[] calls();

	/** nativeRender count. */
	public static native int frames();

	/** Bytes handed to nativeSetDownloadProgress. */
	public static native long downloadedBytes();
}
