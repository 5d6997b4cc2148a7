// Stand-in for the AdColony SDK class com.jirbo.adcolony.AdColonyVideoAd.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

/**
 * A video ad for one zone, good for one attempt: ready while its zone is available and it has not
 * been shown. show() records the outcome (shown; no fill when the zone has no video; not shown when
 * paused or already used) and tells the listener on the main looper: started (when shown), then
 * attempt finished.
 */
public class AdColonyVideoAd extends AdColonyAd
{
	private final String m_zoneId;
	private AdColonyAdListener m_listener;

	public AdColonyVideoAd( String zoneId )
	{
		m_zoneId = zoneId;
	}

	public AdColonyVideoAd withListener( AdColonyAdListener listener )
	{
		m_listener = listener;
		return this;
	}

	public boolean isReady()
	{
		return m_status == STATUS_NONE && AdColony.isZoneAvailable( m_zoneId );
	}

	public void show()
	{
		if( m_status != STATUS_NONE || AdColony.isPaused() )
		{
			m_status = STATUS_NOT_SHOWN;
		}
		else
		{
			m_status = AdColony.isZoneAvailable( m_zoneId ) ? STATUS_SHOWN : STATUS_NO_FILL;
		}
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if( m_listener == null )
				{
					return;
				}
				if( shown() )
				{
					m_listener.onAdColonyAdStarted( AdColonyVideoAd.this );
				}
				// Follows the start at once in this stub; the real SDK reports it after the video
				// ends.
				m_listener.onAdColonyAdAttemptFinished( AdColonyVideoAd.this );
			}
		});
	}
}
