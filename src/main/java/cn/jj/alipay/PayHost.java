package cn.jj.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Holds what an AlipayThread needs. Both fields are public and can be reassigned after
 * construction.
 */
public abstract class PayHost {
    /**
     * 支付宝主体activity
     */
    public Activity activity = null;
    /**
     * UI handler,通过AlipayThread,将支付宝返回数据，发送给客户端
     */
    public Handler handler = null;

    /**
     * 构造函数
     *
     * @param act     支付宝主体activity
     * @param handler UI handler
     */
    public PayHost(Activity act, Handler handler) {
        this.activity = act;
        this.handler = handler;
    }

}
