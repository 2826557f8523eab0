/*
 * Routes payment events either to callbacks registered per event type or, when a type has none, to
 * a global listener on the main thread. dispatch serves only the head of a type's list, calling it
 * on the dispatching thread and removing it afterward if it is one-shot. Events with no callback
 * are posted to a main-looper handler, which forwards type 65 to the payment listener. The methods
 * that touch the map are synchronized.
 */
package cn.jj.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.jj.callback.PayCallback;
import cn.jj.core.SdkListener;
import cn.jj.jjpaymentsdk.IJJPaymentSDKListener;
import cn.jj.log.Logger;
import cn.jj.payment.PaymentSdkListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CallbackManager {
    private final static String TAG = "JR.JJRouterManagerImpl";
    public static CallbackManager instance = null;
    private Handler handler = null;
    /**
     * Handles only what == 1 messages posted by dispatch: arg1 is the event type, arg2 the error
     * code and obj the result text, which becomes "" when null.
     */
    Handler.Callback handlerCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1){
                if(listener == null){
                    loge("mHandlerCallback: global callback is null! type is " + msg.arg1);
                }
                else {
                    int type = msg.arg1;
                    int errCode = msg.arg2;
                    String description = msg.obj==null?"":String.valueOf(msg.obj);
                    PaymentSdkListener paymentListener = (PaymentSdkListener) listener;
                    Logger.log(2, "JJSDKEventListener", "type:" + type + ", errCode:" + errCode);
                    // Other event types are logged but not delivered.
                    if (type == 65) {
                        paymentListener.listener.onMsgResp(IJJPaymentSDKListener.OnMsgResp_Type_DoPay, errCode, description);
                    }
                }
                return true;
            }else
            {
                return false;
            }
        }
    };
    public SdkListener listener = null;

    HashMap<Integer, ArrayList<CallbackEntry>> callbacks = new HashMap<>();

    public CallbackManager(){
        super();
        handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    public synchronized void addCallback(int eventType, PayCallback cb, boolean once) {
        if (cb == null) {
            loge("addCallback: cb is null!");
            return;
        }
        CallbackEntry entry = new CallbackEntry(cb, once);
        // A persistent callback replaces its type's whole list, dropping any queued one-shot
        // entries; one-shot callbacks are appended, so they fire in the order they were
        // registered.
        if (!once) {
            ArrayList<CallbackEntry> list = new ArrayList<>();
            list.add(entry);
            callbacks.put(eventType, list);
        } else {
            ArrayList<CallbackEntry> list = callbacks.get(eventType);
            if (list == null) {
                list = new ArrayList<>();
                list.add(entry);
                callbacks.put(eventType, list);
            } else {
                list.add(entry);
            }
        }
    }

    public synchronized void removeCallbacks(int eventType) {
        callbacks.remove(eventType);
    }

    private void loge(String s){
        Log.e(TAG, s);
    }

    public synchronized void dispatch(int msgCode, int errCode, String result) {
        ArrayList<CallbackEntry> list = callbacks.get(msgCode);
        if (list == null || list.isEmpty()) {
            if (listener != null){
                handler.sendMessage(handler.obtainMessage(1, msgCode, errCode, result));
            }else
            {
                loge("handleMessage: global callback is null! type is " + msgCode);
            }
        } else {
            // Only the head entry sees the event. With two one-shot entries queued, the first
            // event goes to the first entry and the second event to the next one.
            CallbackEntry entry = list.get(0);
            if (entry == null || entry.callback == null) {
                loge("handleMessage: general callback is null! type is " + msgCode);
                // A null head is discarded without delivering the event. An emptied list is
                // removed, so later events fall through to the global listener.
                list.remove(0);
                if (list.isEmpty()) {
                    removeCallbacks(msgCode);
                }
            } else {
                // Runs while this instance's lock is held, so other threads wait until the
                // callback returns.
                entry.callback.onResult(errCode, result);
                if (entry.once) {
                    list.remove(0);
                    if (list.isEmpty()) {
                        removeCallbacks(msgCode);
                    }
                }
            }
        }
    }
}
