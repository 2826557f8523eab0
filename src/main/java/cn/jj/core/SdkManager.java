/*
 * Holds the process-wide SDK state and, when built, registers five framework callbacks by numeric
 * event id: connect success, connect failure, disconnect, config result and activation result.
 * Connect success checks that the device id is JSON, sends it as a FuncID 10016 request and marks
 * the registered listener connected. Failure and disconnect clear that flag. The config callback
 * schedules a one-shot device activation unless a stored flag shows activation already succeeded,
 * and the activation callback sets that flag. The listener must be set through SdkRegistrar before
 * connection events arrive, and it must be a PaymentSdkListener.
 */
package cn.jj.core;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jj.callback.CallbackFacade;
import cn.jj.callback.PayCallback;
import cn.jj.core2.CoreManager;
import cn.jj.log.DeviceInfo;
import cn.jj.log.Logger;
import cn.jj.payment.PaymentSdkListener;
import cn.jj.util.CommonUtils;
import cn.jj.util.CostTimeCollector;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
	/**
	 * getInstance fills this once and returns it from then on, ignoring the context of later
	 * calls.
	 */
	public static SdkManager instance = null;

	// 上下文
	public Context context = null;
	
	// 原生层管理对象
	public CoreManager client = null;
	
	// 开发者注册的事件监听器
	public SdkListener listener = null;

	// 表示设备激活和单机数据上传请求的触发模式
	// 1: 立即触发
	// 2: 自动延迟触发
	public int delayMode = 1;
	// 用来区分重复触发激活
	// 0: 默认值
	// 1: 自动激活触发
	// 2: 激活延迟中已触发其它激活
	public int delayFlag = 0;
	// sdk版本号
	public String sdkVersion = "5.1.7";

	// 是否自动激活设备和启动自动单机数据上传
	public boolean autoStart = true;

	// 初始化时是否检查AndroidManifest中的packageid和promoteid
	public boolean paramCheck = true;
	// sdk类型，1为默认类型
	public int sdkType = 1;
	// 设备激活扩展信息状态
	// 1: 未设置
	// 2: 已设置
	public int activateExtendState = 1;

	/**
	 * Field initializers run before this body, so the five callback objects already exist when
	 * they are registered below.
	 */
	public SdkManager(Context ctx) {
		context = ctx;
		if (null == client) {
			// 初始化原生层管理器
			client = CoreManager.getInstance(context);
		}

		// SDK集中处理连接相关回调，其它部们只要关注更高层次的的回调，比如登录、设备注册等相关消息回调
		// 所有版本的连接成功回调
		CallbackFacade.addCallback(10001,
				connectSuccessCallback, false);
		// 所有版本的连接失败回调
		CallbackFacade.addCallback(10002,
				connectFailCallback, false);
		// 所有版本的断开连接回调
		CallbackFacade.addCallback(10003,
				disconnectCallback, false);
		// 配置消息结果回调
		CallbackFacade.addCallback(10052, configCallback,
				false);
		// 设备激活结果回调
		CallbackFacade.addCallback(10053,
				activateCallback, false);

	}

	/**
	 * Returns the existing instance whatever ctx is; a null ctx yields null only when no instance
	 * exists yet.
	 */
	public static SdkManager getInstance(Context ctx) {
		if (null != instance) {
			return instance;
		}
		if (null == ctx) {
			return null;
		}
		instance = new SdkManager(ctx);
		return instance;
	}

	// ------------------------------------- 框架消息回调Start
	// -----------------------------------------
	// 连接成功回调
	public PayCallback connectSuccessCallback = new PayCallback() {
		// errCode starts at 5 and keeps it when the device id is not valid JSON. It becomes 1 when
		// there is no device id, 3 when the permission check fails, and otherwise the kernel
		// result from mapKernelResult. For example, an empty deviceId breaks out at once with 1,
		// so no request is sent and no 10264 callback is added, yet the listener is still marked
		// connected.
		@Override
		public void onResult(int resultId, String retInfo) {
			// 发起配置信息请求
			int errCode = 5;
			// The do/while(false) lets each failed check break straight to the result handling
			// below.
			do {
				if (CommonUtils.isNullOrEmpty(client.deviceId)) {
					errCode = 1;
					break;
				}

				String devInfo = client.deviceId;

				if (CommonUtils.isNullOrEmpty(devInfo)) {
					break;
				}

				// 检查权限
				if (!DeviceInfo.checkPermission(client.context)) {
					errCode = 3;
					break;
				}

				// 检查json格式是否正确
				try {
					// This parse only rejects a device id that is not a JSON object; the parsed
					// value is dropped and the raw string is sent.
					new JSONObject(devInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}

				client.deviceId = devInfo;

				// Payload holds the device JSON as a string value, so it is escaped inside the
				// request body rather than nested as an object.
				JSONObject obj = new JSONObject();
				try {
					obj.put("FuncID", 10016);
					obj.put("Payload", devInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String targetStr = obj.toString();

				int jRet = client.kernel.commonRequest(targetStr.getBytes());
				// Timing for CommonRequest starts only when the kernel accepted the request with
				// 0.
				if (0 == jRet) {
					CostTimeCollector.getInstance(client.context).start(
							"CommonRequest");
				}
				errCode = client.mapKernelResult(jRet);
			} while (false);

			// Only a successful send, with errCode 0, registers the no-op EmptyResultCallback for
			// id 10264.
			if (errCode == 0) {
				EmptyResultCallback emptyCallback = new EmptyResultCallback(SdkManager
						.this);
				CallbackFacade.RouterHolder.router.addCallback(10264, emptyCallback,
						true);
			}

			// 连接成功事件处理完成，更新连接状态
			// listener == null的检查不做，默认为开发者在初始化时已经注册了
			PaymentSdkListener payListener = (PaymentSdkListener) listener;
			// The cast above needs listener to be a PaymentSdkListener, which PaymentRegistrar
			// installs. The flag is set whatever errCode was, because the connection itself
			// succeeded.
			payListener.connected = true;
			Logger.log(2, "JJSDKEventListener",
					"onConnectSuccess():" + payListener.connected + ", instance:" + payListener.hashCode());
		}
	};

	// 连接失败回调
	public PayCallback connectFailCallback = new PayCallback() {
		@Override
		public void onResult(int resultId, String retInfo) {
			// The same cast rule as on success applies; a failed connection clears the flag that
			// connect success sets.
			PaymentSdkListener payListener = (PaymentSdkListener) listener;
			payListener.connected = false;
			Logger.log(2, "JJSDKEventListener",
					"onConnectFailed():" + payListener.connected + ", instance:" + payListener.hashCode());
		}
	};

	// 断开连接回调
	public PayCallback disconnectCallback = new PayCallback() {

		@Override
		public void onResult(int resultId, String retInfo) {
			// Clears the connected flag, so only a later connect success sets it again.
			PaymentSdkListener payListener = (PaymentSdkListener) listener;
			payListener.connected = false;
			Logger.log(2, "JJSDKEventListener",
					"onDisconnect():" + payListener.connected + ", instance:" + payListener.hashCode());
		}

	};

	// 配置回调
	public PayCallback configCallback = new PayCallback() {

		// retInfo is only parsed to check its JSON syntax; a parse error is printed and does not
		// stop the activation step. With the stored flag unset, activation runs after 2000 ms in
		// mode 1, or after 60000 ms in mode 2, which also sets delayFlag to 1 to mark the pending
		// automatic run.
		@Override
		public void onResult(int resultId, String retInfo) {
			// 解析配置信息
			if (!CommonUtils.isNullOrEmpty(retInfo)) {
				try {
					
					new JSONObject(retInfo);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			SharedPreferences sp = context.getSharedPreferences(
                    "cn.jj.jjgamesdk.config", Context.MODE_PRIVATE);
			// This flag is written in this class only by activateCallback on success, so once it
			// is set, later config results schedule no activation.
			boolean isActivated = sp.getBoolean("com.config.activate", false);
			if (!isActivated) {
				int delay = 2000;
				
				if (2 == delayMode) {
					delay = 60000;
					delayFlag = 1;
				}
				// Each call creates a new Timer with its own thread, which ends after its one run.
				java.util.Timer timer = new java.util.Timer();
		        timer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		            	timer.cancel();
		            	// 在延迟期间已经触发其它激活请求时，停止触发
		            	if (2 == delayMode && 2 == delayFlag) {
		            		return;
		            	}
		            	// Reached every time in mode 1, and in mode 2 unless delayFlag turned 2
		            	// during the 60-second wait; it runs on the timer thread, not the main
		            	// thread.
		            	client.activateDevice("");
		            }
		        }, delay);
			}
		}
	};

	// 激活回调
	public PayCallback activateCallback = new PayCallback() {

		// Only resultId 0 stores the flag. commit writes synchronously, so the config callback
		// sees the flag on its next run, while a failure leaves it unset and the next config
		// result schedules activation again.
		@Override
		public void onResult(int resultId, String retInfo) {
			// 激活成功操作
			if (0 == resultId) {
				SharedPreferences sp = context.getSharedPreferences(
                        "cn.jj.jjgamesdk.config", Context.MODE_PRIVATE);
				sp.edit().putBoolean("com.config.activate", true).commit();
			}
		}
	};
	
	// ------------------------------------- 框架消息回调End
	// -----------------------------------------

}
