/*
 * Holds ad and feature tuning values as public mutable int fields with defaults set at
 * declaration, plus four small helpers that read them. Any code holding an instance reads and may
 * overwrite the same values. inWeakUpTimeRange compares the current hour with the wake-up window,
 * showPopVideoIcon rolls a random number against a percentage, isAudit turns the audit field into
 * a boolean, and getLoginMode returns a constant.
 */
package net.fenrelix.answer.model;

import java.util.Calendar;

import net.fenrelix.luckycalendar.utils.RandomUtils;

public class Configs {

    public int aKept = 1;

    public int aKeepNotification = 1;

    /**
     * 是否审核期间
     */
    public int aIsAudit = 0;

    /**
     * 悬浮视频图标的概率
     */
    public int aPopVideoIconRatio = 50;

    /**
     * 原生插屏关闭按钮的延时及概率 0-100
     */
    public int aNativeCustomCloseRatio = 100;

    /**
     * 原生插屏关闭点击事件概率 0-100
     */
    public int aNativeCustomCloseClickRatio = 100;

    /**
     * 关闭原生插屏后，点击（点击点为关闭按钮以外的区域）弹出splash广告的概率
     */
    public int aNativeTouchClickRatioTT = 0;
    /**
     * Variant of the ratio above kept per source, with the same 0 default as its siblings.
     */
    public int aNativeTouchClickRatioGDT = 0;
    public int aNativeTouchClickRatioKS = 0;

    /**
     * 关闭splash广告后，点击空白区域弹出广告的概率
     */
    public int aSplashTouchClickRatioTT = 0;
    /**
     * Variant of the splash ratio above kept per source, also defaulting to 0.
     */
    public int aSplashTouchClickRatioGDT = 0;
    public int aSplashTouchClickRatioKS = 0;

    /**
     * 距离上一次splash广告的最短时间间隔
     */
    public int aSplashMinMs = 30000;

    /**
     * 点击原生广告<=设定值时，可用splash广告的ecpm
     */
    public int aSplashClickCloseEcpm = 4000;

    /**
     * 点击splash广告<=设定值时，可用原生广告的ecpm
     */
    public int aNativeClickCloseEcpm = 1500;

    /**
     * 是否可以唤醒
     */
    public int aCanWeakUpPower = 0;

    /**
     * 锁屏场景，广告真实展示时长超过该值才算展示。单位毫秒
     */
    public int aLockViewDisplayMinTimeMinMs = 8000;

    /**
     * 可以唤醒的时间段
     */
    public int aWeakUpHourFrom = 2;
    /**
     * Inclusive upper end of the wake-up window: with the defaults 2 and 4, hours 2, 3 and 4
     * qualify, so the window runs from 02:00 to 04:59.
     */
    public int aWeakUpHourTo = 4;

    /**
     * 新用户广告类型
     */
    public int aNewUserAdsType = 1;

    /**
     * 是否使用topon
     */
    public int aUseTopon = 0;

    /**
     * 是否使用模板信息流
     */
    public int aGdtNativeExpress2 = 1;
    /**
     * 是否使用模板插屏
     */
    public int aGdtIntExpress2 = 1;
    /**
     * 是否使用模板全屏
     */
    public int aGdtFullExpress2 = 0;
    /**
     * 是否使用模板激励视频
     */
    public int aGdtRvExpress2 = 0;

    /**
     * 是否显示关闭激励视频确认框
     */

    public int aRvShowCheckTT = 1;
    /**
     * 关闭激励视频次数达到这个值时不弹窗
     */
    public int aRvShowLimitSkipTimes = 5;
    /**
     * 刚进入app的时候，点击x的次数小于等于这个值时不弹窗
     */
    public int aRvShowLimitSkipTimesStartup = 2;
    /**
     * 客户端上一次点击关闭激励视频距离本次点击的间隔少于这个时间值时不弹窗
     */
    public int aRvShowLimitMs = 20000;
    /**
     * splash结束后是否立即预请求激励视频
     */
    public int aRvLoadOnPlayStart = 1;
    /**
     * splash结束后预请求激励视频的延时
     */
    public int aRvLoadOnPlayStartDelayMs = 10000;

    /**
     * 是否显示关闭全屏视频确认
     */
    public int aFullShowCheckTT = 1;
    /**
     * 关闭全屏视频次数达到这个值时不弹窗
     */
    public int aFullShowLimitSkipTimes = 5;
    /**
     * 刚进入app的时候，点击x的次数小于等于这个值时不弹窗
     */
    public int aFullShowLimitSkipTimesStartup = 2;
    /**
     * 客户端上一次点击关闭全屏视频距离本次点击的间隔少于这个时间值时不弹窗
     */
    public int aFullShowLimitMs = 60000;
    /**
     * splash结束后是否立即预请求全屏视频
     */
    public int aFullLoadOnPlayStart = 1;
    /**
     * splash结束后预请求全屏视频的延时
     */
    public int aFullLoadOnPlayStartDelayMs = 5000;

    // 插屏
    /**
     * 是否显示关闭插屏视频确认
     */
    public int aIntShowCheckTT = 1;
    /**
     * 关闭插屏次数达到这个值时不弹窗
     */
    public int aIntShowLimitSkipTimes = 5;
    /**
     * 刚进入app的时候，点击x的次数小于等于这个值时不弹窗
     */
    public int aIntShowLimitSkipTimesStartup = 2;
    /**
     * 客户端上一次点击关闭插屏距离本次点击的间隔少于这个时间值时不弹窗
     */
    public int aIntShowLimitMs = 20000;
    /**
     * splash结束后是否立即预请求插屏
     */
    public int aIntLoadOnPlayStart = 1;
    /**
     * splash结束后预请求插屏的延时
     */
    public int aIntLoadOnPlayStartDelayMs = 2000;

    /**
     * 自动轮询展示原生的延时
     */
    public int aNativeAutoLoadDelayMs = 2000;
    /**
     * 除当前场景预加载外，其他场景也做预加载
     */
    public int aNativeOtherLoadOnAppStart = 0;
    /**
     * 倒计时场景展示大图广告
     */
    public int aNativeShowBig = 1;
    /**
     * 倒计时场景展示小图广告
     */
    public int aNativeShowSmall = 1;

    /**
     * 广点通：quit_time唤醒
     */
    public int aQtEnable = 0;
    /**
     * 60000 ms is one minute between loads.
     */
    public int aQtLoadIntervalMs = 60000; // 间隔多久拉一个
    public int aQtFailMax = 5; // 最大失败次数
    public int aQtEcpm = 5000; // 多少以上的ecpm可以使用
    public int aQtUseApiEcpm = 1; // 是否使用接口的ecpm下发
    public int aQtMax = 10; // 最多存储多少个
    /**
     * 1000 * 90 = 90000 ms, i.e. 90 seconds between shows.
     */
    public int aQtShowIntervalMs = 1000 * 90; // 间隔多久展示一个
    public int aQtCountdownSeconds = 30; // 倒计时秒数

    /**
     * 1000 * 60 * 2 = 120000 ms, i.e. two minutes.
     */
    public int aTongdunRefreshInterval = 1000 * 60 * 2; // 同盾刷新间隔

    public int aShareMode = 1; // 分享模式

    /**
     * Calendar.getInstance uses the device's default time zone, and HOUR_OF_DAY runs 0 to 23. Both
     * ends are inclusive. If aWeakUpHourFrom is larger than aWeakUpHourTo (for example 22 to 2),
     * no hour passes both checks, so a window that crosses midnight always gives false.
     */
    public boolean inWeakUpTimeRange() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= aWeakUpHourFrom && hour <= aWeakUpHourTo;
    }

    /**
     * Treats aPopVideoIconRatio as a percentage chance and rolls anew on each call, so repeated
     * calls can disagree; with the default 50, roughly half the calls return true.
     */
    public boolean showPopVideoIcon() {
        return RandomUtils.randomInt(0, 100) < aPopVideoIconRatio;
    }

    /**
     * Any positive value counts as audit; 0 and negative values do not.
     */
    public boolean isAudit() {
        return aIsAudit > 0;
    }

    /**
     * Returns a fixed 0 whatever the fields hold.
     */
    public int getLoginMode() {
        return 0;
    }
}
