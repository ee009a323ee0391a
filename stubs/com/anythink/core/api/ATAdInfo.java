/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): facts about a shown ad.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final int networkFirmId;
    private final double ecpm;
    private final String adsourceId;
    private final String networkPlacementId;
    private final String topOnPlacementId;

    public ATAdInfo(int networkFirmId, double ecpm, String adsourceId, String networkPlacementId,
                    String topOnPlacementId) {
        this.networkFirmId = networkFirmId;
        this.ecpm = ecpm;
        this.adsourceId = adsourceId;
        this.networkPlacementId = networkPlacementId;
        this.topOnPlacementId = topOnPlacementId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    /** Yuan per 1000 impressions. */
    public double getEcpm() {
        return ecpm;
    }

    public String getAdsourceId() {
        return adsourceId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{networkFirmId=" + networkFirmId + ", ecpm=" + ecpm + ", adsourceId='" + adsourceId
                + "', networkPlacementId='" + networkPlacementId + "', topOnPlacementId='" + topOnPlacementId + "'}";
    }
}
