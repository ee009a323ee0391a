/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): an interstitial ad that
 * loads at once.
 */
package com.anythink.interstitial.api;

import android.content.Context;
import android.util.Log;

public class ATInterstitial {
    private static final String TAG = "ATInterstitial";

    private final String placementId;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void load() {
        Log.d(TAG, "load: placement=" + placementId);
    }
}
