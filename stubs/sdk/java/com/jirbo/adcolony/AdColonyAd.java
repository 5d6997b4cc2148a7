// Stand-in for the AdColony SDK class com.jirbo.adcolony.AdColonyAd.
package com.jirbo.adcolony;

/** An ad and the outcome of its one play attempt. */
public class AdColonyAd
{
	static final int STATUS_NONE      = 0;
	static final int STATUS_SHOWN     = 1;
	static final int STATUS_NOT_SHOWN = 2;
	static final int STATUS_CANCELED  = 3;
	static final int STATUS_NO_FILL   = 4;
	static final int STATUS_SKIPPED   = 5;

	int m_status = STATUS_NONE;

	public boolean shown()    { return m_status == STATUS_SHOWN; }
	public boolean notShown() { return m_status == STATUS_NOT_SHOWN; }
	public boolean canceled() { return m_status == STATUS_CANCELED; }
	public boolean noFill()   { return m_status == STATUS_NO_FILL; }
	public boolean skipped()  { return m_status == STATUS_SKIPPED; }
}
