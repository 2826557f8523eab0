/*
 * Holds one IWXAPI created for the most recent app id, recreating and registering it only when the
 * id changes.
 */
package cn.jj.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiManager {
    private static WxApiManager instance = null;
    private String appId = "";
    public IWXAPI   api = null;

    public  static  WxApiManager getInstance() {
        if (null == instance) {
            instance = new WxApiManager();
        }
        return instance;
    }

    public  boolean register(Context context, String appId) {
        // Repeat calls with the same id reuse the current api; the method returns true in every
        // case.
        if (this.appId.equals(appId) && api != null) {
            return true;
        }
        this.appId = appId;
        api = WXAPIFactory.createWXAPI(context,appId);
        api.registerApp(appId);

        return true;
    }
}
