// Stand-in for the AdColony SDK interface com.jirbo.adcolony.AdColonyAdAvailabilityListener.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
	void onAdColonyAdAvailabilityChange( boolean available, String zoneId );
}
