/*
 * Shows the payment method dialog. When a method is chosen, it turns the manager's stored order
 * JSON into a pay-order request and sends it through the core kernel. If the send succeeds, it
 * registers a one-shot PayResultCallback for event 10351, which continues the flow when the
 * response arrives. A failed send ends the payment with 20001, and a nonzero dialog result ends it
 * with 20000. The manager's trade and transaction numbers are cleared before each request.
 */
package cn.jj.payment2;

import cn.jj.callback.CallbackFacade;
import cn.jj.callback.PayCallback;
import cn.jj.core2.CoreManager;
import cn.jj.jjpaymentsdk.JJPaymentSDKConst;
import cn.jj.log.DeviceInfo;
import cn.jj.log.Logger;
import cn.jj.util.CommonUtils;
import cn.jj.util.CostTimeCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for payOrder.
 */
public class PayOrderTask implements Runnable {

    private final PaymentManagerImpl manager;
    private final String orderParams;

    public PayOrderTask(PaymentManagerImpl manager, String orderParams) {
        this.manager = manager;
        this.orderParams = orderParams;
    }

    @Override
    public void run() {
        // The dialog reports resp 0 with the chosen method id as text in data; any other resp ends
        // the payment.
        PaymentDialog dialog = new PaymentDialog(manager.activityRef.get(), orderParams, new PayCallback() {
            @Override
            public void onResult(int resp, String data) {
                if (resp == 0) {
                    Logger.log(2, "TKPaymentManagerImpl", "user select method id:" + data);
                    JSONObject param = null;
                    try {
                        // The flat money fields move into a one-item pay_currency_list. For
                        // example, money_type "1" and money_amount 100 become
                        // [{"money_type":"1","money_amount":100,"pay_method_id":...,"interface_type":1,...}].
                        // money_extern is copied only when it is non-empty.
                        param = new JSONObject(manager.orderString);
                        String moneyType = param.optString("money_type");
                        int moneyAmount = param.optInt("money_amount");
                        String moneyExtern = param.optString("money_extern");
                        param.remove("money_type");
                        param.remove("money_amount");
                        param.remove("money_extern");
                        JSONArray currencyList = new JSONArray();
                        JSONObject currency = new JSONObject();
                        currency.put("money_type", moneyType);
                        currency.put("money_amount", moneyAmount);
                        if (!CommonUtils.isNullOrEmpty(moneyExtern)) {
                            currency.put("money_extern", moneyExtern);
                        }
                        int methodId = CommonUtils.parseIntSafe(data);
                        currency.put("pay_method_id", methodId);
                        currency.put("interface_type", 1);
                        // product and bank type depend on the selected pay method
                        if (1301 == methodId) {
                            currency.put("pay_product_id", 212);
                            currency.put("bank_type", 1301);
                        } else {
                            currency.put("pay_product_id", 102);
                            currency.put("bank_type", 1318);
                        }
                        currencyList.put(currency);
                        param.put("pay_currency_list", currencyList);
                        JSONObject equipmentInfo = new JSONObject();
                        equipmentInfo.put("pay_version", "1");
                        param.put("equipment_info", equipmentInfo);
                        param.put("protocol_ver", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared before the request; PayResultCallback fills them from the response.
                    manager.mchTradeNo = "";
                    manager.transactionNo = "";
                    CoreManager core = CoreManager.getInstance(manager.activityRef.get());
                    String payload = param.toString();
                    int ret;
                    // An empty payload gives 5 and no network gives 3. Otherwise ret is the native
                    // request's result after mapKernelResult. Any nonzero ret ends the payment with
                    // 20001.
                    if (CommonUtils.isNullOrEmpty(payload)) {
                        ret = JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
                    } else if (!DeviceInfo.isNetworkAvailable(core.context)) {
                        ret = JJPaymentSDKConst.SDK_RESULT_COMMON_NETWORKUNAVAILABLE;
                    } else {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("FuncID", 10024);
                            request.put("Payload", payload);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The request is a JSON envelope with FuncID 10024 and the payload as a
                        // string, sent as bytes in the platform default charset. The timer starts
                        // only when the kernel returns 0.
                        int requestRet = core.kernel.commonRequest(request.toString().getBytes());
                        if (requestRet == 0) {
                            CostTimeCollector.getInstance(core.context).start("CommonRequest");
                        }
                        ret = core.mapKernelResult(requestRet);
                    }
                    Logger.log(2, "TKPaymentManagerImpl", "purePayPayOrder param:" + param.toString());
                    if (ret == 0) {
                        // one-shot callback for the pay order response
                        PayResultCallback listener = new PayResultCallback(manager);
                        // Because the entry is one-shot, dispatch removes it after a single 10351
                        // event, so each order gets one result.
                        CallbackFacade.addCallback(10351, listener, true);
                    } else {
                        manager.finishPay(20001, "payOrderFailed ret = " + ret);
                    }
                } else {
                    manager.finishPay(20000, "");
                }
            }
        });
        dialog.show();
    }
}
