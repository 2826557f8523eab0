/*
 * Wraps the payment SDK in a single object that JavaScript reaches through PayBridge. The
 * constructor gets the SDK, initializes it, sets itself as the event listener and opens it, then
 * stores itself and the SDK in static fields. PayBridge reads the stored object through
 * getInstance and registers itself, so each SDK response passes from onMsgResp here to the bridge.
 * The constructor has to run before getInstance, closeSdk or doPay, because those read the static
 * fields it sets.
 */
package com.zalrerio.pay;

import android.app.Activity;
import android.content.Context;

import cn.jj.jjpaymentsdk.IJJPaymentSDKListener;
import cn.jj.jjpaymentsdk.JJPaymentSDK;

public class Pay implements IJJPaymentSDKListener {

    /**
     * Holds the most recently constructed Pay; getInstance returns null until a constructor has
     * finished.
     */
    private static Pay instance;
    private static PayBridge rnBridgeInstance;
    private static JJPaymentSDK sdkInstance;

    public Pay(Context context) {
      JJPaymentSDK jjpay = JJPaymentSDK.getInstance(context);

      String paramsInit = String.valueOf(123);
      System.out.println("---------- pay init params ----------" + paramsInit);
      // Each SDK result code in the constructor is only logged; a failing init, listener
      // registration or open does not stop construction.
      int result = jjpay.init(123);
      System.out.println("---------- pay init result ----------"+ result);
      // 设置listener，用于接收message
      System.out.println("---------- pay setEventListener ----------");      
      result = jjpay.setEventListener(this);
      System.out.println("---------- pay setEventListener result ----------"+ result);
      // 打开支付sdk
      System.out.println("---------- pay open ----------");            
      result = jjpay.open();
      System.out.println("---------- pay open result ----------"+ result );

      // Both statics are set only after init, listener registration and open have run.
      instance = this;
      sdkInstance = jjpay;
    }

    public static Pay getInstance() {
        return instance;
    }


    public void registerRnBridgeInstance(PayBridge instance) {
        rnBridgeInstance = instance;
        System.out.println("---------- push registerRnBridgeInstance ----------");
    }

    @Override
    public void onMsgResp(int retcode, int calID, String message) {
       System.out.println("---------- pay onMsgResp ----------" + retcode + "," + calID + "," + message);
       // Each SDK response is handed on to the bridge last registered by registerRnBridgeInstance;
       // with none registered yet, it is dropped.
       if (null != rnBridgeInstance) {
         rnBridgeInstance.onMsgResp(retcode, calID, message);
       }
    }

    public void closeSdk() {
      System.out.println("---------- pay uninit close ----------");      
      // Runs uninit and then close, always in that order, on the SDK stored by the constructor.
      sdkInstance.uninit();
      sdkInstance.close();
    }

    public void doPay(Activity activity, String paramsDoPay){
      System.out.println("---------- pay doPay ----------" + paramsDoPay);
      // The caller supplies the Activity; PayBridge passes its current activity here.
      sdkInstance.doPay (activity ,paramsDoPay);
    }

}
