/*
 * Activity opened through the push SDK's DActivity; on creation it logs the wakeup and records two
 * analytics events: a shared wakeup event tagged with its source, and a counter event for this
 * channel only.
 */
package net.fenrelix.luckycalendar.app.jiguang;

import android.os.Bundle;

import cn.jpush.android.service.DActivity;

import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrelix.luckycalendar.utils.AnalyticsUtils;

public class CustomActivity extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first, as Android requires for onCreate overrides.
        super.onCreate(savedInstanceState);
        LogUtils.d("JiGuang", "CustomActivity.onCreate");

        {
            //设置额外属性
            Map<String, String> attributes = new HashMap<>();
            attributes.put("from", "jiguang");
            AnalyticsUtils.onEvent(this, "lc_wakeup", attributes);
        }
        {
            //记到自定义计数事件里
            AnalyticsUtils.onEvent(this, "lc_wakeup_jiguang");
        }
    }
}
