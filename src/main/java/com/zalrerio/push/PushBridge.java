/*
 * React Native module "PushSdk" that lets JavaScript sign users in and out, set notification
 * filters, turn on test mode and register for messages. It also receives push messages from Push
 * and emits each one to JavaScript as an "onNotificationMessage" device event. Pass-through,
 * arrival and click messages all go out under that same event name with the raw message string, so
 * the event name alone does not show which kind arrived. Push keeps buffering messages until
 * JavaScript calls init. The Push reference is captured when the module is constructed, so Push
 * must exist by then.
 */
package com.zalrerio.push;

import cn.jj.push.aggpushsdk.IJJPushListener;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class PushBridge extends ReactContextBaseJavaModule implements IJJPushListener {

    /**
     * Static and shared by all bridges; it holds whatever Push.getInstance returned when the
     * latest bridge was constructed, which is null if Push did not exist yet.
     */
    private static Push instance;
    private static Callback onReceived;

    public PushBridge(ReactApplicationContext reactContext) {
        super(reactContext);

        instance = Push.getInstance();
    }


    @Override
    public void onReceivePassThroughMessage(final String message) {
       System.out.println("---------- push-bridge onReceivePassThroughMessage ----------" + message);
       // Each of the three listener methods here passes the message through sendEvent unchanged.
       sendEvent(message);
    }

    @Override
    public void onNotificationMessageArrived(final String message) {
       System.out.println("---------- push-bridge onNotificationMessageArrived ----------" + message);
       sendEvent(message);
    }

    @Override
    public void onNotificationMessageClicked(final String message) {
       System.out.println("---------- push-bridge onNotificationMessageClicked ----------" + message);
       sendEvent(message);
    }

    private void sendEvent(String message) {
        // Sends the message string as the event payload through React Native's device event
        // emitter.
        getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("onNotificationMessage", message);
    }

    @ReactMethod
    public void init() {
    	System.out.println("---------- push-bridge registerCallback ----------");
      	// After registering, Push first delivers every buffered message through this module's
      	// listener methods and then forwards new ones directly.
      	instance.registerRnBridgeInstance(this);
    }


    /**
      * 用户登录，传入用户ID进行登录.
      * @param userId 用户ID
      */
    @ReactMethod
    public void userSignIn(String userId){
      System.out.println("---------- push-bridge userSignIn ----------" + userId);    
      // Each command method below does nothing when the Push reference is null, and reports
      // nothing back to JavaScript.
      if (null != instance) {
        instance.userSignIn(userId);
      }
    }

    /**
      * 用户注销.
      * 在用户退出登录的时候需要调用此接口
      */
    @ReactMethod
    public void userSignOff(){
      System.out.println("---------- push-bridge userSignOff ----------");
      if (null != instance) {
        instance.userSignOff();
      }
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
    @ReactMethod
    public void setFilterParams(int show_foreground,
                                            int beginTime,
                                            int endTime,
                                            String notShowData,
                                            String showData,
                                            String timeZone){
      System.out.println("---------- push-bridge setFilterParams ----------");
      if (null != instance) {
        // Arguments arrive from JavaScript and are passed to Push as they are.
        instance.setFilterParams(show_foreground,
                              beginTime,
                              endTime,
                              notShowData,
                              showData,
                              timeZone);
      }                          
    }

    /**
      * 打开测试模式.
      * 接入是否成功等日志信息将会打印出来
      */
    @ReactMethod
    public void openTestMode() {
      System.out.println("---------- push-bridge openTestMode ----------");
      if (null != instance) {
        instance.openTestMode();
      }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "PushSdk";
    }

}
