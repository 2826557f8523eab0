package cn.jj.push.aggpushsdk;

/**
 * Receives push events on the main thread. Each message is a PushMessage's JSON text.
 */
public interface IJJPushListener {

    void onReceivePassThroughMessage(String message);

    void onNotificationMessageArrived(String message);

    void onNotificationMessageClicked(String message);
}
