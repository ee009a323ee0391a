/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): a reward video ad that
 * loads at once.
 */
package com.anythink.rewardvideo.api;

import android.content.Context;
import android.util.Log;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";

    private final String placementId;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void load() {
        Log.d(TAG, "load: placement=" + placementId);
    }
}
