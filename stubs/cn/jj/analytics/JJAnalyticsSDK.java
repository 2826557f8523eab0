package cn.jj.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's SDK (not available here): events are written to the log
 * instead of being sent.
 */
public class JJAnalyticsSDK {
    private static final String TAG = "JJAnalyticsSDK";

    public static void init(Context context, int gameId, String channel) {
        Log.i(TAG, "init gameId:" + gameId + ", channel:" + channel);
    }

    public static void openTestMode() {
        Log.i(TAG, "openTestMode");
    }

    public static void event(Context context, String eventId, String value) {
        Log.i(TAG, eventId + ": " + value);
    }

    public static void event(Context context, String eventId, Map<String, String> values) {
        Log.i(TAG, eventId + ": " + values);
    }
}
