/*
 * Lazily creates one shared registrar bound to the SdkManager singleton and installs the developer
 * listener on both the manager and the callback router.
 */
package cn.jj.core;

import android.content.Context;

import cn.jj.bridge.CallbackManager;
import cn.jj.callback.CallbackFacade;
import cn.jj.jjpaymentsdk.JJPaymentSDKConst;

/**
 * 通过该类来设置框架的回调监听器
 */
public class SdkRegistrar
{
	public static SdkRegistrar instance = null;
	public SdkManager manager = null;
	
	public static SdkRegistrar getInstance(Context ctx)
	{
		if(null == instance)
		{
			instance = new SdkRegistrar(ctx);
		}
		
		return instance;
	}
	
	public SdkRegistrar(Context ctx)
	{
		// If SdkManager already exists, ctx is ignored there as well.
		manager = SdkManager.getInstance(ctx);
	}

	/*
	 * 方法名：setListener(SdkListener listener)
	 * 用途: 需先设置此监听器，以方便后续接收回调
	 * 参数: SdkListener listener 监听器
	 * 返回值: 0为成功，5为参数无效
	 */
	public int setListener(SdkListener listener) {
		// A null listener is rejected before anything changes, so the previous listeners on the
		// manager and router stay in place.
		if (null == listener) {
			return JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
		}

		manager.listener = listener;

		CallbackManager router = CallbackFacade.RouterHolder.router;
		router.listener = listener;

		return JJPaymentSDKConst.SDK_RESULT_COMMON_SUCCESS;
	}
}
