// Stand-in for the Tapjoy SDK interface com.tapjoy.TJEarnedCurrencyListener.
package com.tapjoy;

public interface TJEarnedCurrencyListener
{
	void onEarnedCurrency( String currencyName, int amount );
}
