// Stand-in for the Tapjoy SDK class com.tapjoy.TJPlacement.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A named placement. requestContent finishes on the main looper: while Tapjoy is connected and the
 * placement has a name, content is available and ready (request success, then content ready);
 * otherwise a request failure. showContent on ready content shows it, then dismisses it as if
 * the user closed it at once; the content is used up.
 */
public class TJPlacement
{
	private final String m_name;
	private final TJPlacementListener m_listener;
	private boolean m_available;
	private boolean m_ready;

	public TJPlacement( Context context, String name, TJPlacementListener listener )
	{
		m_name     = name;
		m_listener = listener;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean isContentAvailable()
	{
		return m_available;
	}

	public boolean isContentReady()
	{
		return m_ready;
	}

	public void requestContent()
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if( !Tapjoy.isConnected() || m_name == null || m_name.isEmpty() )
				{
					m_listener.onRequestFailure( TJPlacement.this, new TJError( "not connected or no placement name" ) );
					return;
				}
				m_available = true;
				m_listener.onRequestSuccess( TJPlacement.this );
				m_ready = true;
				m_listener.onContentReady( TJPlacement.this );
			}
		});
	}

	public void showContent()
	{
		if( !m_ready )
		{
			return;
		}
		m_available = false;
		m_ready     = false;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				m_listener.onContentShow( TJPlacement.this );
				// Dismissed at once in this stub; the real SDK calls onContentDismiss when the
				// user closes the content.
				m_listener.onContentDismiss( TJPlacement.this );
			}
		});
	}
}
