// Stand-in for the vivo push SDK's client (not served by any registry): turnOnPush makes a regId
// from the package, keeps it for getRegId and broadcasts it to the app's receiver; deliver plays
// the vendor cloud sending a message to that receiver; isSupport reads Build.BRAND/MANUFACTURER.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class PushClient {

    private final Context context;

    private PushClient(Context context) {
        this.context = context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void turnOnPush() {
        String regId = UUID.nameUUIDFromBytes(("vivo" + context.getPackageName()).getBytes()).toString();
        context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
        context.sendBroadcast(intent(context, "regId").putExtra("regId", regId));
    }

    /**
     * null until turnOnPush has run on this device.
     */
    public String getRegId() {
        return context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).getString("regId", null);
    }

    /**
     * kind is "message" (pass-through, its content is the text) or "clicked".
     */
    public static void deliver(Context context, String kind, NotificationMessage message) {
        context.sendBroadcast(intent(context, kind).putExtra("message", message));
    }

    private static Intent intent(Context context, String kind) {
        return new Intent("com.vivo.push.RECEIVE").setPackage(context.getPackageName()).putExtra("kind", kind);
    }
}
