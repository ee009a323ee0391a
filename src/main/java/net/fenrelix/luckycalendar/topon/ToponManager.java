/*
 * Holds TopOn ad unit ids and a static map from unit id to an ad whose load has been started. Each
 * cache method creates the ad for a unit, stores it in the map, then starts loading, so a second
 * call for the same unit replaces the earlier object. The helpers at the end turn an ATAdInfo into
 * a network name, a parameter map and an eCPM in fen.
 */
package net.fenrelix.luckycalendar.topon;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * TopOn ad units and the ads loaded ahead of use, one per unit.
 */
public class ToponManager {
    public static final String TT_APP_ID = "5199613";
    public static final String UNIT_SPLASH = "b6195d6a1c4d6e";
    public static final String UNIT_SPLASH_TT_ID_DEFAULT = "887627371";
    public static final String UNIT_SPLASH_SOURCE_ID_DEFAULT = "1197215";
    public static final String UNIT_INT_FULLSCREEN_DEFAULT = "b6195d6b4e4b5f";
    public static final String UNIT_RV_DEFAULT = "b6195d6bd1a3c5";
    public static final String UNIT_INT_DEFAULT = "b6195d6c5f2a18";
    public static final String UNIT_NATIVE_BIG_DEFAULT = "b6195d6ce8a7b2";
    public static final String UNIT_NATIVE_SMALL_DEFAULT = "b6195d6d6c0e93";

    /**
     * Values are ATInterstitial, ATRewardVideoAd or ATNative, so a reader has to know which type
     * belongs to a unit before casting. One map is shared by the whole process.
     */
    static final Map<String, Object> ADS = new HashMap<>();

    public static void cacheFull(Context context, String unitId) {
        // Full-screen units load as interstitials, so in the map they look the same as
        // interstitial units.
        cacheInt(context, unitId);
    }

    public static void cacheInt(Context context, String unitId) {
        ATInterstitial ad = new ATInterstitial(context, unitId);
        // Stored before loading, so the entry is there while the ad is still loading and after a
        // failed load.
        ADS.put(unitId, ad);
        ad.load();
    }

    public static void cacheRv(Context context, String unitId) {
        ATRewardVideoAd ad = new ATRewardVideoAd(context, unitId);
        ADS.put(unitId, ad);
        ad.load();
    }

    public static void cacheNative(Context context, String unitId) {
        // The listener only logs; load results are not recorded anywhere else.
        ATNative ad = new ATNative(context, unitId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                LogUtils.d("Topon", "native loaded: " + unitId);
            }

            @Override
            public void onNativeAdLoadFail(AdError error) {
                LogUtils.d("Topon", "native failed: " + unitId, error.getFullErrorInfo());
            }
        });
        ADS.put(unitId, ad);
        ad.makeAdRequest();
    }

    /**
     * The ad network's name for a network firm id.
     */
    public static String getNetworkFirm(ATAdInfo info) {
        // Known ids map to short names; any other id comes back as its number in text, e.g. 99
        // becomes "99".
        switch (info.getNetworkFirmId()) {
            case 8:
                return "gdt";
            case 15:
                return "csj";
            case 22:
                return "baidu";
            case 28:
                return "ks";
            default:
                return String.valueOf(info.getNetworkFirmId());
        }
    }

    public static Map<String, Object> getAdsParams(ATAdInfo info) {
        Map<String, Object> params = new HashMap<>();
        // Keys are fixed, and values keep the types ATAdInfo returns.
        params.put("network_firm_id", info.getNetworkFirmId());
        params.put("adsource_id", info.getAdsourceId());
        params.put("network_placement_id", info.getNetworkPlacementId());
        params.put("ecpm", info.getEcpm());
        return params;
    }

    /**
     * eCPM in fen: TopOn reports it in yuan.
     */
    public static int getEcpmFen(ATAdInfo info) {
        // Example: 12.345 × 100 = 1234.5, which Math.round turns into 1235 fen before the cast to
        // int.
        return (int) Math.round(info.getEcpm() * 100);
    }
}
