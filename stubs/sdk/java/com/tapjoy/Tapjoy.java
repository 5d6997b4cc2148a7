// Stand-in for the Tapjoy SDK class com.tapjoy.Tapjoy.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * The SDK's global state. connect finishes on the main looper: connected with any SDK key,
 * a failure without one. Placements request content only while connected.
 */
public class Tapjoy
{
	private static boolean s_connected;
	private static boolean s_debug;
	private static String  s_gcmSender;
	private static Activity s_activity;
	static TJEarnedCurrencyListener s_earnedCurrencyListener;
	static TJVideoListener s_videoListener;

	public static void connect( Context context, final String sdkKey, Hashtable<String, String> flags, final TJConnectListener listener )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				// Any non-empty key connects in this stub; the real SDK checks the key with
				// Tapjoy's servers.
				s_connected = sdkKey != null && !sdkKey.isEmpty();
				if( s_connected )
				{
					listener.onConnectSuccess();
				}
				else
				{
					listener.onConnectFailure();
				}
			}
		});
	}

	static boolean isConnected()
	{
		return s_connected;
	}

	public static void setGcmSender( String senderId )
	{
		s_gcmSender = senderId;
	}

	public static void setDebugEnabled( boolean enabled )
	{
		s_debug = enabled;
	}

	public static void setEarnedCurrencyListener( TJEarnedCurrencyListener listener )
	{
		s_earnedCurrencyListener = listener;
	}

	public static void setVideoListener( TJVideoListener listener )
	{
		s_videoListener = listener;
	}

	public static void onActivityStart( Activity activity )
	{
		s_activity = activity;
	}

	public static void onActivityStop( Activity activity )
	{
		if( s_activity == activity )
		{
			s_activity = null;
		}
	}
}
