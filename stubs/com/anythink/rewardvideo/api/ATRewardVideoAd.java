/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): a reward video ad that
 * is ready once loaded.
 */
package com.anythink.rewardvideo.api;

import android.content.Context;
import android.util.Log;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";

    private final String placementId;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void load() {
        Log.d(TAG, "load: placement=" + placementId);
        ready = true;
    }

    public boolean isAdReady() {
        return ready;
    }
}
