// Stand-in for the Flurry SDK class com.flurry.android.FlurryAgent.
package com.flurry.android;

import android.content.Context;

/** Flurry sessions: a start with an API key opens one, an end closes one. Ads fetch only in a session. */
public class FlurryAgent
{
	private static int s_openSessions;

	public static void onStartSession( Context context, String apiKey )
	{
		if( apiKey != null && !apiKey.isEmpty() )
		{
			s_openSessions++;
		}
	}

	public static void onEndSession( Context context )
	{
		if( s_openSessions > 0 )
		{
			s_openSessions--;
		}
	}

	public static boolean isSessionActive()
	{
		return s_openSessions > 0;
	}
}
