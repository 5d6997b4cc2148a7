// Stand-in for the Tapjoy SDK interface com.tapjoy.TJActionRequest.
package com.tapjoy;

/** A purchase or reward request from shown content; the project only receives it. */
public interface TJActionRequest
{
}
