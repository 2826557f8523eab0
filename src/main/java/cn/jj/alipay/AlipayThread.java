/*
 * Runs an Alipay payment off the UI thread. run() passes the order string to the SDK's PayTask,
 * picks resultStatus and memo out of the returned map, and maps the status through
 * WxPayHandler.mapResultCode. It then posts the outcome to the host's handler, reading both the
 * activity and the handler from the host when run() executes.
 */
package cn.jj.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import cn.jj.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

/********************************************************
 *
 *          AlipayThread类
 *
 **********************************************************/
public class AlipayThread extends Thread {
    /**
     * pay host
     */
    private final PayHostImpl host;
    /**
     * Signed order string, passed unchanged to payV2.
     */
    final private String orderInfo;
    /**
     * 支付宝支付封装
     *
     * @param host 支付类
     * @param orderInfo 订单信息
     */
    public AlipayThread(PayHostImpl host, String orderInfo) {
        this.host = host;
        this.orderInfo = orderInfo;
    }

    /**
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(host.activity);

        //各参数的具体含义，请参考支付宝官方说明
        Map<String, String> result = alipay.payV2(orderInfo, true);

        String resultStatus = null;
        String result_text = null;
        String resMemo = null;
        if (result != null) {
            // Keys are matched by name, so the map's iteration order does not matter.
            for (String key : result.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = result.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result_text = result.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    resMemo = result.get(key);

                }
            }
        }
        // 101 is reported when no resultStatus came back; otherwise it is replaced by the mapped
        // code, e.g. "9000" becomes 0 and "6001" becomes 103.
        int code = 101;
        String description = "";
        try {
            if (!CommonUtils.isNullOrEmpty(resultStatus)) {
                int status = CommonUtils.parseIntSafe(resultStatus);
                code = WxPayHandler.getInstance().mapResultCode(status);
            }
            // The description stays empty unless a memo is present; then it is JSON such as
            // {"memo":"...","resStatus":"6001"}.
            if (!CommonUtils.isNullOrEmpty(resMemo)) {
                JSONObject json = new JSONObject();
                json.put("memo", resMemo);
                json.put("resStatus", resultStatus);
                description = json.toString();
            }
        } catch (Exception e) {}
        // Without a handler the result is dropped.
        Handler uiHandler = host.handler;
        if (uiHandler != null) {
            // 1001: pay result message, 1025: alipay channel
            Message message = uiHandler.obtainMessage(1001, 1025, code, description);
            host.handler.sendMessage(message);
        }
    }
}
