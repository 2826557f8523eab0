// Stand-in for the Xiaomi push SDK's client (not served by any registry): registerPush makes a
// regId from the app id, app key and package and broadcasts it as a register result to the app's
// receiver; deliver plays the vendor cloud sending a message to that receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((appId + appKey + context.getPackageName()).getBytes()).toString();
        context.sendBroadcast(intent(context, "register").putExtra("regId", regId));
    }

    /**
     * kind is "message" (pass-through), "arrived" or "clicked".
     */
    public static void deliver(Context context, String kind, MiPushMessage message) {
        context.sendBroadcast(intent(context, kind).putExtra("message", message));
    }

    private static Intent intent(Context context, String kind) {
        return new Intent("com.xiaomi.mipush.sdk.RECEIVE").setPackage(context.getPackageName()).putExtra("kind", kind);
    }
}
