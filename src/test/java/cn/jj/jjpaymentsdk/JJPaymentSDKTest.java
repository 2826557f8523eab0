/*
 * Drives the payment SDK end to end under Robolectric, reading each outcome as a
 * "type,result,data" string that the event listener appends to results. Every test first clears
 * the shared singletons, then calls init, setEventListener and open in that order before doPay
 * shows the cashier dialog. Work done on other threads is awaited with waitFor, which keeps idling
 * the main looper so that posted callbacks reach the listener. The tests cover argument checks,
 * the import of a stored login, device activation, the cashier, the Alipay and WeChat paths, a
 * server refusal, and the teardown done by close and uninit.
 */
package cn.jj.jjpaymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import cn.jj.core.SdkManager;
import cn.jj.core.SdkRegistrar;
import cn.jj.core2.CoreManager;
import cn.jj.holder.ServiceHolder;
import cn.jj.payment2.PaymentDialog;
import cn.jj.paytool.impl.wx.WXSDKZFResultActivity;
import cn.jj.util.CommonUtils;
import cn.jj.util.DeviceIdProvider;

import com.hplayers.op.opk.KernelInterface;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JJPaymentSDKTest {
    /**
     * These are the fields doPay requires. order fills each one with a placeholder, and the
     * rejection test removes them one at a time.
     */
    private static final String[] ORDER_KEYS = {"sign", "sign_type", "app_id", "mch_trade_no", "cashier_title",
            "notify_url", "order_time", "money_amount", "money_type"};
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time. That is why
     * results.get(0) is always the first outcome of the current test.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;

    @Before
    public void freshSdk() {
        // With every singleton cleared, getInstance builds new objects. A test's init flag,
        // connection and registered callbacks therefore do not carry into the next test.
        JJPaymentSDK.instance = null;
        SdkRegistrar.instance = null;
        SdkManager.instance = null;
        CoreManager.instance = null;
        ServiceHolder.instance = null;
        DeviceIdProvider.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopSdk() {
        if (JJPaymentSDK.instance != null) {
            // uninit runs only if a test created the SDK. It shuts the kernel down and clears the
            // singletons, as the last test checks.
            JJPaymentSDK.instance.uninit();
        }
    }

    /**
     * Runs the main looper until done holds, while other threads work; fails after 5 s.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The first idle runs work that is already posted, so a condition that is already true
        // passes without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop polls at most 200 times, sleeping 25 ms and idling the looper each time, which
        // gives 200 × 25 ms = 5 s. The final assertTrue fails the test if done still does not
        // hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Every key is set to key + "_v", and then the trade number, title and amount are overridden.
     * The cashier test expects an amount of "1999" to be shown as 19.99.
     */
    static String order(String amount) throws Exception {
        JSONObject order = new JSONObject();
        for (String key : ORDER_KEYS) {
            order.put(key, key + "_v");
        }
        return order.put("mch_trade_no", "T1").put("cashier_title", "Gold").put("money_amount", amount).toString();
    }

    /**
     * This follows the call order the SDK needs. The idle lets the main-thread work queued by open
     * run before a test pays.
     */
    private JJPaymentSDK openSdk() {
        JJPaymentSDK sdk = JJPaymentSDK.getInstance(app);
        sdk.init(123);
        sdk.setEventListener((type, result, data) -> results.add(type + "," + result + "," + data));
        sdk.open();
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    private PaymentDialog pay(String amount) throws Exception {
        // Each payment gets a freshly set up activity. doPay must return 0, and the cashier is
        // then fetched as the latest dialog that Robolectric recorded.
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals(0, JJPaymentSDK.getInstance(app).doPay(activity, order(amount)));
        return (PaymentDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(PaymentDialog dialog, int position) {
        // performItemClick needs the row's view, so the view is built from the adapter. In these
        // tests, position 0 starts Alipay and position 1 starts WeChat.
        dialog.listView.performItemClick(dialog.listView.getAdapter().getView(position, null, dialog.listView), position, position);
    }

    @Test
    public void initChecksTheAppIdOnceAndListenerMustBeGiven() {
        JJPaymentSDK sdk = JJPaymentSDK.getInstance(app);
        // An app ID of -1 is rejected with 5. A valid ID returns 0, and repeating init with it
        // also returns 0, with the kernel left initialized.
        assertEquals(5, sdk.init(-1));
        assertEquals(0, sdk.init(123));
        assertEquals(0, sdk.init(123));
        assertTrue(CoreManager.instance.kernel.initialized);
        // A null listener is refused with 5, while any non-null one is accepted with 0.
        assertEquals(5, sdk.setEventListener(null));
        assertEquals(0, sdk.setEventListener((type, result, data) -> { }));
    }

    @Test
    public void openConnectsImportsOldLoginOnceAndActivatesTheDevice() throws Exception {
        // This seeds a stored user with ID 42 and name alice. open must pass both to the kernel as
        // JSON data.
        app.getSharedPreferences("cn.jj.jjgamesdk.user.data", 0).edit().putInt("user.id", 42)
                .putString("user.login.name", "alice").commit();
        JJPaymentSDK sdk = JJPaymentSDK.getInstance(app);
        // Calling open before init fails with 1.
        assertEquals(1, sdk.open());
        sdk.openTestMode(2);
        sdk.init(123);
        assertEquals(0, sdk.open());
        KernelInterface kernel = CoreManager.instance.kernel;
        // With test mode 2 set before open, the kernel ends up with svrInfo 5.
        assertEquals(5, kernel.svrInfo);
        assertTrue(kernel.importedData.contains("\"UserID\":42"));
        assertTrue(kernel.importedData.contains("alice"));
        assertTrue(kernel.spcialCode.startsWith("JJ002_Android"));
        SharedPreferences config = app.getSharedPreferences("cn.jj.jjgamesdk.config", 0);
        // Activation is not yet recorded when open returns. It is written to the config
        // preferences later from another thread, which is why waitFor is used.
        assertFalse(config.getBoolean("com.config.activate", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sdk.registrar.listener.connected);
        waitFor(() -> config.getBoolean("com.config.activate", false));

        // After close and a second open, nothing is imported again: importedData, cleared here,
        // stays empty.
        sdk.close();
        kernel.importedData = "";
        assertEquals(0, sdk.open());
        assertEquals("", kernel.importedData);
    }

    @Test
    public void doPayRejectsNoActivityAndMissingParams() throws Exception {
        JJPaymentSDK sdk = openSdk();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // doPay returns 5 for a null activity, for text that is not JSON, and for an order lacking
        // any single required key. No dialog is shown in any of these cases.
        assertEquals(5, sdk.doPay(null, order("1999")));
        assertEquals(5, sdk.doPay(activity, "not json"));
        for (String key : ORDER_KEYS) {
            JSONObject order = new JSONObject(order("1999"));
            order.remove(key);
            assertEquals(key, 5, sdk.doPay(activity, order.toString()));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cashierShowsTheOrderAndClosingReports20000() throws Exception {
        openSdk();
        // The default locale is saved so the test can check that showing the cashier leaves it as
        // it was.
        Locale locale = Locale.getDefault();
        PaymentDialog dialog = pay("1999");
        assertTrue(dialog.isShowing());
        assertEquals(locale, Locale.getDefault());
        assertEquals("Gold", dialog.titleView.getText().toString());
        // The first two payment rows each show the amount 1999 as text ending in 19.99.
        for (int i = 0; i < 2; i++) {
            TextView cost = dialog.listView.getAdapter().getView(i, null, dialog.listView)
                    .findViewById(CommonUtils.getResourceId(app, "id", "jjgmsdk_payitem_cost_tv"));
            assertTrue(cost.getText().toString().endsWith("19.99"));
        }
        // Closing the cashier reports type 1 with result 20000 and only the trade number as data,
        // and it dismisses the dialog.
        dialog.findViewById(CommonUtils.getResourceId(app, "id", "jjgmsdk_paymth_close")).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("1,20000,{\"mch_trade_no\":\"T1\"}", results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alipayPaysTheOrderThePayServerAnswered() throws Exception {
        openSdk();
        choose(pay("1999"), 0);
        waitFor(() -> !results.isEmpty());
        // A non-empty transactionNo shows that the pay server answered before Alipay was called.
        assertTrue(ServiceHolder.instance.paymentManager.transactionNo.length() > 0);
        // no Alipay app or network here: payV2 answers 5000 (mapped to 10203) or 4000 (10200)
        assertTrue(results.get(0), results.get(0).matches("1,1020[03],\\{.*\"mch_trade_no\":\"T1\".*"));

        // with the activity gone by the time the server answers, Alipay can't start: the payment ends
        results.clear();
        choose(pay("1999"), 0);
        ServiceHolder.instance.paymentManager.activityRef = new WeakReference<>(null);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("1,10200,"));
    }

    @Test
    public void serverRefusalReachesTheListenerWithItsDescription() throws Exception {
        openSdk();
        // The pay server refuses an amount of 0 with 10101. Its description comes back as
        // ErrorInfo next to the trade number.
        choose(pay("0"), 0);
        waitFor(() -> !results.isEmpty());
        assertEquals("1,10101,{\"mch_trade_no\":\"T1\",\"ErrorInfo\":\"money_amount must be above 0\"}", results.get(0));
    }

    @Test
    public void wechatWithoutItsAppToastsAndKeepsTheCashier() throws Exception {
        openSdk();
        PaymentDialog dialog = pay("1999");
        // No WeChat package is installed here. Choosing row 1 shows the not-installed toast, keeps
        // the cashier open and reports nothing.
        choose(dialog, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(CommonUtils.getResourceId(app, "string", "jjgmsdk_wechat_notinstall")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void wechatResultActivityReportsThePayResult() throws Exception {
        // Installing a package named com.tencent.mm lets the WeChat path go on to send its request
        // instead of stopping at the toast.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        openSdk();
        choose(pay("1999"), 1);
        // the WeChat app isn't really there, so sending the request fails
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).startsWith("1,10200,"));

        // Each error code is delivered through the result activity. After the 10200 from the
        // failed send, 0 is reported as 0 and -2 as 10201, giving three results.
        int[] errCodes = {0, -2};
        for (int errCode : errCodes) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String content = "pay";
            int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
            // The extras carry the response bundle together with the token, content, SDK version,
            // package, a checksum over those three values, and command type 5.
            Intent intent = new Intent().putExtras(extras)
                    .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                    .putExtra("_mmessage_content", content)
                    .putExtra("_mmessage_sdkVersion", sdkVersion)
                    .putExtra("_mmessage_appPackage", "com.tencent.mm")
                    .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"))
                    .putExtra("_wxapi_command_type", 5);
            WXSDKZFResultActivity activity = Robolectric.buildActivity(WXSDKZFResultActivity.class, intent).create().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The result activity finishes itself once it has handled the response.
            assertTrue(activity.isFinishing());
        }
        assertEquals(3, results.size());
        assertTrue(results.get(1).startsWith("1,0,"));
        assertTrue(results.get(2).startsWith("1,10201,"));
    }

    @Test
    public void closeDisconnectsAndUninitAnswersPendingAndStartsOver() throws Exception {
        JJPaymentSDK sdk = openSdk();
        // close drops the connection once the main looper runs.
        sdk.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sdk.registrar.listener.connected);

        List<String> pending = new ArrayList<>();
        // This callback is registered directly in CoreManager. uninit answers it with type 1,
        // outcome 0 and an empty message.
        CoreManager.instance.callbacks.put("pending", (type, outcome, message) -> pending.add(type + "," + outcome + "," + message));
        KernelInterface kernel = CoreManager.instance.kernel;
        sdk.open();
        sdk.uninit();
        assertEquals("[1,0,]", pending.toString());
        assertFalse(kernel.isOpen());
        assertFalse(kernel.initialized);
        assertNull(CoreManager.instance);
        assertNull(SdkManager.instance);

        // After uninit, getInstance builds a new SDK, and init and open both succeed on it.
        JJPaymentSDK again = JJPaymentSDK.getInstance(app);
        assertEquals(0, again.init(123));
        assertEquals(0, again.open());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.registrar.listener.connected);

        // the same object, kept by its caller, starts over too
        again.uninit();
        assertEquals(0, again.init(123));
        assertEquals(0, again.open());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.registrar.listener.connected);
    }
}
