/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): a splash ad. Loading
 * always succeeds; showing puts a plain "广告 AD" placeholder in the container for 5 seconds.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;

import java.util.Map;

public class ATSplashAd {
    private static final String TAG = "ATSplashAd";
    private static final int NETWORK_FIRM_ID = 15;
    private static final double ECPM = 12.5;
    private static final long SHOW_MS = 5000;

    private final String placementId;
    private final ATMediationRequestInfo requestInfo;
    private final ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo info,
                      ATSplashAdListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.requestInfo = info;
        this.listener = listener;
        // fetchAdTimeout is only logged and no timer runs, so this stub never calls
        // onAdLoadTimeout or onNoAdError, while TopOn reports through them a load that runs past
        // the timeout or finds no ad.
        Log.d(TAG, "new splash ad: placement=" + placementId + ", timeout=" + fetchAdTimeout);
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        Log.d(TAG, "setLocalExtra: " + localExtra);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        Log.d(TAG, "loadAd: placement=" + placementId);
        handler.post(() -> {
            ready = true;
            Log.d(TAG, "loaded: placement=" + placementId);
            listener.onAdLoaded(false);
        });
    }

    public void show(Activity activity, ViewGroup container) {
        ready = false;
        ATAdInfo info = new ATAdInfo(NETWORK_FIRM_ID, ECPM,
                requestInfo == null ? "" : requestInfo.getAdSourceId(), "", placementId);
        TextView placeholder = new TextView(activity);
        placeholder.setText("广告 AD");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(32);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        placeholder.setOnClickListener(v -> {
            Log.d(TAG, "click: " + info);
            listener.onAdClick(info);
        });
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.d(TAG, "show: " + info);
        listener.onAdShow(info);
        handler.postDelayed(() -> {
            container.removeView(placeholder);
            Log.d(TAG, "dismiss: " + info);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        }, SHOW_MS);
    }
}
