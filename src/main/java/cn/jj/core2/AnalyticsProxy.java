/*
 * Forwards analytics set-up, test mode and event reports to JJAnalyticsSDK, doing nothing while
 * the shared enabled flag is false.
 */
package cn.jj.core2;

import android.content.Context;

import cn.jj.analytics.JJAnalyticsSDK;

import java.util.Map;

public class AnalyticsProxy {
    /**
     * Checked on every call rather than once, so changing it affects only later calls, including
     * whether init ever runs.
     */
    public static boolean enabled = true;

    public static void init(Context context, int gameId, String key) {
        if (enabled) {
            JJAnalyticsSDK.init(context, gameId, key);
        }
    }

    public static void openTestMode() {
        if (enabled) {
            JJAnalyticsSDK.openTestMode();
        }
    }

    public static void event(Context context, String eventId, String eventName) {
        if (enabled) {
            JJAnalyticsSDK.event(context, eventId, eventName);
        }
    }

    public static void event(Context context, String eventId, Map<String, String> map) {
        if (enabled) {
            JJAnalyticsSDK.event(context, eventId, map);
        }
    }
}
