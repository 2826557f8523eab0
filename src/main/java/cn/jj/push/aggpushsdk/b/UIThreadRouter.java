/*
 * Hands a result code and message to a callback on the application's main thread. init must run
 * first to build a main-looper Handler; until then send logs an error and returns false. send
 * stores the callback in a shared map under a fresh integer key and posts a message carrying that
 * key. The handler later looks the key up, calls onResult with the code and message text, and
 * drops the entry.
 */
package cn.jj.push.aggpushsdk.b;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class UIThreadRouter {

	static Router router = new Router();
	
	public static void init(Context context) {
		router.attach(context);
	}
	
	public static boolean send(int resCode, String resMsg, ResultCallback cb) {
		return router.post(resCode, resMsg, cb);
	}
	
	public interface ResultCallback {
		public void onResult(int code, String msg);
	}
	
	// 唯一实例对象
	private static class Router {
		private Handler handler = null;
		private ConcurrentHashMap<Integer, ResultCallback> callbacks = new ConcurrentHashMap<Integer, ResultCallback>();
		/**
		 * Key source for stored callbacks; it changes only inside the synchronized post, so
		 * concurrent posts cannot take the same key.
		 */
		private int counter = 0;	
		
		public void attach(Context context) {
			handler = new Handler(context.getApplicationContext().getMainLooper(), callback);
		}
		
		public synchronized boolean post(int resCode, String resMsg, ResultCallback cb) {
			if (handler == null) {
				Log.e("UIThreadRouter", "No Init!");
				return false;
			}
			if (cb == null) {
				Log.e("UIThreadRouter", "param error!");
				return false;
			}
			// Keys run 1, 2, … up to Integer.MAX_VALUE - 1; reaching MAX_VALUE resets to 0, so the
			// key at the wrap is 0 and the next one is 1 again.
			++counter;
			if (counter == Integer.MAX_VALUE) {
				counter = 0;
			}
			callbacks.put(counter, cb);
			// what 0 marks a routed result, arg1 carries the map key, arg2 the result code, obj
			// the message.
			handler.sendMessage(handler.obtainMessage(0, counter, resCode, resMsg));
			return true;
		}
		
		private Handler.Callback callback = new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					ResultCallback cb = callbacks.get(msg.arg1);
					if (cb == null) {
						Log.e("UIThreadRouter", "not find IUIThreadMessage instance, index:" + msg.arg1);
					} else {
						// String.valueOf turns a null message into the text "null".
						cb.onResult(msg.arg2, String.valueOf(msg.obj));
						callbacks.remove(msg.arg1);
					}
				}
				return true;
			}
		};
		
	}

}
