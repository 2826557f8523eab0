/*
 * Callback interface a payment caller implements to receive a message type, a result code and a
 * data string.
 */
package cn.jj.jjpaymentsdk;

public interface IJJPaymentSDKListener
{
    // 消息类型
    public static final int OnMsgResp_Type_DoPay = 1;  // 执行支付

    public void onMsgResp(int type, int result, String data);
};
