/*
 * Public fields hold each value the SDK sets, so tests can read them back, and the replies go out
 * under protocol type 6 for the config after open, 50 for device activation and 53 for common
 * requests; activateDevice, commonRequest and uploadExcpInfo return 8 until open has run, and open
 * returns 4 until init has run.
 */
package com.hplayers.op.opk;

import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native kernel (libHplayers) and the pay server behind it, neither available
 * here. It keeps the state the SDK's calls set and answers as the server would, computed from each
 * request. Answers reach the notify interface through the main looper, so they always arrive after
 * the call that caused them has returned. Return codes are the kernel's: 0 success, 4 not
 * initialised, 8 not connected, 9 bad parameter.
 */
public class KernelInterface {
    public boolean initialized = false;
    public boolean opened = false;
    public byte svrInfo = 0;
    public String svrAddr = "";
    public short svrPort = 0;
    public String sasAddr = "";
    public short sasPort = 0;
    public String savePath = "";
    public String deviceInfo = "{}";
    public String spcialCode = "";
    public String importedData = "";
    public String excpInfo = "";
    private SDKNotifyInterface notifyInterface = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int orderCount = 0;

    public int init() {
        initialized = true;
        return 0;
    }

    public void uninit() {
        initialized = false;
        opened = false;
        notifyInterface = null;
    }

    public void setSDKNotifyInterface(SDKNotifyInterface notify) {
        notifyInterface = notify;
    }

    // The connection can't fail here, so retries and timeouts never come into play.
    public void setReconnectionNum(int num) {
    }

    public void setTimeoutInfo(int connectTimeout, int requestTimeout) {
    }

    public void setSvrInfo(byte svr) {
        svrInfo = svr;
    }

    public int setSvrAddrInfo(String addr, short port) {
        svrAddr = addr;
        svrPort = port;
        return 0;
    }

    public void setSasAddrInfo(String addr, short port) {
        sasAddr = addr;
        sasPort = port;
    }

    public void setLocalInfoSavePath(String path) {
        savePath = path;
    }

    public void setDeviceInfo(byte[] info) {
        deviceInfo = new String(info);
    }

    public void setAesKey(byte[] key) {
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * Connects to the proxy, then the server sends its config for this app and server choice.
     */
    public int open() {
        if (!initialized) {
            return 4;
        }
        opened = true;
        connectEvent(0);
        JSONObject config = new JSONObject();
        try {
            config.put("AppID", new JSONObject(deviceInfo).optInt("AppID"));
            config.put("SvrType", svrInfo);
            config.put("st_collect_interface_cost_time", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(6, 0, config.toString());
        return 0;
    }

    public void close() {
        opened = false;
        connectEvent(3);
    }

    public int activateDevice(byte[] params) {
        if (!opened) {
            return 8;
        }
        answer(50, 0, "{\"DeviceID\":\"" + md5(deviceInfo + new String(params)) + "\"}");
        return 0;
    }

    /**
     * {"FuncID":N,"Payload":...} is answered as {"FuncID":N,"Resp":...}: a pay order (10024) gets
     * the pay server's answer, any other request its payload back.
     */
    public int commonRequest(byte[] request) {
        if (!opened) {
            return 8;
        }
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = new JSONObject(new String(request));
            int funcId = req.getInt("FuncID");
            String payload = req.optString("Payload");
            answer.put("FuncID", funcId);
            answer.put("Resp", 10024 == funcId ? payOrder(payload) : payload);
        } catch (JSONException e) {
            return 9;
        }
        answer(53, 0, answer.toString());
        return 0;
    }

    public int importOldData(byte[] data) {
        try {
            JSONObject old = new JSONObject(new String(data));
            importedData = old.toString();
            spcialCode = old.optString("SpcialCode", spcialCode);
            return 0;
        } catch (JSONException e) {
            return 9;
        }
    }

    public byte[] getCurrentUserLoginInfo() {
        return importedData.getBytes();
    }

    public boolean isHaveSpcialCode() {
        return !spcialCode.isEmpty();
    }

    public int setSpcialCode(String code) {
        if (code == null || code.isEmpty()) {
            return 9;
        }
        spcialCode = code;
        return 0;
    }

    public int uploadExcpInfo(byte[] info) {
        if (!opened) {
            return 8;
        }
        excpInfo = new String(info);
        return 0;
    }

    /**
     * The pay server's answer to an order: a new transaction for its first currency entry, paid
     * through Alipay (channel 1025) for method 1301 or WeChat (1035) for 1318.
     */
    private JSONObject payOrder(String payload) throws JSONException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject order = new JSONObject(payload);
            JSONObject currency = order.getJSONArray("pay_currency_list").getJSONObject(0);
            int amount = currency.optInt("money_amount");
            int methodId = currency.optInt("pay_method_id");
            if (amount <= 0 || (1301 != methodId && 1318 != methodId)) {
                answer.put("result_code", amount <= 0 ? 10101 : 10102);
                answer.put("result_code_des", amount <= 0 ? "money_amount must be above 0" : "pay method not supported");
                return answer;
            }
            String transactionNo = String.format(Locale.US, "%d%04d", System.currentTimeMillis(), ++orderCount);
            String payInfo;
            if (1301 == methodId) {
                payInfo = "app_id=" + order.getString("app_id") + "&method=alipay.trade.app.pay&charset=utf-8"
                        + "&out_trade_no=" + transactionNo
                        + "&total_amount=" + String.format(Locale.US, "%d.%02d", amount / 100, amount % 100)
                        + "&subject=" + order.optString("cashier_title") + "&notify_url=" + order.optString("notify_url");
                payInfo += "&sign=" + md5(payInfo);
            } else {
                payInfo = "appid=wx" + md5(order.getString("app_id")).substring(0, 16)
                        + "&partnerid=" + order.getString("app_id") + "&prepayid=wx" + transactionNo
                        + "&noncestr=" + md5(transactionNo).substring(0, 16)
                        + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay";
                payInfo += "&sign=" + md5(payInfo).toUpperCase(Locale.US);
            }
            JSONObject channel = new JSONObject();
            channel.put("pay_channel_id", 1301 == methodId ? 1025 : 1035);
            channel.put("payInfo", payInfo);
            answer.put("result_code", 0);
            answer.put("mch_trade_no", order.getString("mch_trade_no"));
            answer.put("transaction_no", transactionNo);
            answer.put("pay_channel_list", new JSONArray().put(channel));
        } catch (JSONException e) {
            answer.put("result_code", 10100);
            answer.put("result_code_des", "order is not valid: " + e.getMessage());
        }
        return answer;
    }

    private void connectEvent(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notifyInterface != null) {
                    notifyInterface.onConnectEvent(event, 2);
                }
            }
        });
    }

    private void answer(final int protocolType, final int errorCode, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notifyInterface != null) {
                    notifyInterface.onMessageResp(protocolType, errorCode, data);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
