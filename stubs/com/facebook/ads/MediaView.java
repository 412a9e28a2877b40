// Stand-in for Facebook's Audience Network, which no registry here serves: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; Facebook's shows the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
