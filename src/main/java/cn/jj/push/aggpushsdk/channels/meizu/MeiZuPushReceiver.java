/*
 * Converts Meizu push callbacks into PushMessage objects and passes them to PushListenerManager,
 * and stores the Meizu push id as the SDK token. JJPushManager.checkManifest looks for this class
 * among the declared receivers and turns Meizu off when it is missing.
 */
package cn.jj.push.aggpushsdk.channels.meizu;

import android.content.Context;

import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.core.PushListenerManager;
import cn.jj.push.aggpushsdk.core.PushMessage;
import cn.jj.push.aggpushsdk.c.Logger;

import com.meizu.push.MzPushMessage;
import com.meizu.push.MzPushMessageReceiver;

/**
 * Takes the Meizu push id and messages and passes them into the SDK.
 */
public class MeiZuPushReceiver extends MzPushMessageReceiver {

    String TAG = "jjpush.MeiZuPushReceiver";

    @Override
    public void onRegister(Context context, String pushId) {
        Logger.info(TAG, "onRegister pushId:" + pushId);
        // Storing the token also sends any registration that JJPushManager deferred while no token
        // was known.
        AppConfig.setToken(pushId);
    }

    @Override
    public void onMessage(Context context, String message) {
        Logger.info(TAG, "onMessage");
        PushMessage msg = new PushMessage();
        // Pass-through text is kept raw as self-define content, with no id or title set.
        msg.setType("1");
        msg.setSelfDefineContent(message);
        PushListenerManager.sendThroughMessage(msg);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        Logger.info(TAG, "onNotificationArrived");
        PushListenerManager.sendNotifyArrive(toPushMessage(message));
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        Logger.info(TAG, "onNotificationClicked");
        PushListenerManager.sendNotifyClick(toPushMessage(message));
    }

    /**
     * Arrived and clicked events share this conversion, so both carry type "2" and the same
     * fields.
     */
    private static PushMessage toPushMessage(MzPushMessage message) {
        PushMessage msg = new PushMessage();
        msg.setType("2");
        msg.setTitle(message.getTitle());
        msg.setContent(message.getContent());
        msg.parseSelfDefineKv(message.getSelfDefineContentString());
        return msg;
    }
}
