/*
 * Holds the field names of a payment order as public static final String constants: application,
 * user, order time, trade number, amount, currency, cashier title, extra money, pass-through
 * value, expiry, notify address, signature and signature type.
 */
package cn.jj.payment.def;

public class PaymentConst {
    public final static String Key_AppID = "app_id";
    public final static String Key_UserID = "user_id";
    public final static String Key_OrderTime = "order_time";
    public final static String Key_MchTradeNo = "mch_trade_no";
    public final static String Key_MoneyAmount = "money_amount";
    public final static String Key_MoneyType = "money_type";
    public final static String Key_CashierTitle = "cashier_title";
    public final static String Key_MoneyExtern = "money_extern";
    public final static String Key_MchPassThroughParam = "mch_passthrough_param";
    public final static String Key_TimeExpire = "time_expire";
    public final static String Key_NotifyURL = "notify_url";
    /**
     * These are compile-time constants, so their values are copied into each class that uses them,
     * and a change here needs those classes rebuilt too.
     */
    public final static String Key_Sign = "sign";
    public final static String Key_SignType = "sign_type";

}
