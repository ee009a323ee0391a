/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): the ad network details
 * a splash request falls back on.
 */
package com.anythink.core.api;

public abstract class ATMediationRequestInfo {
    private String adSourceId;

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public String getAdSourceId() {
        return adSourceId;
    }
}
