/*
 * Sends registrations and click reports to the push server. registerUser and reportMsgClick each
 * start a new thread per call that posts the given JSON to the URL held in AppConfig when the
 * thread runs. They only log the result, and callers get no status back. buildRegisterInfo builds
 * the registration JSON from AppConfig and signs it.
 */
package cn.jj.push.aggpushsdk.core;

import android.content.Context;

import cn.jj.push.aggpushsdk.c.DeviceInfo;
import cn.jj.push.aggpushsdk.c.HashUtils;
import cn.jj.push.aggpushsdk.c.HttpUtils;
import cn.jj.push.aggpushsdk.c.Logger;
import cn.jj.push.aggpushsdk.c.ValueHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    //http请求
    public static void registerUser(final  String clientInfo) {

        // A new thread is started for every call, so concurrent calls can reach the server in any
        // order.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                ValueHolder<byte[]> value = new ValueHolder<byte[]>();
                // The URL is read inside the thread, so a useTestServer call made after
                // registerUser but before the thread runs still sends this request to the test
                // URL.
                boolean isSuc = HttpUtils.postJson(
                        AppConfig.userRegisterUrl, clientInfo, value);
                Logger.info("jjpush.JJPushServerReq", "UserRegister ret:"+isSuc+", server :"+AppConfig.userRegisterUrl);
                if (isSuc) {
                    // The response bytes are decoded with the platform's default charset.
                    String strJson = new String(value.get());
                    Logger.info(
                            "jjpush.JJPushServerReq",
                            "UserRegister server response:" + strJson);
                } else {

                    Logger.error("jjpush.JJPushServerReq",
                            "UserRegister doPost Failed!");
                }
            }
        });
        thread.start();
    }
    /**
     * Same pattern as registerUser, but posts to AppConfig.reportUrl.
     */
    public static void reportMsgClick(final  String clickInfo) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                ValueHolder<byte[]> value = new ValueHolder<byte[]>();
                boolean isSuc = HttpUtils.postJson(
                        AppConfig.reportUrl, clickInfo, value);
                if (isSuc) {
                    String strJson = new String(value.get());
                    Logger.info(
                            "jjpush.JJPushServerReq",
                            "reportMsgClick server response:" + strJson);
                } else {

                    Logger.error("jjpush.JJPushServerReq",
                            "reportMsgClick doPost Failed!");
                }
            }
        });
        thread.start();

    }

    /**
     * The timestamp is whole seconds, and the signature is HashUtils.md5 of appId, pushSecret and
     * the timestamp joined with no separator. Example: currentTimeMillis 1234567 gives timestamp
     * "1234", and the signed text is appId + pushSecret + "1234". The context is used only for the
     * IMEI field.
     */
    public static  String buildRegisterInfo(Context context)
    {
        long tim = System.currentTimeMillis() / 1000;
        String timestamp = String.valueOf(tim);
        String signBefore = AppConfig.appId+AppConfig.pushSecret+timestamp;
        String sign = HashUtils.md5(signBefore);
        JSONObject jSonObj = new JSONObject();
        try {
            jSonObj.put("AppID", AppConfig.appId);
            jSonObj.put("Timestamp", timestamp);
            jSonObj.put("Sign", sign);
            jSonObj.put("Firm", AppConfig.firmCode);
            jSonObj.put("UID", AppConfig.userId);
            jSonObj.put("Ver", AppConfig.versionCode);
            jSonObj.put("PromoterId", AppConfig.promoterId);

            jSonObj.put("IMEI", DeviceInfo.getImei(context));
            jSonObj.put("PackName", AppConfig.packageName);
            jSonObj.put("Token", AppConfig.getToken());
            jSonObj.put("OnLine",AppConfig.online);
            // Filter values left at their defaults are left out: an int stored as "0" or an empty
            // string. Example: setFilterParams(0, 7, 0, "", "a", "") adds only ParaInt2 "7" and
            // ParaString2 "a".
            if(!AppConfig.paraInt1.equals("0")) {
                jSonObj.put("ParaInt1",AppConfig.paraInt1);
            }
            if(!AppConfig.paraInt2.equals("0")) {
                jSonObj.put("ParaInt2",AppConfig.paraInt2);
            }
            if(!AppConfig.paraInt3.equals("0")) {
                jSonObj.put("ParaInt3",AppConfig.paraInt3);
            }
            if(AppConfig.paraString1.length()!=0) {
                jSonObj.put("ParaString1",AppConfig.paraString1);
            }
            if(AppConfig.paraString2.length()!=0) {
                jSonObj.put("ParaString2",AppConfig.paraString2);
            }
            if(AppConfig.paraString3.length()!=0) {
                jSonObj.put("ParaString3",AppConfig.paraString3);
            }
        } catch (JSONException e) {
            // If a put fails, the fields added before it are still returned.
            e.printStackTrace();
        }
        return jSonObj.toString();
    }
}
