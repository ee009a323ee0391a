/**
 * Stand-in for the TopOn (AnyThink) Pangle/Toutiao adapter (an ad service, not rebuilt): request
 * details for a Toutiao splash.
 */
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {
    private final String appId;
    private final String slotId;
    private final boolean isPersonalizedTemplate;

    public TTATRequestInfo(String appId, String slotId, boolean isPersonalizedTemplate) {
        this.appId = appId;
        this.slotId = slotId;
        this.isPersonalizedTemplate = isPersonalizedTemplate;
    }
}
