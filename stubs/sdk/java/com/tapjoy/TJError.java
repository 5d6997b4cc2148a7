// Stand-in for the Tapjoy SDK class com.tapjoy.TJError.
package com.tapjoy;

/** Why a placement request failed. */
public class TJError
{
	public final String message;

	public TJError( String message )
	{
		this.message = message;
	}
}
