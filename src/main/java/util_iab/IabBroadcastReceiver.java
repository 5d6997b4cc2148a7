package util_iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's PURCHASES_UPDATED broadcast (registered by its user) and tells the listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	private final IabBroadcastListener m_listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) { m_listener = listener; }

	/**
	 * The intent is not read; every delivered broadcast calls the listener.
	 */
	@Override
	public void onReceive(Context context, Intent intent) { m_listener.receivedBroadcast(); }
}
