// Stand-in for the Flurry SDK class com.flurry.android.ads.FlurryAdInterstitial.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

/**
 * An interstitial for one ad space. fetchAd finishes on the main looper: ready (onFetched) when a
 * Flurry session is open and the ad space is named, otherwise onError with FETCH_ERROR.
 * displayAd on a ready ad displays it, then closes it as if the user closed it at once; it must
 * then be fetched again.
 */
public class FlurryAdInterstitial
{
	public static final int FETCH_ERROR = 1;

	private final String m_adSpace;
	private FlurryAdInterstitialListener m_listener;
	private boolean m_fetching;
	private boolean m_ready;

	public FlurryAdInterstitial( Context context, String adSpace )
	{
		m_adSpace = adSpace;
	}

	public void setListener( FlurryAdInterstitialListener listener )
	{
		m_listener = listener;
	}

	public boolean isReady()
	{
		return m_ready;
	}

	public void fetchAd()
	{
		if( m_fetching )
		{
			return;
		}
		m_fetching = true;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				m_fetching = false;
				m_ready = FlurryAgent.isSessionActive() && m_adSpace != null && !m_adSpace.isEmpty();
				if( m_listener == null )
				{
					return;
				}
				if( m_ready )
				{
					m_listener.onFetched( FlurryAdInterstitial.this );
				}
				else
				{
					m_listener.onError( FlurryAdInterstitial.this, FETCH_ERROR );
				}
			}
		});
	}

	public void displayAd()
	{
		if( !m_ready )
		{
			return;
		}
		m_ready = false;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if( m_listener != null )
				{
					m_listener.onDisplay( FlurryAdInterstitial.this );
					// Closes at once in this stub; the real SDK calls onClose only when the user
					// closes the ad.
					m_listener.onClose( FlurryAdInterstitial.this );
				}
			}
		});
	}
}
