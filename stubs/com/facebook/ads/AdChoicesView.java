// Stand-in for Facebook's Audience Network, which no registry here serves: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    /**
     * Ignores the ad and draws nothing; Facebook's shows the AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
