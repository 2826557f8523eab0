/*
 * Receives messages and token updates from the HMS push service. Each incoming message becomes a
 * PushMessage carrying type "1", its message ID and its raw data. That message is passed to
 * PushListenerManager as a pass-through message, which forwards it to the app's listener on the
 * main thread. A new non-empty token replaces the stored one in AppConfig, as HuaWeiManager does
 * after its own token fetch.
 */
package cn.jj.push.aggpushsdk.channels.huawei;

import android.text.TextUtils;

import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.core.PushListenerManager;
import cn.jj.push.aggpushsdk.core.PushMessage;
import cn.jj.push.aggpushsdk.c.Logger;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaWeiPushService extends HmsMessageService {

    String TAG = "jjpush.HuaWeiPushReceiver";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.info(TAG, "onMessageReceived");
        if (message == null) {
            Logger.error(TAG, "onMessageReceived message is null");
            return;
        }
        PushMessage msg = new PushMessage();
        msg.setId(message.getMessageId());
        msg.setType("1");
        // getData gives the payload as one string; the map form appears only in the diagnostic log
        // below.
        msg.setSelfDefineContent(message.getData());

        Logger.info(TAG, "onMessageReceived sendThroughMessage");
        PushListenerManager.sendThroughMessage(msg);

        // Diagnostic dump of the received fields; it runs after dispatch, whether or not a
        // listener was set to take the message.
        Logger.info(TAG, "getCollapseKey: " + message.getCollapseKey() + "\n getData: " + message.getData() + "\n getDataOfMap: " + message.getDataOfMap() + "\n getFrom: " + message.getFrom() +
                "\n getTo: " + message.getTo() + "\n getMessageId: " + message.getMessageId() +
                "\n getMessageType: " + message.getMessageType() + "\n getOriginalUrgency: " + message.getOriginalUrgency() +
                "\n getUrgency: " + message.getUrgency() + "\n getTo: " + message.getTo() +
                "\n getFrom: " + message.getFrom() + "\n getToken: " + message.getToken() + "\n getSendTime: " + message.getSentTime() + "\n getTtl: " + message.getTtl());
    }

    @Override
    public void onNewToken(String token) {
        Logger.info(TAG, "onNewToken");
        // Empty or null tokens are logged and leave the stored token unchanged.
        if (TextUtils.isEmpty(token)) {
            Logger.error(TAG, "onNewToken token is empty");
        } else {
            Logger.info(TAG, "onNewToken token:" + token);
            AppConfig.setToken(token);
        }
    }
}
