/*
 * Wraps the OPPO push client for JJPushManager: isSupported decides whether OPPO becomes the
 * channel, and register passes the appKey and appSecret from the init config.
 */
package cn.jj.push.aggpushsdk.channels.oppo;

import android.content.Context;

import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.c.Logger;

import com.oppo.push.PushManager;
import com.oppo.push.RegisterCallback;

public class OPPOManager {

    static public boolean isSupported(Context context) {
        return PushManager.isSupportPush(context);
    }

    /**
     * Returns at once. The regId arrives later on the callback, and only a code 0 result is stored.
     */
    static public void register(Context context, String appKey, String appSecret) {
        PushManager.register(context, appKey, appSecret, new RegisterCallback() {
            @Override
            public void onRegister(int code, String regId) {
                Logger.info("jjpush.OPPOManager", "onRegister code:" + code + ", regId:" + regId);
                // A nonzero code leaves the token unset, so a registration deferred for lack of a
                // token stays pending.
                if (code == 0) {
                    AppConfig.setToken(regId);
                }
            }
        });
    }
}
