// Stand-in for the Huawei push SDK's message service base (not served by any registry): deliver
// plays the vendor cloud starting the app's declared service with a message, and onStartCommand
// decodes it into onMessageReceived.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public static void deliver(Context context, RemoteMessage message) {
        context.startService(new Intent("com.huawei.hms.push.RECEIVE").setPackage(context.getPackageName()).putExtras(message.bundle));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
