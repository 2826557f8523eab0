// Stand-in for the Meizu push SDK's receiver base class (not served by any registry): decodes the
// broadcasts PushManager sends and calls the hook for their kind.
package com.meizu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        MzPushMessage message = (MzPushMessage) intent.getSerializableExtra("message");
        if ("register".equals(kind)) {
            onRegister(context, intent.getStringExtra("pushId"));
        } else if ("message".equals(kind)) {
            onMessage(context, message.getContent());
        } else if ("arrived".equals(kind)) {
            onNotificationArrived(context, message);
        } else if ("clicked".equals(kind)) {
            onNotificationClicked(context, message);
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);

    public abstract void onNotificationArrived(Context context, MzPushMessage message);

    public abstract void onNotificationClicked(Context context, MzPushMessage message);
}
