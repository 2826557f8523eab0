/*
 * Process-wide singleton in front of JJPushManager. The manager is created only when DeviceInfo
 * reports the main process. In any other process every method does nothing and init returns false.
 * init must succeed before sign-in, sign-off or filter changes take effect, since the manager
 * rejects those calls until then.
 */
package cn.jj.push.aggpushsdk;

import android.content.Context;
import android.util.Log;

import cn.jj.push.aggpushsdk.core.JJPushManager;
import cn.jj.push.aggpushsdk.c.DeviceInfo;

public class JJPushSDK {

    /**
     * Synchronized so that two concurrent calls do not both run the manager's init; a call after a
     * successful init returns true at once.
     */
    public synchronized boolean init(String param) {
        boolean initSuccess = false;
        if (pushManager != null) {
            initSuccess = pushManager.init(param);
        }
        return initSuccess;
    }

    public void userSignOff() {
        if (pushManager != null) {
            pushManager.userSignOff();
        }
    }

    public void userSignIn(String uid) {
        if (pushManager != null) {
            pushManager.userSignIn(uid);
        }
    }

    public void setFilterParams(int paraInt1, int paraInt2, int paraInt3, String paraString1, String paraString2, String paraString3) {
        if (pushManager != null) {
            pushManager.setFilterParams(paraInt1, paraInt2, paraInt3, paraString1, paraString2, paraString3);
        }
    }

    public void setIJJPushListener(IJJPushListener listener) {
        if (pushManager != null) {
            pushManager.setListener(listener);
        }
    }

    /**
     * Only the context from the first call is used; contexts passed in later calls are ignored.
     */
    public static synchronized JJPushSDK getInstance(Context context) {
        if (instance == null) {
            instance = new JJPushSDK(context);
        }
        return instance;
    }

    /**
     * Only the live register and report URLs are switched. If this runs before an init whose
     * parameter has a "server" object, parseInitParam sets both URLs back to the production
     * values.
     */
    public void openTestMode() {
        if (pushManager != null) {
            pushManager.useTestServer();
        }
    }

    private JJPushSDK(Context context) {

        if (DeviceInfo.isMainProcess(context)) {
            Log.i("jjpushsdk", "isMainProcess");
            pushManager = new JJPushManager(context);
        } else {
            Log.i("jjpushsdk", "is not MainProcess");
        }
    }

    private JJPushManager pushManager = null;
    private static JJPushSDK instance = null;
}
