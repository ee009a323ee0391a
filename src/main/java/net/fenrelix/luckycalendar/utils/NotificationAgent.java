/*
 * Builds a minimal notification on the "foreground" channel, with the logo and app name, from
 * DataHelper.sContext, which must be set before the first call; its fixed id 1001 is exposed
 * alongside.
 */
package net.fenrelix.luckycalendar.utils;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.app.DataHelper;

/**
 * The foreground notification of the scene engine's service.
 */
public class NotificationAgent {
    static final int IMAGE_NOTIFICATION_ID = 1001;

    public static Notification getImageNotification() {
        return new NotificationCompat.Builder(DataHelper.sContext, "foreground")
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(DataHelper.sContext.getString(R.string.app_name))
                .build();
    }

    public static int getImageNotificationId() {
        return IMAGE_NOTIFICATION_ID;
    }
}
