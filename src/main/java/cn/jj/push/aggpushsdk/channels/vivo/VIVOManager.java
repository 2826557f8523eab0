package cn.jj.push.aggpushsdk.channels.vivo;

import android.content.Context;

import cn.jj.push.aggpushsdk.c.Logger;

import com.vivo.push.PushClient;

public class VIVOManager {

    static public boolean isSupport(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    /**
     * Returns at once. A new regId arrives through VIVOPushReceiver.onReceiveRegId.
     */
    static public void initialize(Context context) {
        Logger.info("jjpush.VIVOManager", "turnOnPush");
        PushClient.getInstance(context).turnOnPush();
    }

    /**
     * The regId vivo already holds, or null.
     */
    static public String getRegId(Context context) {
        return PushClient.getInstance(context).getRegId();
    }
}
