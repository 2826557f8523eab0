/*
 * React Native module "PaySdk" that lets JavaScript start a payment or close the SDK, and sends
 * payment SDK responses back as "onPayMsgResp" device events. The constructor captures Pay's
 * singleton once, so Pay has to be constructed before this module is. A JavaScript call to init
 * registers the bridge with Pay, and only then do Pay.onMsgResp calls reach this class.
 */
package com.zalrerio.pay;

import android.app.Activity;

import cn.jj.jjpaymentsdk.IJJPaymentSDKListener;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class PayBridge extends ReactContextBaseJavaModule implements IJJPaymentSDKListener {

    /**
     * Static, so every bridge shares it; each new bridge overwrites it with whatever
     * Pay.getInstance returns at that moment.
     */
    private static Pay instance;

    public PayBridge(ReactApplicationContext reactContext) {
        super(reactContext);

        instance = Pay.getInstance();
    }

    @Override
    public void onMsgResp(int retcode, int calID, String message) {
       System.out.println("---------- pay-bridge onMsgResp ----------" + retcode + "," + calID + "," + message);
       // Concatenates a JSON object and inserts message raw, unquoted, so it must already be JSON;
       // retcode 0, calID 5, message {"a":1} gives {"type":0,"errCode":5,"result":{"a":1}}.
       String json = "{\"type\":" + retcode + ",\"errCode\":" + calID + ",\"result\":" + message + "}";
       getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onPayMsgResp", json);
    }


    @ReactMethod
    public void init() {
        System.out.println("---------- pay-bridge init ----------");
        instance.registerRnBridgeInstance(this);
    }

    /**
      * 关闭SDK.
      * 这会清空SDK的所有资源。请明确知道这么操作的意义。
      */
    @ReactMethod
    public void closeSdk() {
      System.out.println("---------- pay-bridge close ----------");            
      // When Pay had not been constructed by the time this bridge was, the call does nothing and
      // reports nothing to JavaScript.
      if (null != instance) {
        instance.closeSdk();
      }
    }

    /**
      * 触发进入快充支付界面.
      */
    @ReactMethod
    public void doPay(String paramsDoPay){
      System.out.println("---------- pay doPay ----------" + paramsDoPay);
      if (null != instance) {
        // Whatever activity React Native reports as current is passed through without a check.
        Activity activity = getCurrentActivity();
        instance.doPay(activity, paramsDoPay);
      }
    }


    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "PaySdk";
    }

}
