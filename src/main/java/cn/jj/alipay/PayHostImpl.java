package cn.jj.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Adds nothing to PayHost; it exists because AlipayThread takes this concrete type.
 */
public class PayHostImpl extends PayHost {

    /**
     * 支付宝调用环境封装
     *
     * @param activity 支付宝主体activity
     * @param uiHandler UI handler,通过AlipayThread,将支付宝返回数据，发送给客户端
     */
    public PayHostImpl(Activity activity, Handler uiHandler) {
        super(activity, uiHandler);
    }
}
