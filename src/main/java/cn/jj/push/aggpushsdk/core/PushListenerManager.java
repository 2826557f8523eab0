/*
 * Delivers push events to the single app listener set through setListener. Each of the three send
 * methods logs and returns early while no listener is set. Otherwise it posts the message's text
 * through UIThreadRouter, and the matching listener method receives it on the main thread. A false
 * result from the router, as before UIThreadRouter.init, is only logged. Clicks also send the
 * server a JSON record built from AppConfig and the message, whether or not the hand-off to the
 * listener succeeded.
 */
package cn.jj.push.aggpushsdk.core;

import cn.jj.push.aggpushsdk.IJJPushListener;
import cn.jj.push.aggpushsdk.b.UIThreadRouter;
import cn.jj.push.aggpushsdk.c.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListenerManager {

    /**
     * Plain static field, written by setListener and read both on the calling thread and later on
     * the main thread; null means events are dropped.
     */
    private static IJJPushListener pushListener;

    public static void setListener(IJJPushListener listener) {
        pushListener = listener;
    }

    /**
     * 上报消息点击事件
     */
    private static void reportMsgClick(final PushMessage message) {
        // A JSONException stops adding further fields, yet the partial record built so far is
        // still sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("UID", AppConfig.userId);
            jsonObj.put("Firm", AppConfig.firmCode);
            jsonObj.put("APPID", AppConfig.appId);
            jsonObj.put("Token", AppConfig.getToken());
            jsonObj.put("EnterByPush", message.getEnterByPush());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String info = jsonObj.toString();
        Logger.info("jjpush.PushListenerManager", "reportMsgClick info:" + info);
        ServerRequest.reportMsgClick(info);
    }

    public static void sendNotifyArrive(final PushMessage message) {
        Logger.info("jjpush.PushListenerManager", "sendNotifyArrive message:" + message.toString());
        if (pushListener == null) {
            Logger.error("jjpush.PushListenerManager", "sendNotifyArrive pushListener is null!");
            return;
        }
        // The result code 0 is ignored by the callback; only the message text reaches the
        // listener.
        if (!UIThreadRouter.send(0, message.toString(), new UIThreadRouter.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                // Runs later on the main thread and reads pushListener at that time, so a listener
                // set in between receives the message, and one cleared in between drops it.
                IJJPushListener listener = pushListener;
                if (listener != null) {
                    listener.onNotificationMessageArrived(resultMsg);
                }
            }
        })) {
            Logger.error("jjpush.PushListenerManager", "sendNotifyArrive sendMessage failed!");
        }
    }

    public static void sendNotifyClick(final PushMessage message) {
        Logger.info("jjpush.PushListenerManager", "sendNotifyClick message:" + message.toString());
        if (pushListener == null) {
            Logger.error("jjpush.PushListenerManager", "sendNotifyClick pushListener is null!");
            return;
        }
        boolean ret = UIThreadRouter.send(0, message.toString(), new UIThreadRouter.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                IJJPushListener listener = pushListener;
                if (listener != null) {
                    listener.onNotificationMessageClicked(resultMsg);
                }
            }
        });
        if (!ret) {
            Logger.error("jjpush.PushListenerManager", "sendNotifyClick sendMessage failed!");
        }
        Logger.error("jjpush.PushListenerManager", "sendNotifyClick sendMessage:" + ret);
        // The click report runs once the hand-off is queued, not after the listener has run, and
        // even when the hand-off failed; only the early return for a missing listener skips it.
        reportMsgClick(message);
    }

    public static void sendThroughMessage(final PushMessage message) {
        // Unlike the other two send methods, this one logs nothing before the listener check, so a
        // dropped message leaves only the error line.
        if (pushListener == null) {
            Logger.error("jjpush.PushListenerManager", "sendThroughMessage pushListener is null!");
            return;
        }
        if (!UIThreadRouter.send(0, message.toString(), new UIThreadRouter.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                IJJPushListener listener = pushListener;
                if (listener != null) {
                    listener.onReceivePassThroughMessage(resultMsg);
                }
            }
        })) {
            Logger.error("jjpush.PushListenerManager", "sendThroughMessage sendMessage failed!");
        }
    }
}
