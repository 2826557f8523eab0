/*
 * Wraps the Meizu push client for JJPushManager.init, which calls isMeizuBrand to pick the Meizu
 * channel and then calls register with the appID and appKey parsed from the init config.
 */
package cn.jj.push.aggpushsdk.channels.meizu;

import android.content.Context;

import cn.jj.push.aggpushsdk.c.Logger;

import com.meizu.push.PushManager;

public class MeiZuManager {

    static public boolean isMeizuBrand(Context context) {
        return PushManager.isBrandMeizu(context);
    }

    /**
     * Returns at once. The push id arrives only through MeiZuPushReceiver.onRegister.
     */
    static public void register(Context context, String appId, String appKey) {
        Logger.info("jjpush.MeiZuManager", "register appId:" + appId);
        PushManager.register(context, appId, appKey);
    }
}
