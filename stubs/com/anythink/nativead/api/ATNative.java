/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): a native ad request
 * that always loads.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ATNative {
    private static final String TAG = "ATNative";

    private final String placementId;
    private final ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        Log.d(TAG, "makeAdRequest: placement=" + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d(TAG, "loaded: placement=" + placementId);
            listener.onNativeAdLoaded();
        });
    }
}
