/*
 * Wraps the push SDK and holds incoming messages until a JavaScript-facing bridge is ready for
 * them. The constructor gets the SDK, sets itself as listener, initializes the SDK with a JSON
 * configuration, and then stores itself and the SDK in static fields. Pass-through, arrival and
 * click callbacks are each forwarded to the registered PushBridge, or appended to a static buffer
 * for their kind if no bridge has registered yet. registerRnBridgeInstance later empties those
 * buffers into the bridge. Sign-in, sign-off, filter settings and test mode go straight to the SDK
 * stored by the constructor, so construction has to come first.
 */
package com.zalrerio.push;

import android.content.Context;

import cn.jj.push.aggpushsdk.IJJPushListener;
import cn.jj.push.aggpushsdk.JJPushSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Push implements IJJPushListener {

    private static Push instance;
    private static PushBridge rnBridgeInstance;
    private static JJPushSDK sdkInstance;

    /**
     * One buffer per message kind, each holding messages in arrival order; all reads and writes of
     * them occur inside synchronized blocks on this.
     */
    private static List<String> passThroughBuffer = new ArrayList<String>();
    private static List<String> notificationBuffer = new ArrayList<String>();
    private static List<String> clickBuffer = new ArrayList<String>();

    public Push(Context context) {
        JJPushSDK jjpush = JJPushSDK.getInstance(context);
        // The listener is registered before init, so callbacks can reach this object before the
        // constructor has stored it in instance.
        jjpush.setIJJPushListener(this);

        // A single JSON string carries the app credentials, per-vendor sections (some only an
        // enable flag), and server endpoints for user registration and client receipts, each with
        // a debug counterpart.
        String paramsInit = "{\"appID\":\"YOUR_APP_ID\",\"pushSecret\":\"YOUR_PUSH_SECRET\",\"promoterId\":\"xx\",\"xiaomi\":{\"appID\":\"YOUR_XIAOMI_APP_ID\",\"appKey\":\"YOUR_XIAOMI_APP_KEY\"},\"meizu\":{\"appID\":\"YOUR_MEIZU_APP_ID\",\"appKey\":\"YOUR_MEIZU_APP_KEY\"},\"oppo\":{\"appKey\":\"YOUR_OPPO_APP_KEY\",\"appSecret\":\"YOUR_OPPO_APP_SECRET\"},\"huawei\":{\"enable\":true},\"vivo\":{\"enable\":false},\"server\":{\"userRegisterUrl\":\"https://push.example/tkweb/api/msg/push/pushUserRegisterInfo\",\"userRegisterDebugUrl\":\"http://203.0.113.10/tkweb/api/msg/push/pushUserRegisterInfo\",\"clientRecptUrl\":\"http://push.example/tkweb/api/msg/push/pushClientRecpInfo\",\"clientRecptDebugUrl\":\"http://203.0.113.10/tkweb/api/msg/push/pushClientRecpInfo\"}}";
        System.out.println("---------- push init params ----------");
        // The boolean init result is only logged; construction continues even when it is false.
        boolean result = jjpush.init(paramsInit);
        System.out.println("---------- push init result ----------"+ Boolean.toString(result));

        instance = this;
        sdkInstance = jjpush;
    }

    public static Push getInstance() {
        return instance;
    }

    public void registerRnBridgeInstance(PushBridge instance) {
        // The bridge is stored before the lock is taken; the draining below runs under the same
        // lock the callbacks use.
        rnBridgeInstance = instance;
        System.out.println("---------- push registerRnBridgeInstance ----------");
        synchronized (this) {
           if (null != passThroughBuffer) {
               // Each message is removed right after it is delivered, so it is delivered once;
               // buffered pass-through messages A then B reach the bridge as A, then B, and leave
               // the list empty.
               Iterator<String> itera = passThroughBuffer.iterator();
               while (itera.hasNext()) {
                   String message = itera.next();
                   rnBridgeInstance.onReceivePassThroughMessage(message);
                   itera.remove();
               }
           }

           // The kinds are drained one after another: every buffered pass-through message first,
           // then arrivals, then clicks. Messages of different kinds can therefore reach the
           // bridge in a different order from the one they arrived in.
           if (null != notificationBuffer) {
               Iterator<String> itera = notificationBuffer.iterator();
               while (itera.hasNext()) {
                   String message = itera.next();
                   rnBridgeInstance.onNotificationMessageArrived(message);
                   itera.remove();
               }
           }

           if (null != clickBuffer) {
               Iterator<String> itera = clickBuffer.iterator();
               while (itera.hasNext()) {
                   String message = itera.next();
                   rnBridgeInstance.onNotificationMessageClicked(message);
                   itera.remove();
               }
           }
        }
    }


    @Override
    public void onReceivePassThroughMessage(final String message) {
       System.out.println("---------- push onReceivePassThroughMessage ----------" + message);
       synchronized (this) {
           // With no bridge registered the message is buffered for the later drain; otherwise it
           // is forwarded at once. Arrivals and clicks below follow the same rule.
           if (null == rnBridgeInstance) {
              passThroughBuffer.add(message);
           } else {
              rnBridgeInstance.onReceivePassThroughMessage(message);
           }
       }
    }

    @Override
    public void onNotificationMessageArrived(final String message) {
       System.out.println("---------- push onNotificationMessageArrived ----------" + message);
       synchronized (this) {
           if (null == rnBridgeInstance) {
              notificationBuffer.add(message);
           } else {
              rnBridgeInstance.onNotificationMessageArrived(message);
           }
       }      
    }

    @Override
    public void onNotificationMessageClicked(final String message) {
       System.out.println("---------- push onNotificationMessageClicked ----------" + message);
       synchronized (this) {
           if (null == rnBridgeInstance) {
              clickBuffer.add(message);         
           } else {
              rnBridgeInstance.onNotificationMessageClicked(message);
           }
       }
    }


    /**
      * 用户登录，传入用户ID进行登录.
      * @param userId 用户ID
      */
    public void userSignIn(String userId){
      System.out.println("---------- push userSignIn ----------" + userId);
      // Delegates to the SDK stored by the constructor; the user ID is passed on unchanged.
      sdkInstance.userSignIn(userId);
    }

    /**
      * 用户注销.
      * 在用户退出登录的时候需要调用此接口
      */
    public void userSignOff(){
      System.out.println("---------- push userSignOff ----------");
      sdkInstance.userSignOff();
    }

    /**
     * 设置过滤参数.
     * @param show_foreground 是否允许前台显示 （1），否则（0），为默认
     * @param beginTime 开始时间。例如 13：00，为 1300，0：08，为 0008
     * @param endTime 结束时间。例如 13：00，为 1300，0：08，为 0008
     * @param notShowData 以逗号（,）隔开的消息注册码，例如 m21011,m21012
     * @param showData 以逗号（,）隔开的消息注册码，例如 m21013,m21014
     * @param timeZone 以逗号（,）隔开的消息注册码对应的时间
     */
    public void setFilterParams(int show_foreground,
                                            int beginTime,
                                            int endTime,
                                            String notShowData,
                                            String showData,
                                            String timeZone){
      System.out.println("---------- push setFilterParams ----------");
      // All six arguments go to the SDK unchanged, with no range or format checks here.
      sdkInstance.setFilterParams(show_foreground,
                                beginTime,
                                endTime,
                                notShowData,
                                showData,
                                timeZone);
    }

    /**
      * 打开测试模式.
      * 接入是否成功等日志信息将会打印出来
      */
    public void openTestMode() {
      System.out.println("---------- push openTestMode ----------");
      sdkInstance.openTestMode();
    }


}
