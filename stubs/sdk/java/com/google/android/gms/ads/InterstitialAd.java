// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One interstitial. loadAd finishes later on the main looper: loaded when the ad has a unit id,
 * otherwise onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST). show() on a loaded ad opens it and,
 * as if the user closed it at once, closes it; the ad must then be loaded again.
 */
public class InterstitialAd
{
	private String  m_adUnitId;
	private AdListener m_listener;
	private boolean m_loading;
	private boolean m_loaded;

	public InterstitialAd( Context context ) {}

	public void setAdUnitId( String adUnitId )
	{
		m_adUnitId = adUnitId;
	}

	public void setAdListener( AdListener listener )
	{
		m_listener = listener;
	}

	public boolean isLoading()
	{
		return m_loading;
	}

	public boolean isLoaded()
	{
		return m_loaded;
	}

	public void loadAd( AdRequest request )
	{
		if( m_loading )
		{
			return;
		}
		m_loading = true;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				m_loading = false;
				m_loaded  = m_adUnitId != null && !m_adUnitId.isEmpty();
				if( m_listener == null )
				{
					return;
				}
				if( m_loaded )
				{
					m_listener.onAdLoaded();
				}
				else
				{
					m_listener.onAdFailedToLoad( AdRequest.ERROR_CODE_INVALID_REQUEST );
				}
			}
		});
	}

	public void show()
	{
		if( !m_loaded )
		{
			return;
		}
		m_loaded = false;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if( m_listener != null )
				{
					m_listener.onAdOpened();
					// Closed at once in this stub; the real SDK calls onAdClosed when the user
					// dismisses the ad.
					m_listener.onAdClosed();
				}
			}
		});
	}
}
