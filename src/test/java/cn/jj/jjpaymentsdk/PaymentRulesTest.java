/*
 * Checks smaller payment rules in isolation under Robolectric. These are how kernel notifications
 * are folded and routed by FuncID, how Base64 and AES decoding handle bad input, how the callback
 * router serves entries, how the pay server's answer is parsed, what finishPay reports, and how
 * kernel and channel codes map to SDK codes. Callbacks made by record append "name:resp:data" to
 * got, so a test compares both the order and the content of what was delivered.
 */
package cn.jj.jjpaymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.jj.alipay.WxPayHandler;
import cn.jj.bridge.CallbackManager;
import cn.jj.callback.CallbackFacade;
import cn.jj.callback.PayCallback;
import cn.jj.core2.AnalyticsProxy;
import cn.jj.core2.CoreEventListener;
import cn.jj.core2.CoreManager;
import cn.jj.notify.KernelNotifier;
import cn.jj.payment.PaymentSdkListener;
import cn.jj.payment2.PaymentManagerImpl;
import cn.jj.log.Base64;
import cn.jj.result.ValueHolder;
import cn.jj.util.CommonUtils;
import cn.jj.util.SdkState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentRulesTest {
    private final List<String> got = new ArrayList<>();

    private PayCallback record(String name) {
        return (resp, data) -> got.add(name + ":" + resp + ":" + data);
    }

    @Test
    public void kernelNotifierFoldsErrorCodesAndRoutesCommonRequestsByFuncId() {
        Application app = RuntimeEnvironment.getApplication();
        KernelNotifier notifier = new KernelNotifier(app);
        notifier.setListener(new CoreEventListener(app));
        CallbackManager router = CallbackFacade.RouterHolder.router;
        // The callbacks are keyed 10351 and 10264, while the notifications carry FuncIDs 10024 and
        // 10016. The notifier maps each FuncID to its callback key before dispatching.
        router.addCallback(10351, record("pay"), false);
        router.addCallback(10264, record("game"), false);
        // Each pair is an incoming code and the code the pay callback receives: 404 and -3 fold to
        // 1001, while 0 and 1002 pass through unchanged.
        int[][] codes = {{404, 1001}, {-3, 1001}, {0, 0}, {1002, 1002}};
        for (int[] code : codes) {
            KernelNotifier.notifyMsgDeal(notifier, 53, code[0], "{\"FuncID\":10024,\"Resp\":\"r\"}");
        }
        KernelNotifier.notifyMsgDeal(notifier, 53, 0, "{\"FuncID\":10016,\"Resp\":\"g\"}");
        // An unknown FuncID and text that is not JSON reach no callback, which is why the expected
        // list ends with the game entry.
        KernelNotifier.notifyMsgDeal(notifier, 53, 0, "{\"FuncID\":99999,\"Resp\":\"x\"}");
        KernelNotifier.notifyMsgDeal(notifier, 53, 0, "not json");
        assertEquals("[pay:1001:r, pay:1001:r, pay:0:r, pay:1002:r, game:0:g]", got.toString());
        // The router is a shared static object, so both keys are removed to keep them out of later
        // tests.
        router.removeCallbacks(10351);
        router.removeCallbacks(10264);

        // a login result's analytics event carries the time since init as its cost
        AnalyticsProxy.enabled = true;
        // With message type 15, the event is read back from the JJAnalyticsSDK log tag. The regex
        // keeps the digits after jjgm_cost=, and that cost must be below 60000.
        SdkState.setInitialized(true);
        KernelNotifier.notifyMsgDeal(notifier, 15, 0, "{}");
        String event = ShadowLog.getLogsForTag("JJAnalyticsSDK").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("jjgamesdk_login")).findFirst().get();
        long cost = Long.parseLong(event.replaceAll(".*jjgm_cost=(\\d+).*", "$1"));
        assertTrue(event, cost < 60000);
    }

    @Test
    public void badBase64OrCiphertextDecodesToNothing() throws Exception {
        // A character outside the Base64 alphabet makes decode return null instead of throwing.
        assertNull(Base64.decode("AA\u00e9="));
        byte[] key = "0123456789abcdef".getBytes();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The text is sealed with AES/ECB/PKCS5Padding under the 16-byte key. aesDecrypt returns
        // it with the right key and an empty string with a different key.
        String sealed = Base64.encode(cipher.doFinal("alice".getBytes()));
        assertEquals("alice", CommonUtils.aesDecrypt(key, sealed));
        assertEquals("", CommonUtils.aesDecrypt("fedcba9876543210".getBytes(), sealed));
    }

    @Test
    public void callbackManagerServesOnceEntriesInOrderAndReplacesLastingOnes() {
        CallbackManager router = new CallbackManager();
        // Entries added with true are served once each, in the order they were added. Entries
        // added with false stay, and a second one under the same type replaces the first, so "d"
        // answers both type 2 dispatches.
        router.addCallback(1, record("a"), true);
        router.addCallback(1, record("b"), true);
        router.addCallback(2, record("c"), false);
        router.addCallback(2, record("d"), false);
        for (int i = 0; i < 2; i++) {
            router.dispatch(1, i, "x");
            router.dispatch(2, i, "y");
        }
        assertEquals("[a:0:x, d:0:y, b:1:x, d:1:y]", got.toString());

        // with no callback of its type, event 65 reaches the payment listener on the main thread
        PaymentSdkListener listener = new PaymentSdkListener();
        // Type 1 has no entries left, so "gone" is dropped. Type 65 has no entry either, so it
        // goes to the listener by way of the main thread, which the idle then runs.
        listener.listener = (type, result, data) -> got.add(type + "," + result + "," + data);
        router.listener = listener;
        router.dispatch(1, 7, "gone");
        router.dispatch(65, 7, "pay");
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives event 65 as type 1, with the result and data passed through
        // unchanged.
        assertEquals("1,7,pay", got.get(4));
        assertEquals(5, got.size());
    }

    @Test
    public void parsePayResultNeedsTheOrderIdsAndAChannel() throws Exception {
        PaymentManagerImpl manager = new PaymentManagerImpl();
        ValueHolder<Map<String, String>> out = new ValueHolder<>();
        // A non-zero result_code still parses successfully, but only the code and its description
        // are returned.
        assertTrue(manager.parsePayResult("{\"result_code\":7,\"result_code_des\":\"no\"}", out));
        assertEquals("7", out.value.get("result_code"));
        assertEquals("no", out.value.get("result_code_des"));

        JSONObject ok = new JSONObject("{\"result_code\":0,\"transaction_no\":\"X\",\"mch_trade_no\":\"T\","
                + "\"pay_channel_list\":[{\"pay_channel_id\":1025,\"payInfo\":\"p\"},{\"pay_channel_id\":1035}]}");
        // With result 0, the first entry of pay_channel_list is taken, here channel 1025 with
        // payInfo "p".
        assertTrue(manager.parsePayResult(ok.toString(), out));
        assertEquals("1025", out.value.get("pay_channel_id"));
        assertEquals("p", out.value.get("payInfo"));
        // Parsing returns false when any one of these keys is missing, when the channel list is
        // empty, or when the text is not JSON.
        String[] required = {"transaction_no", "mch_trade_no", "pay_channel_list"};
        for (String key : required) {
            JSONObject missing = new JSONObject(ok.toString());
            missing.remove(key);
            assertFalse(key, manager.parsePayResult(missing.toString(), out));
        }
        assertFalse(manager.parsePayResult(ok.put("pay_channel_list", new org.json.JSONArray()).toString(), out));
        assertFalse(manager.parsePayResult("not json", out));
    }

    @Test
    public void finishPayUploadsTheTradeNumberWithTheResult() throws Exception {
        PaymentManagerImpl manager = new PaymentManagerImpl();
        // orderString supplies the trade number while mchTradeNo is unset. Once mchTradeNo is set
        // to T9, it overrides the mch_trade_no found in the data.
        manager.orderString = "{\"mch_trade_no\":\"T0\"}";
        CallbackManager router = CallbackFacade.RouterHolder.router;
        router.addCallback(65, record("pay"), false);
        // Empty data yields only the trade number, and plain text is wrapped as ErrorInfo. JSON
        // data keeps its own keys, with mch_trade_no overwritten.
        manager.finishPay(20000, "");
        manager.finishPay(10200, "plain text");
        manager.mchTradeNo = "T9";
        manager.finishPay(0, "{\"a\":\"1\",\"mch_trade_no\":\"old\"}");
        router.removeCallbacks(65);
        assertEquals("pay:20000:{\"mch_trade_no\":\"T0\"}", got.get(0));
        // substring(10) drops the prefix "pay:10200:". Both sides are parsed as JSONObject, so the
        // comparison does not depend on key order.
        assertEquals(new JSONObject("{\"mch_trade_no\":\"T0\",\"ErrorInfo\":\"plain text\"}").toString(),
                new JSONObject(got.get(1).substring(10)).toString());
        // substring(6) drops the prefix "pay:0:".
        JSONObject merged = new JSONObject(got.get(2).substring(6));
        assertEquals("T9", merged.getString("mch_trade_no"));
        assertEquals("1", merged.getString("a"));
    }

    @Test
    public void kernelAndChannelResultCodesMapToSdkCodes() {
        CoreManager core = new CoreManager(RuntimeEnvironment.getApplication());
        // The kernel pairs map 0→0, 4→2, 8→4, 9→5, 11 and 12→6, and 13→7, while 3 and -1 both give
        // 1.
        int[][] kernel = {{0, 0}, {4, 2}, {8, 4}, {9, 5}, {11, 6}, {12, 6}, {13, 7}, {3, 1}, {-1, 1}};
        for (int[] code : kernel) {
            assertEquals("kernel " + code[0], code[1], core.mapKernelResult(code[0]));
        }
        // The channel pairs map 0 and 9000→0, 6001 and -2→103, 8000→102, 5000→104, 6004→105 and
        // 4000→107.
        int[][] channel = {{0, 0}, {9000, 0}, {6001, 103}, {-2, 103}, {8000, 102}, {5000, 104}, {6004, 105}, {4000, 107}};
        for (int[] code : channel) {
            assertEquals("channel " + code[0], code[1], WxPayHandler.getInstance().mapResultCode(code[0]));
        }
    }
}
