/*
 * Tests the permission request activity. Each launch passes a request code and the camera
 * permission, and the activity requests them under that code. The answer given to
 * onRequestPermissionsResult goes to the callback stored under the same code in the static
 * PermissionCallbacks.requestCallbacks. That map is replaced before each case because the activity
 * removes callbacks as it serves them.
 */
package cn.jj.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jj.sdkcomtools.utils.permission.PermissionReqActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionReqActivityTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final List<String> got = new ArrayList<>();

    /**
     * This builds the activity from an intent carrying the code and CAMERA, and checks that the
     * permission request used the same code. It then answers with a single grant value and expects
     * the activity to finish either way.
     */
    private PermissionReqActivity ask(int requestCode, int grant) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionReqActivity.class)
                .putExtra(PermissionReqActivity.EXTRA_REQUEST_CODE, requestCode)
                .putExtra(PermissionReqActivity.EXTRA_PERMISSIONS, CAMERA);
        PermissionReqActivity activity = Robolectric.buildActivity(PermissionReqActivity.class, intent).create().get();
        assertEquals(requestCode, org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(requestCode, CAMERA, new int[] {grant});
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void answerReachesTheCallbackOfItsRequestCode() {
        PermissionCallbacks.requestCallbacks = new HashMap<>();
        PermissionCallbacks.requestCallbacks.put(7, (code, granted, message) -> got.add(code + "," + granted + "," + message));
        ask(7, PackageManager.PERMISSION_GRANTED);
        // A grant reaches the callback as true with "permission granted", and a denial as false
        // with "permission denied".
        assertEquals("[7,true,permission granted]", got.toString());

        // The entry for 7 is set up again because serving it removed it from the map.
        PermissionCallbacks.requestCallbacks = new HashMap<>();
        PermissionCallbacks.requestCallbacks.put(7, (code, granted, message) -> got.add(code + "," + granted + "," + message));
        ask(7, PackageManager.PERMISSION_DENIED);
        assertEquals("7,false,permission denied", got.get(1));
    }

    @Test
    public void eachCallbackFiresOnceAndTheMapEmptiesToNull() {
        PermissionCallbacks.requestCallbacks = new HashMap<>();
        PermissionCallbacks.requestCallbacks.put(7, (code, granted, message) -> got.add("7:" + granted));
        PermissionCallbacks.requestCallbacks.put(8, (code, granted, message) -> got.add("8:" + granted));
        ask(7, PackageManager.PERMISSION_GRANTED);
        // The second answer for 7 finds no entry, so nothing is added and only the entry for 8
        // remains.
        ask(7, PackageManager.PERMISSION_GRANTED);
        assertEquals("[7:true]", got.toString());
        assertEquals(1, PermissionCallbacks.requestCallbacks.size());
        ask(8, PackageManager.PERMISSION_DENIED);
        // Once its last entry is served, the map field itself becomes null rather than an empty
        // map.
        assertNull(PermissionCallbacks.requestCallbacks);
        // with no callback under its code the activity still finishes
        ask(9, PackageManager.PERMISSION_GRANTED);
        assertEquals("[7:true, 8:false]", got.toString());
    }
}
