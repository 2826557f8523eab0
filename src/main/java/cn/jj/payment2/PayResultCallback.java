/*
 * Handles the server's pay-order response. It checks the response, stores the trade and
 * transaction numbers on the manager, and launches the channel named by pay_channel_id with the
 * returned payInfo. Every failure path ends the payment through manager.finishPay.
 */
package cn.jj.payment2;

import cn.jj.callback.PayCallback;
import cn.jj.log.Logger;
import cn.jj.paychannel.PayLauncher;
import cn.jj.result.ValueHolder;
import cn.jj.util.CommonUtils;

import java.util.Map;

// Callback for the pay order response event
public class PayResultCallback implements PayCallback {
    private final PaymentManagerImpl manager;

    public PayResultCallback(PaymentManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int resp, String data) {
        Logger.log(2, "TKPaymentManagerImpl", "pay resp :" + resp + ", result:" + data);
        if (resp == 0) {
            ValueHolder<Map<String, String>> parseResult = new ValueHolder<>();
            // parsePayResult fills parseResult.value with the response fields; a false return ends
            // the payment with 10200.
            if (!manager.parsePayResult(data, parseResult)) {
                manager.finishPay(10200, "pay order result check failed");
                return;
            }

            // A nonzero result_code is passed on as the payment's result, with result_code_des as
            // its text.
            int resultCode = Integer.valueOf(parseResult.value.get("result_code"));
            if (resultCode != 0) {
                manager.finishPay(resultCode, parseResult.value.get("result_code_des"));
                return;
            }
            manager.mchTradeNo = parseResult.value.get("mch_trade_no");
            manager.transactionNo = parseResult.value.get("transaction_no");

            int channelID = CommonUtils.parseIntSafe(parseResult.value.get("pay_channel_id"));
            String payInfo = parseResult.value.get("payInfo");
            // 1025 starts the payment on its own thread and 1035 sends a request through
            // WxPayHandler. Only a failed start or send ends the payment here; the real outcome
            // arrives later through manager.handler.
            if (1025 == channelID) {
                // startPay reports only whether the thread started. It returns false for empty
                // payInfo or for a null activity or handler.
                if (!PayLauncher.startPay(payInfo, manager.activityRef.get(), manager.handler)) {
                    manager.finishPay(10200, "start alipay failed");
                }
            } else if (1035 == channelID) {
                if (!PayLauncher.ChannelHolder.channel.sendWxPay(manager.activityRef.get(), payInfo, manager.handler)) {
                    manager.finishPay(10200, "send wxzf request failed");
                }
            }
            else {
                manager.finishPay(10200, "pay channel not support");
                return;
            }
        } else {
            // A nonzero resp is forwarded unchanged along with its data.
            manager.finishPay(resp, data);
            return;
        }
    }
}
