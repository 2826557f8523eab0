/*
 * Converts vivo push callbacks into PushMessage objects for PushListenerManager and stores the
 * vivo regId as the SDK token. JJPushManager.checkManifest requires this receiver to be declared
 * before vivo can be chosen.
 */
package cn.jj.push.aggpushsdk.channels.vivo;

import android.content.Context;

import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.core.PushListenerManager;
import cn.jj.push.aggpushsdk.core.PushMessage;
import cn.jj.push.aggpushsdk.c.Logger;

import com.vivo.push.NotificationMessage;
import com.vivo.push.PushMessageReceiver;

/**
 * Takes the vivo regId and messages and passes them into the SDK.
 */
public class VIVOPushReceiver extends PushMessageReceiver {

    String TAG = "jjpush.VIVOPushReceiver";

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.info(TAG, "onReceiveRegId regId:" + regId);
        // JJPushManager.initVivoPush may already have stored a regId read from the client. This
        // callback passes any regId that vivo delivers to the same AppConfig.setToken.
        AppConfig.setToken(regId);
    }

    @Override
    public void onTransmissionMessage(Context context, String message) {
        Logger.info(TAG, "onTransmissionMessage");
        PushMessage msg = new PushMessage();
        msg.setType("1");
        msg.setSelfDefineContent(message);
        PushListenerManager.sendThroughMessage(msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, NotificationMessage message) {
        Logger.info(TAG, "onNotificationMessageClicked");
        // Only clicks are forwarded as notifications; this receiver sends no arrival event.
        PushMessage msg = new PushMessage();
        msg.setType("2");
        msg.setId(message.getMsgId());
        msg.setTitle(message.getTitle());
        msg.setContent(message.getContent());
        // The params map reaches the listener through fromMap, as Xiaomi extras do.
        msg.fromMap(message.getParams());
        PushListenerManager.sendNotifyClick(msg);
    }
}
