// Stand-in for the Meizu push SDK's client (not served by any registry): register makes a push id
// from the app id, app key and package and broadcasts it to the app's receiver; deliver plays the
// vendor cloud sending a message to that receiver; isBrandMeizu reads Build.BRAND/MANUFACTURER.
package com.meizu.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class PushManager {

    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String appId, String appKey) {
        String pushId = UUID.nameUUIDFromBytes((appId + appKey + context.getPackageName()).getBytes()).toString();
        context.sendBroadcast(intent(context, "register").putExtra("pushId", pushId));
    }

    /**
     * kind is "message" (pass-through, its content is the text), "arrived" or "clicked".
     */
    public static void deliver(Context context, String kind, MzPushMessage message) {
        context.sendBroadcast(intent(context, kind).putExtra("message", message));
    }

    private static Intent intent(Context context, String kind) {
        return new Intent("com.meizu.push.RECEIVE").setPackage(context.getPackageName()).putExtra("kind", kind);
    }
}
