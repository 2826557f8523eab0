/*
 * Builds and sends a WeChat payment request from a query-style order string, and translates raw
 * result codes from both payment channels into this SDK's codes. sendWxPay stores the caller's
 * handler, splits the order into key=value items, registers the app id through WxApiManager and
 * sends a PayReq. mapResultCode is also used by AlipayThread. getInstance hands out one shared
 * instance.
 */
package cn.jj.alipay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

import cn.jj.wxapi.WxApiManager;

public class WxPayHandler {
    final public static String TAG = "JP.ManagerImpl";
    private static WxPayHandler instance = null;
    /**
     * Handler from the last sendWxPay call whose input passed the checks.
     */
    public Handler  handler = null;

    public static WxPayHandler getInstance() {
        if (null == instance) {
            instance = new WxPayHandler();
        }
        return instance;
    }

    public boolean sendWxPay(Context context,
                             String orderInfo,
                             Handler handler) {
        // An empty order or a null handler returns false before any field changes, so the previous
        // handler is kept.
        if (TextUtils.isEmpty(orderInfo) || handler == null) {
            return false;
        }
        this.handler = handler;
        // E.g. "appid=wx1&noncestr=abc" splits into two items; a key with no matching item leaves
        // its field as "".
        String[] params = orderInfo.split("&");
        String appId = getParamValue("appid",params);
        String noncestr= getParamValue("noncestr",params);
        String packageVal= getParamValue("package",params);
        String partnerid= getParamValue("partnerid",params);
        String prepayid= getParamValue("prepayid",params);
        String timestamp= getParamValue("timestamp",params);
        String sign= getParamValue("sign",params);

        //注册api
        WxApiManager.getInstance().register(context,appId);

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;

        req.timeStamp = timestamp;
        req.packageValue = packageVal;
        req.sign = sign;

        boolean result =  WxApiManager.getInstance().api.sendReq(req);
        if ( !result ) {
            Log.e(TAG, "doWXSDKPay: sendReq failed!");
        }
        return result;
    }

    private  String getParamValue(String key,  String[] params) {
        if (TextUtils.isEmpty(key) || null == params) {
            return  "";
        }
        String resultParam = "";
        for (String item: params) {
            // The first item that starts with the key wins, and the value is everything after
            // "key=", so "sign=a=b" gives "a=b".
            if (item.startsWith(key)){
                resultParam = item.substring((key +"=").length());
                break;
            }
        }
        return resultParam;
    }

    public int mapResultCode(int originCode){
        // Any code not listed, for example 4000, maps to 107.
        int mappedCode = 107;
        switch (originCode){
            case 0:
            case 9000://支付宝支付成功时返回码
                mappedCode = 0;
                break;
            case 6001://支付宝用户中途取消时返回码
            case -2://微信支付用户中途取消时返回码
                mappedCode = 103;
                break;
            case 8000://支付宝返回支付结果确认中的返回码
                mappedCode = 102;
                break;
            case 5000://支付宝productId重复返回码
                mappedCode = 104;
                break;
            case 6004://支付宝网络异常时返回码
                mappedCode = 105;
                break;
            default:
                break;
        }
        return mappedCode;
    }
}
