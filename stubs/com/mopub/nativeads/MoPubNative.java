// Stand-in for MoPub's SDK, which no registry here serves: each request is answered at once with
// one blank ad for the registered renderer.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Always calls onNativeLoad, synchronously and never with a failure; MoPub's requests over the
     * network, may fail, and answers later.
     */
    public void makeRequest() {
        listener.onNativeLoad(new NativeAd(renderer));
    }
}
