package cn.jj.sdkcomtools.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jj.permission.PermissionResultRunnable;

/**
 * Asks the system for the permissions in its intent and hands the answer to the callback
 * registered under its request code, through PermissionResultRunnable, which also finishes it.
 */
public class PermissionReqActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_REQUEST_CODE = "requestCode";

    public int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), requestCode);
    }

    /**
     * granted is true only when every permission asked for was granted.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        new PermissionResultRunnable(this, granted, granted ? "permission granted" : "permission denied").run();
    }
}
