// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

/** An ad request; a load of it fails with ERROR_CODE_INVALID_REQUEST when the ad has no unit id. */
public class AdRequest
{
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
