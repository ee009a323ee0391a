/*
 * Logs each analytics event locally, then sends it to umeng, either alone or with a map of string
 * attributes.
 */
package net.fenrelix.luckycalendar.utils;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Analytics events, sent through umeng.
 */
public class AnalyticsUtils {

    public static void onEvent(Context context, String event) {
        LogUtils.d("Analytics", event);
        MobclickAgent.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> attributes) {
        LogUtils.d("Analytics", event, attributes);
        // The attribute map is logged and sent exactly as given.
        MobclickAgent.onEvent(context, event, attributes);
    }
}
