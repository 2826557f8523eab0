/*
 * Runs the whole app under Robolectric and acts as React Native and its JavaScript would.
 * reactContext builds a ReactApplicationContext over a dynamic-proxy CatalystInstance that records
 * every emitted event; SdkPackage supplies the pay and push bridges, and the first test calls them
 * in the order the JS would: push init, test mode, sign-in, filters and sign-off, then pay init
 * and an order through the cashier dialog. PushServerStandIn is started first so push posts reach
 * a local server and can be taken from its queue. The second test runs a pay flow with Pay's
 * bridge field cleared.
 */
package com.zalrerio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import cn.jj.jjpaymentsdk.JJPaymentSDKTest;
import cn.jj.payment2.PaymentDialog;
import cn.jj.push.PushFixture;
import cn.jj.push.server.PushServerStandIn;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;
import com.zalrerio.pay.Pay;
import com.zalrerio.pay.PayBridge;
import com.zalrerio.push.PushBridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric starts the app (MainApplication builds Pay and Push), and this example
 * does what React Native and its JavaScript would: it makes the React context, takes the two
 * modules from the app's package and calls their methods, printing every event they emit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The order both tests pass unchanged to doPay, as a JSON string with a fixed sign.
     */
    private static final String ORDER = "{\"sign\":\"0a1b2c\",\"sign_type\":\"MD5\",\"app_id\":\"123\",\"mch_trade_no\":\"ORDER-1\","
            + "\"cashier_title\":\"60 gold\",\"notify_url\":\"http://game.example/notify\","
            + "\"order_time\":\"20261216120000\",\"money_amount\":\"600\",\"money_type\":\"CNY\"}";
    /**
     * Filled by the proxy in reactContext with one "name payload" entry per emit, and read by
     * waitFor.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The React context React Native would make, with an activity resumed on it; its JS side
     * prints and keeps what the modules emit, as "name payload".
     */
    public static ReactApplicationContext reactContext(Activity activity, List<String> events) {
        // Test mode keeps SoLoader from loading React Native's native libraries, which are not
        // present under Robolectric.
        SoLoader.setInTestMode();
        // One handler serves every proxy: emit is recorded, and any other call on an
        // interface-typed result returns a further proxy, so chains such as
        // getJSModule(type).emit(name, data) end up here; calls whose type is not an interface
        // return null.
        InvocationHandler js = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("emit")) {
                    System.out.println("========== JS event " + args[0] + ": " + args[1]);
                    events.add(args[0] + " " + args[1]);
                    return null;
                }
                // For getJSModule the proxy must implement the requested class, so the caller's
                // cast to that class succeeds.
                Class<?> type = method.getName().equals("getJSModule") ? (Class<?>) args[0] : method.getReturnType();
                return type.isInterface() ? Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this) : null;
            }
        };
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplicationContext());
        // The proxy becomes the context's catalyst instance, so the modules' JS calls land in the
        // handler.
        context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(
                CatalystInstance.class.getClassLoader(), new Class<?>[] {CatalystInstance.class}, js));
        // Resuming the host gives the context this activity as its current activity, which the
        // modules can show their UI on.
        context.onHostResume(activity);
        return context;
    }

    @Test
    public void appStartsBothSdksAndTheirReactModulesWork() throws Exception {
        // The server must run, and its queue be empty, before sign-in so the first post polled is
        // the register; start also makes it the JVM's HTTP proxy.
        PushServerStandIn.start();
        PushServerStandIn.posts.clear();
        System.out.println("========== app started: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayBridge pay = null;
        PushBridge push = null;
        // Any module that is not a PayBridge is cast to PushBridge, so the package must yield just
        // these two kinds.
        for (NativeModule module : new SdkPackage().createNativeModules(reactContext(activity, events))) {
            System.out.println("========== native module " + module.getName());
            if (module instanceof PayBridge) {
                pay = (PayBridge) module;
            } else {
                push = (PushBridge) module;
            }
        }

        push.init();
        // Test mode comes after init and before sign-in, so the register post goes to the test URL
        // and through the proxy to the local server.
        push.openTestMode();
        push.userSignIn("u1");
        // poll waits up to 10 s and gives null on timeout; element 1 is the body, which must carry
        // the signed-in UID.
        String[] register = PushServerStandIn.posts.poll(10, TimeUnit.SECONDS);
        assertTrue(register[1].contains("\"UID\":\"u1\""));
        System.out.println("========== push server got " + register[0] + " " + register[1]);
        push.setFilterParams(1, 1300, 2200, "m21011", "m21013", "8");
        push.userSignOff();
        // Up to two further posts are read and printed, with "nothing" on a timeout, so the filter
        // and sign-off steps are not required to post.
        for (int i = 0; i < 2; i++) {
            String[] post = PushServerStandIn.posts.poll(10, TimeUnit.SECONDS);
            System.out.println("========== push server got " + (post == null ? "nothing" : post[0] + " " + post[1]));
        }

        pay.init();
        pay.doPay(ORDER);
        // Idling the main looper runs the kernel answers posted on it, which leads to the cashier
        // dialog showing.
        shadowOf(Looper.getMainLooper()).idle();
        ListView methods = ((PaymentDialog) ShadowDialog.getLatestDialog()).listView;
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        System.out.println("========== cashier dialog showing " + methods.getCount() + " pay methods");
        // Clicking the first pay method starts the payment; its answer arrives later, so waitFor
        // runs until the last recorded event is an onPayMsgResp.
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, 0);
        JJPaymentSDKTest.waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("onPayMsgResp"));
        pay.closeSdk();
    }

    @Test
    public void payAnswersBeforeTheBridgeInitAreDropped() throws Exception {
        // With Pay's bridge field cleared the answer to this order finds no bridge; the test has
        // no assertion and passes as long as the order, the dialog and its back press do not
        // throw.
        PushFixture.setStatic(Pay.class, "rnBridgeInstance", null);
        Pay.getInstance().doPay(Robolectric.buildActivity(Activity.class).setup().get(), ORDER);
        shadowOf(Looper.getMainLooper()).idle();
        ((PaymentDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        // Runs what the back press posted to the main looper before the SDK is closed.
        shadowOf(Looper.getMainLooper()).idle();
        Pay.getInstance().closeSdk();
    }
}
