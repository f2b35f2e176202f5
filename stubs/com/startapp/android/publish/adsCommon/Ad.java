// Stand-in for the StartApp SDK's com.startapp.android.publish.adsCommon.Ad.
package com.startapp.android.publish.adsCommon;

/**
 * An ad that was requested; handed to the AdEventListener.
 */
public abstract class Ad {
}
