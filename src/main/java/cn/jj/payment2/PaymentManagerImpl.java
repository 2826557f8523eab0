/*
 * Completes payments. A Handler callback takes a pay result message, maps the raw code to an SDK
 * error code and, for code 109, uploads exception details before reporting. finishPay packs the
 * result together with the merchant trade number into JSON and dispatches it as event 65 through
 * the callback router. verifySignedParams checks an order string for nine signing and order keys,
 * and parsePayResult turns a server reply into a flat string map. The result path reads shared
 * state: transactionNo for the upload, and mchTradeNo or else orderString for the trade number.
 */
package cn.jj.payment2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jj.callback.CallbackFacade;
import cn.jj.core2.CoreManager;
import cn.jj.log.JsonUtils;
import cn.jj.log.Logger;
import cn.jj.result.KeyValue;
import cn.jj.result.ValueHolder;
import cn.jj.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManagerImpl {
    public WeakReference<Activity> activityRef = null;
    public String orderString;
    public Handler handler = null;
    /**
     * Only what 1001 is handled, with the raw code in arg2 and the info string in obj. Returning
     * true marks every message as handled, so the Handler's own handleMessage is not called.
     */
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    int retCode = msg.arg2;
                    String retInfo = (String)msg.obj;

                    Logger.log(2, "TKPaymentManagerImpl", "real pay finish code:" + retCode + ", retInfo:" + retInfo);

                    int errCode = 0;

                    // For example, 0 and 108 give 0, 103 gives 10201, 102 gives 10202, and any
                    // unlisted code, including 109, gives 10200.
                    switch (retCode) {
                        case 0:
                        case 108:
                            errCode = 0;
                            break;

                        case 102:
                            errCode = 10202;
                            break;
                        case 103:
                            errCode = 10201;
                            break;
                        case 104:
                            errCode = 10203;
                            break;
                        case 105:
                            errCode = 10204;
                            break;
                        case 106:
                            errCode = 10205;
                            break;

                        default:
                            errCode = 10200;
                    }

                    // 微信支付的出错可能出现的异常
                    if (109 == retCode) {
                        // 获取异常的数据
                        String exceptionInfo = JsonUtils.mergeJson(retInfo, JsonUtils.toJsonPair("transaction_no", transactionNo));

                        // 将异常数据上传到服务器
                        CoreManager client = CoreManager.getInstance(activityRef.get());

                        // For 109, the info gets transaction_no merged in and is wrapped as an
                        // ExcpInfo pair for the kernel upload. jErrCode is 5 for empty info, 1 for
                        // an empty wrapper, and otherwise the mapped kernel result, and it is only
                        // logged.
                        int jErrCode = 1;
                        do {
                            if (CommonUtils.isNullOrEmpty(exceptionInfo)) {
                                jErrCode = 5;
                                break;
                            }

                            // 将exceptionInfo包装到ExcpInfo字段中
                            String uploadJson = JsonUtils.toJsonPair("ExcpInfo", exceptionInfo);

                            if (CommonUtils.isNullOrEmpty(uploadJson)) {
                                jErrCode = 1;
                                break;
                            }

                            int kRet = client.kernel.uploadExcpInfo(uploadJson.getBytes());

                            jErrCode = client.mapKernelResult(kRet);
                        } while (false);

                        Logger.log(0, "TKPaymentManagerImpl", "uploadExcpInfo ret:" + jErrCode + ", retInfo:" + exceptionInfo);

                        // After the upload, only the wxErrorInfo part goes on to finishPay, with
                        // an empty default when it is absent, in which case finishPay sends just
                        // the trade number.
                        retInfo = JsonUtils.getString(exceptionInfo, "wxErrorInfo", "");
                    }

                    finishPay(errCode, retInfo);

                    break;

                default:
                    break;
            }

            return true;
        }
    };

    /**
     * While this is empty, finishPay falls back to the mch_trade_no in orderString.
     */
    public String mchTradeNo = "";
    /**
     * Merged into the exception report sent for code 109.
     */
    public String transactionNo = "";

    /**
     * 检查传入的参数中是否包含签名等信息
     */
    public final boolean verifySignedParams(String data, ValueHolder<String> outSignedParams) {
        // Returns true only when parseParams succeeds for these nine keys and also fills
        // outSignedParams.value; a successful parse that leaves the value null still fails.
        String[] keysNeed = new String[] {"sign", "sign_type", "app_id",
                "mch_trade_no", "cashier_title", "notify_url", "order_time",
                "money_amount", "money_type"};

        boolean result = CommonUtils.parseParams(data, keysNeed, null, outSignedParams);
        result = result && null != outSignedParams.value;

        return result;
    }

    /**
     * A nonzero result_code returns true with only result_code_des and result_code; for example,
     * result_code 3 with result_code_des x gives the map result_code_des=x, result_code=3. A zero
     * or absent code needs transaction_no, mch_trade_no and the first channel's pay_channel_id and
     * payInfo. Any one of them empty returns false with outPayResult untouched, and bad JSON
     * prints the trace and returns false.
     */
    public final boolean parsePayResult(String retInfo, ValueHolder<Map<String, String>> outPayResult) {
        boolean result = false;
        try {
            JSONObject infoObj = new JSONObject(retInfo);

            Map<String, String> keyValues = new HashMap<String, String>();

            int resultCode = infoObj.optInt("result_code", 0);

            // break skips the success-field checks for an error reply, while each return false
            // leaves without setting the output.
            do {
                if (0 != resultCode) {
                    String descrition = infoObj.optString("result_code_des", "");
                    keyValues.put("result_code_des", descrition);

                    break;
                }

                String infoStr = "";

                // 任一必需字段缺失时解析失败
                infoStr = infoObj.optString("transaction_no");
                if (CommonUtils.isNullOrEmpty(infoStr)) {
                    return false;
                }
                keyValues.put("transaction_no", infoStr);

                infoStr = infoObj.optString("mch_trade_no");
                if (CommonUtils.isNullOrEmpty(infoStr)) {
                    return false;
                }
                keyValues.put("mch_trade_no", infoStr);

                // Copied only when the key is present, even if its value is empty.
                if (infoObj.has("client_passback_param")) {
                    infoStr = infoObj.optString("client_passback_param");
                    keyValues.put("client_passback_param", infoStr);
                }

                JSONArray channelList = infoObj.optJSONArray("pay_channel_list");
                if (null == channelList || 0 == channelList.length()) {
                    return false;
                }

                // 暂时支持一个渠道
                JSONObject channelObj = channelList.optJSONObject(0);

                // Only the first channel is read, and any later entries are ignored.
                infoStr = channelObj.optString("pay_channel_id");
                if (CommonUtils.isNullOrEmpty(infoStr)) {
                    return false;
                }
                keyValues.put("pay_channel_id", infoStr);

                infoStr = channelObj.optString("payInfo");
                if (CommonUtils.isNullOrEmpty(infoStr)) {
                    return false;
                }
                keyValues.put("payInfo", infoStr);

            } while(false);

            result = true;

            // 对错误码的保存
            keyValues.put("result_code", String.valueOf(resultCode));

            // The output is assigned only on the two paths that reach here, the error reply and
            // the complete success reply.
            outPayResult.value = keyValues;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The upload string always carries mch_trade_no. It stands alone for an empty resultString,
     * sits beside ErrorInfo holding the raw text when parseToMap gives null, or is written into
     * the parsed map, replacing any mch_trade_no there. For example, a result with key a set to 1
     * and trade number T yields a=1 and mch_trade_no=T.
     */
    public final void finishPay(int resultCode, String resultString) {
        String uploadOrderString = "";

        String trandeNo = mchTradeNo;
        if (CommonUtils.isNullOrEmpty(trandeNo)) {
            // 没有保存下单的返回，尝试使用预订单中最初的数据
            trandeNo = JsonUtils.getString(orderString, "mch_trade_no", "");
        }

        if (TextUtils.isEmpty(resultString)) {
            uploadOrderString = JsonUtils.toJsonPair("mch_trade_no", trandeNo);
        } else {
            Map<String, String> kvMap = JsonUtils.parseToMap(resultString);
            if (null == kvMap) {
                uploadOrderString = JsonUtils.pairsToJson(new KeyValue("mch_trade_no", trandeNo), new KeyValue("ErrorInfo", resultString));
            } else {
                kvMap.put("mch_trade_no", trandeNo);

                uploadOrderString = JsonUtils.mapToJson(kvMap);
            }
        }

        // Failures are only logged here; success and failure both go to event 65 with their mapped
        // code.
        if (0 != resultCode) {
            Logger.log(2, "TKPaymentManagerImpl", "pay failed, code:" + resultCode + ", info:" + resultString);
        }

        // 把解析的结果返回给管理器
        CallbackFacade.RouterHolder.router.dispatch(65, resultCode, uploadOrderString);
    }


}
