// Stand-in for the Xiaomi push SDK's receiver base class (not served by any registry): decodes the
// broadcasts MiPushClient sends and calls the hook for their kind.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        if ("register".equals(kind)) {
            onReceiveRegisterResult(context, intent.getStringExtra("regId"));
        } else if ("message".equals(kind)) {
            onReceivePassThroughMessage(context, message);
        } else if ("arrived".equals(kind)) {
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(kind)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public abstract void onReceiveRegisterResult(Context context, String regId);

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);
}
