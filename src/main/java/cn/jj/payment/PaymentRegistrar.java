/*
 * Each construction creates a new PaymentSdkListener and installs it through SdkRegistrar, so
 * SdkManager's connection callbacks update this object's flag.
 */
package cn.jj.payment;

import android.content.Context;

import cn.jj.core.SdkRegistrar;

public class PaymentRegistrar {
	public Context context = null;
	public PaymentSdkListener listener = null;
	public boolean initialized = false;
	
	public PaymentRegistrar(Context ctx) {
		
		this.context = ctx;
		this.listener = new PaymentSdkListener();

		// 注册内置通信事件到框架上
		SdkRegistrar registrar = SdkRegistrar.getInstance(context);
		
		// 设置Sdk的回调监听器
		registrar.setListener(listener);
		
	}
}
