/*
 * Starts push registration through the HMS instance ID API. It logs the instance ID on the calling
 * thread, then fetches a push token on a new background thread and stores any non-empty token with
 * AppConfig.setToken. A failed token fetch is logged and otherwise ignored, so callers get no
 * result back.
 */
package cn.jj.push.aggpushsdk.channels.huawei;

import android.content.Context;
import android.text.TextUtils;

import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.c.Logger;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

public class HuaWeiManager {

    static public void register(final Context context) {
        String id = HmsInstanceId.getInstance(context).getId();
        Logger.info("jjpush.HuaWeiManager", "hw aaid=" + id);
        // The token request runs off the calling thread, and its outcome is seen only through
        // AppConfig, never returned to the caller.
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(context).getToken("", "HCM");
                    if (TextUtils.isEmpty(token)) {
                        Logger.info("jjpush.HuaWeiManager", "getToken token is empty");
                    } else {
                        Logger.info("jjpush.HuaWeiManager", "getToken token:" + token);
                        AppConfig.setToken(token);
                    }
                } catch (ApiException e) {
                    Logger.info("jjpush.HuaWeiManager", "getHWToken failed, e:" + e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
