/*
 * JJPushManager.checkManifest finds OPPO by this service's class name and switches OPPO off when
 * the manifest lacks it. processMessage then hands each data message to the listener as a
 * pass-through message.
 */
package cn.jj.push.aggpushsdk.channels.oppo;

import android.content.Context;

import cn.jj.push.aggpushsdk.core.PushListenerManager;
import cn.jj.push.aggpushsdk.core.PushMessage;
import cn.jj.push.aggpushsdk.c.Logger;

import com.oppo.push.DataMessage;
import com.oppo.push.DataMessageService;

/**
 * Takes OPPO pass-through messages and passes them into the SDK as type "1".
 */
public class OPPOPushService extends DataMessageService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        Logger.info("jjpush.OPPOPushService", "processMessage");
        PushMessage msg = new PushMessage();
        msg.setType("1");
        msg.setId(message.getMessageId());
        msg.setTitle(message.getTitle());
        // The body goes into the self-define field, the same field that Meizu and vivo
        // pass-through text uses.
        msg.setSelfDefineContent(message.getContent());
        PushListenerManager.sendThroughMessage(msg);
    }
}
