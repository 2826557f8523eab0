/*
 * Process-wide static SDK state: whether the SDK is initialised and since when, whether it is
 * disconnected, and the last successful login request. The report methods read this state to send
 * analytics events, and add the time since setInitialized(true) as jjgm_cost. Both report methods
 * serialise on one shared lock.
 */
package cn.jj.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jj.core2.AnalyticsProxy;
import cn.jj.log.JsonUtils;

import java.util.HashMap;

public class SdkState {

    public static boolean initialized = false;
    public static long startTime = 0;
    public static String loginRequest = "";

    /**
     * Initialising stamps startTime, and resetting sets it to 0. reportLoginResult still subtracts
     * it, so after a reset its cost is the full current epoch time in ms.
     */
    public static void setInitialized(boolean isInit) {
        initialized = isInit;
        if (isInit) {
            startTime = System.currentTimeMillis();
        } else {
            startTime = 0;
        }
    }

    public static boolean disconnected = false;

    public static void setDisconnected(boolean isDisconnected) {
        disconnected = isDisconnected;
    }

    public static Object lock = new Object();

    /**
     * On success (errorCode 0), UserID and Nickname come from the response. Any other code takes
     * them, plus LoginName, from the saved loginRequest. FuncName and LoginType come from
     * loginRequest in both cases, defaulting to "".
     */
    public static void reportLoginResult(Context context, int errorCode, String response)
    {
        synchronized (lock)
        {
            HashMap<String, String> dateMap = new HashMap<>();
            dateMap.put("Moment", "login response");
            dateMap.put("errorCode", String.valueOf(errorCode));
            dateMap.put("FuncName", JsonUtils.getString(loginRequest, "FuncName", ""));
            dateMap.put("LoginType", JsonUtils.getString(loginRequest, "LoginType", ""));
            if (errorCode == 0) {
                dateMap.put("UserID", JsonUtils.getString(response, "UserID", ""));
                dateMap.put("Nickname", JsonUtils.getString(response, "Nickname", ""));
            } else {
                dateMap.put("UserID", JsonUtils.getString(loginRequest, "UserID", ""));
                dateMap.put("Nickname", JsonUtils.getString(loginRequest, "Nickname", ""));
                dateMap.put("LoginName", JsonUtils.getString(loginRequest, "LoginName", ""));
            }

            String eventValue = JsonUtils.mapToJson(dateMap);
            // 耗时起点为初始化时间
            long cost = System.currentTimeMillis() - startTime;
            HashMap<String, String> map = new HashMap<>();
            map.put("event_value", eventValue);
            map.put("jjgm_cost", String.valueOf(cost));
            AnalyticsProxy.event(context, "jjgamesdk_login", map);
        }
    }

    public static void reportEvent(Context context, String event, String extra)
    {
        synchronized (lock)
        {
            // Initialised events get an isInit pair merged into extra and are sent as a map with a
            // cost. Otherwise the extra string is sent as it is, with no cost.
            if (initialized) {
                extra = JsonUtils.mergeJson(JsonUtils.toJsonPair("isInit", "true"), extra);
                long cost = 0;
                long curTime = System.currentTimeMillis();
                cost = curTime - startTime;
                HashMap<String, String> map = new HashMap<>();
                map.put("event_value", extra);
                map.put("jjgm_cost", String.valueOf(cost));
                AnalyticsProxy.event(context, event, map);
            } else {
                AnalyticsProxy.event(context, event, extra);
            }
        }
    }

    public static void saveLoginRequest(String reqStr)
    {
        if (CommonUtils.isNullOrEmpty(reqStr))
        {
            return;
        }
        // Only a request whose Result field is 0 replaces the stored one. A missing Result
        // defaults to 1 and is ignored, as is empty input.
        int result = JsonUtils.getInt(reqStr, "Result", 1);
        if (result == 0) {
            loginRequest = reqStr;
        }
    }

    public static String getWifiStrength(Context context, String extraInfo)
    {
        // -127 is the value returned when the Wi-Fi manager or its connection info is unavailable
        // or throws.
        int rssi = -127;
        try
        {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null)
            {
                rssi = info.getRssi();
            }
        }
        catch (Exception e) {
            rssi = -127;
        }

        // The reading is stored as a string under WifiStrength and merged into extraInfo.
        return JsonUtils.mergeJson(JsonUtils.toJsonPair("WifiStrength", String.valueOf(rssi)), extraInfo);
    }
}
