// Stand-in for the vivo push SDK's receiver base class (not served by any registry): decodes the
// broadcasts PushClient sends and calls the hook for their kind.
package com.vivo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        NotificationMessage message = (NotificationMessage) intent.getSerializableExtra("message");
        if ("regId".equals(kind)) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        } else if ("message".equals(kind)) {
            onTransmissionMessage(context, message.getContent());
        } else if ("clicked".equals(kind)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onTransmissionMessage(Context context, String message);

    public abstract void onNotificationMessageClicked(Context context, NotificationMessage message);
}
