/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): native ad load events.
 */
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError error);
}
