/*
 * Carries the caller's payment listener and a connection flag that SdkManager's connection
 * callbacks set.
 */
package cn.jj.payment;

import cn.jj.core.SdkListener;
import cn.jj.jjpaymentsdk.IJJPaymentSDKListener;

public class PaymentSdkListener implements SdkListener {
	
	// 保存调用方的监听器
	public IJJPaymentSDKListener listener = null;
	
	// 标识当前已连接状态
	public boolean connected = false;
}
