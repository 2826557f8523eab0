/*
 * Shared result codes: 0 means success, and 1 through 8 each name a failure cause, such as an
 * uninitialised SDK, no network, an unreachable server, bad parameters, no login or a missing
 * partner app.
 */
package cn.jj.jjpaymentsdk;

public class JJPaymentSDKConst {

	public static final int SDK_RESULT_COMMON_SUCCESS = 0;
	
	public static final int SDK_RESULT_COMMON_FAILED = 1;
	
	public static final int SDK_RESULT_COMMON_SDKUNINIT = 2;
	
	// 网络不可用
	public static final int SDK_RESULT_COMMON_NETWORKUNAVAILABLE = 3;
	// 无法连接服务器
	public static final int SDK_RESULT_COMMON_NOCONNECTSERVER = 4;

	// 参数错误
	public static final int SDK_RESULT_COMMON_PARAM_ERROR = 5;
	
	// 未登录
	public static final int SDK_RESULT_COMMON_NO_LOGIN = 6;
	// 重复登录
	public static final int SDK_RESULT_COMMON_REPEAT_LOGIN = 7;
	// 合作方应用未安装
	public static final int SDK_RESULT_COMMON_PARTNER_NOTINSTALL = 8;
}
