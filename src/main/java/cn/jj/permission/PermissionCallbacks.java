/*
 * Holds one shared map, null at first, from request code to the PermissionCallback waiting on it.
 */
package cn.jj.permission;

import java.util.HashMap;

public class PermissionCallbacks {
    //根据请求码获取回调函数
    public static HashMap<Integer, PermissionCallback> requestCallbacks = null;
}
