// Stand-in for the OPPO push SDK's pass-through service base (not served by any registry):
// onStartCommand decodes the message PushManager.deliver starts it with into processMessage.
package com.oppo.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class DataMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processMessage(this, (DataMessage) intent.getSerializableExtra("message"));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void processMessage(Context context, DataMessage message);
}
