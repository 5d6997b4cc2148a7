// Stand-in for the AdColony SDK class com.jirbo.adcolony.AdColony.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's global state. configure with an app id makes its zones' videos available a moment
 * later on the main looper (availability listeners told once per zone); without an app id nothing
 * becomes available. While paused, a show is not shown.
 */
public class AdColony
{
	private static final Set<String> s_availableZones = new HashSet<String>();
	private static final List<AdColonyAdAvailabilityListener> s_listeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static boolean s_paused;

	public static void configure( Activity activity, String clientOptions, final String appId, final String... zoneIds )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if( appId == null || appId.isEmpty() )
				{
					return;
				}
				for( String zone : zoneIds )
				{
					// Zones become available with no download in this stub; the real SDK reports
					// availability once videos are fetched.
					if( s_availableZones.add( zone ) )
					{
						for( AdColonyAdAvailabilityListener l : new ArrayList<AdColonyAdAvailabilityListener>( s_listeners ) )
						{
							l.onAdColonyAdAvailabilityChange( true, zone );
						}
					}
				}
			}
		});
	}

	public static void pause()
	{
		s_paused = true;
	}

	public static void resume( Activity activity )
	{
		s_paused = false;
	}

	public static void addAdAvailabilityListener( AdColonyAdAvailabilityListener listener )
	{
		s_listeners.add( listener );
	}

	static boolean isZoneAvailable( String zoneId )
	{
		return s_availableZones.contains( zoneId );
	}

	static boolean isPaused()
	{
		return s_paused;
	}
}
