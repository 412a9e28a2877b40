// Stand-in for MoPub's SDK, which no registry here serves: a blank ad, shown in the registered
// renderer's layout and left as laid out.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    private final MoPubStaticNativeAdRenderer renderer;

    NativeAd(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    /**
     * Fills nothing; MoPub's fills the bound views.
     */
    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
