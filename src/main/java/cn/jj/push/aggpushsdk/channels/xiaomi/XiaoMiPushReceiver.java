/*
 * Converts MiPush callbacks into PushMessage objects for PushListenerManager and stores the regId
 * as the SDK token. Xiaomi is the fallback channel, and JJPushManager.checkManifest fails init
 * unless this receiver is declared.
 */
package cn.jj.push.aggpushsdk.channels.xiaomi;

import android.content.Context;

import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.core.PushListenerManager;
import cn.jj.push.aggpushsdk.core.PushMessage;
import cn.jj.push.aggpushsdk.c.Logger;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Takes the MiPush regId and messages and passes them into the SDK. Pass-through messages are type
 * "1", notifications type "2".
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

    String TAG = "jjpush.XiaoMiPushReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, String regId) {
        Logger.info(TAG, "onReceiveRegisterResult regId:" + regId);
        // This also sends any registration that JJPushManager deferred while the token was empty.
        AppConfig.setToken(regId);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.info(TAG, "onReceivePassThroughMessage");
        PushListenerManager.sendThroughMessage(toPushMessage(message, "1"));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.info(TAG, "onNotificationMessageArrived");
        // Notifications use the same field mapping as pass-through messages; only the type and the
        // listener callback differ.
        PushListenerManager.sendNotifyArrive(toPushMessage(message, "2"));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.info(TAG, "onNotificationMessageClicked");
        PushListenerManager.sendNotifyClick(toPushMessage(message, "2"));
    }

    /**
     * Field names shift between the two types: a message with title "T", description "D" and
     * content "C" becomes title "T", content "D" and self-define content "C".
     */
    private static PushMessage toPushMessage(MiPushMessage message, String type) {
        PushMessage msg = new PushMessage();
        msg.setType(type);
        msg.setId(message.getMessageId());
        msg.setTitle(message.getTitle());
        msg.setContent(message.getDescription());
        msg.setSelfDefineContent(message.getContent());
        // The extras carry EnterByPush, which a click report sends.
        msg.fromMap(message.getExtra());
        return msg;
    }
}
