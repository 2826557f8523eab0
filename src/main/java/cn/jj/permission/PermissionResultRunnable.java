/*
 * Sends a permission result to the callback registered under the requesting activity's request
 * code, then finishes that activity. Each callback runs at most once, because it is removed after
 * use. The shared map is set back to null once it is empty, so whoever registers the next callback
 * must create the map again.
 */
package cn.jj.permission;

import android.util.Log;

import cn.jj.sdkcomtools.utils.permission.PermissionReqActivity;

public class PermissionResultRunnable implements Runnable {
    public PermissionResultRunnable(PermissionReqActivity activity, boolean granted, String message) {
        this.activity = activity;
        this.granted = granted;
        this.message = message;
    }

    @Override
    public void run() {
        int requestCode = activity.requestCode;
        boolean bResult = granted;
        String message = this.message;

        // A null or empty map and an unknown request code only log an error; the activity is still
        // finished at the end.
        if (PermissionCallbacks.requestCallbacks != null && !PermissionCallbacks.requestCallbacks.isEmpty()) {
            PermissionCallback callback = PermissionCallbacks.requestCallbacks.get(requestCode); //返回指定键所映射的值；或者如果此映射不包含该键的映射关系，则返回 null。
            if (callback == null) {
                Log.e("PermissionUtils", "sendPermissionRequestResult, not find callback in requestCBMap!");
            } else {
                callback.onResult(requestCode, bResult, message);
                PermissionCallbacks.requestCallbacks.remove(requestCode);
                if (PermissionCallbacks.requestCallbacks.isEmpty()) {
                    PermissionCallbacks.requestCallbacks = null;
                }
            }
        } else {
            Log.e("PermissionUtils", "sendPermissionRequestResult, requestCBMap isEmpty!");
        }

        activity.finish();
    }

    public final PermissionReqActivity activity;
    public final boolean granted;
    public final String message;
}
