// Stand-in for the Tapjoy SDK interface com.tapjoy.TJVideoListener.
package com.tapjoy;

public interface TJVideoListener
{
	void onVideoStart();

	void onVideoError( int error );

	void onVideoComplete();
}
