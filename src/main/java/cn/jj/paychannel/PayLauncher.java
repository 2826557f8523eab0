/*
 * Starts an Alipay payment on a new AlipayThread, and holds the shared WxPayHandler through
 * ChannelHolder.
 */
package cn.jj.paychannel;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.jj.alipay.AlipayThread;
import cn.jj.alipay.PayHostImpl;
import cn.jj.alipay.WxPayHandler;
import cn.jj.util.CommonUtils;

public class PayLauncher {

    public static boolean startPay(String params,
                                   Activity activity,
                                   Handler handler) {
        boolean result = false;
        // Returns true once the thread is started, and false when params is empty or the activity
        // or handler is null. The payment's outcome arrives later on the handler.
        if (!TextUtils.isEmpty(params) && activity != null && handler != null) {
            PayHostImpl host = new PayHostImpl(activity, handler);
            if (params != null && !CommonUtils.isNullOrEmpty(params)) {
                new AlipayThread(host, params).start();
            }
            result = true;
        }
        return result;
    }

    public static class ChannelHolder {
        public static final WxPayHandler channel = WxPayHandler.getInstance();
    }
}
