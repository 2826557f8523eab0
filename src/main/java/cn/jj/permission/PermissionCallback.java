/*
 * Callback that receives a request code, whether the permission was granted, and a message.
 */
package cn.jj.permission;

public interface PermissionCallback {
    public void onResult(int requestCode, boolean bResult, String message);
}
