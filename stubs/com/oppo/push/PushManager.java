// Stand-in for the OPPO push SDK's client (not served by any registry): register makes a regId
// from the app key, secret and package and hands it to the callback on the main thread; deliver
// plays the vendor cloud starting the app's declared message service; isSupportPush reads
// Build.BRAND/MANUFACTURER.
package com.oppo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String appKey, String appSecret, final RegisterCallback callback) {
        final String regId = UUID.nameUUIDFromBytes((appKey + appSecret + context.getPackageName()).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(0, regId);
            }
        });
    }

    public static void deliver(Context context, DataMessage message) {
        context.startService(new Intent("com.oppo.push.RECEIVE").setPackage(context.getPackageName()).putExtra("message", message));
    }
}
