/*
 * One grid cell: a frame path, or "nativeads" with its ad.
 */
package app.frames;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;

public class FrameItem {
    public  String imagePath="";
    public NativeAdDetails nativeAd;

}
