package cn.jj.push;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import cn.jj.jjpaymentsdk.JJPaymentSDKTest;
import cn.jj.push.aggpushsdk.IJJPushListener;
import cn.jj.push.aggpushsdk.JJPushSDK;
import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.core.PushListenerManager;
import cn.jj.push.server.PushServerStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the push tests: the app's init params, a fresh SDK, a recording listener, waits. */
public class PushFixture implements IJJPushListener {

    /** Push.java's init params. */
    public static final String PARAMS = "{\"appID\":\"YOUR_APP_ID\",\"pushSecret\":\"YOUR_PUSH_SECRET\",\"promoterId\":\"xx\",\"xiaomi\":{\"appID\":\"YOUR_XIAOMI_APP_ID\",\"appKey\":\"YOUR_XIAOMI_APP_KEY\"},\"meizu\":{\"appID\":\"YOUR_MEIZU_APP_ID\",\"appKey\":\"YOUR_MEIZU_APP_KEY\"},\"oppo\":{\"appKey\":\"YOUR_OPPO_APP_KEY\",\"appSecret\":\"YOUR_OPPO_APP_SECRET\"},\"huawei\":{\"enable\":true},\"vivo\":{\"enable\":false},\"server\":{\"userRegisterUrl\":\"https://push.example/tkweb/api/msg/push/pushUserRegisterInfo\",\"userRegisterDebugUrl\":\"http://203.0.113.10/tkweb/api/msg/push/pushUserRegisterInfo\",\"clientRecptUrl\":\"http://push.example/tkweb/api/msg/push/pushClientRecpInfo\",\"clientRecptDebugUrl\":\"http://203.0.113.10/tkweb/api/msg/push/pushClientRecpInfo\"}}";
    public static final String VIVO_ON = PARAMS.replace("\"vivo\":{\"enable\":false}", "\"vivo\":{\"enable\":true}");

    public final Application app = RuntimeEnvironment.getApplication();
    /** What the listener heard, as "kind json". */
    public final List<String> heard = new ArrayList<String>();

    /** Drops the SDK singleton and the state init and sign-in leave, and starts the server stand-in. */
    public static void reset() throws Exception {
        setStatic(JJPushSDK.class, "instance", null);
        setStatic(PushListenerManager.class, "pushListener", null);
        setStatic(AppConfig.class, "token", "");
        AppConfig.tokenPending = false;
        AppConfig.userId = "";
        AppConfig.online = "0";
        AppConfig.firmCode = "0";
        AppConfig.paraInt1 = AppConfig.paraInt2 = AppConfig.paraInt3 = "0";
        AppConfig.paraString1 = AppConfig.paraString2 = AppConfig.paraString3 = "";
        AppConfig.xiaomiEnabled = AppConfig.huaweiEnabled = AppConfig.meizuEnabled = false;
        AppConfig.vivoEnabled = AppConfig.oppoEnabled = false;
        PushServerStandIn.start();
        PushServerStandIn.posts.clear();
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public JJPushSDK sdk;

    /**
     * A fresh SDK with this fixture as its listener: init's result. After a successful init it is
     * in test mode, so its posts go to the server stand-in, never to a real host.
     */
    public boolean start(String params) throws Exception {
        reset();
        sdk = JJPushSDK.getInstance(app);
        sdk.setIJJPushListener(this);
        if (!sdk.init(params)) {
            return false;
        }
        sdk.openTestMode();
        assertTrue(AppConfig.userRegisterUrl.startsWith("http://203.0.113.10/") && AppConfig.reportUrl.startsWith("http://203.0.113.10/"));
        return true;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the channel's token is stored (Huawei's comes from a thread). */
    public static String awaitToken() throws InterruptedException {
        JJPaymentSDKTest.waitFor(() -> !AppConfig.getToken().isEmpty());
        return AppConfig.getToken();
    }

    /** The next post the server stand-in got, as {uri, body}; fails after 10 s. */
    public static String[] nextPost() throws InterruptedException {
        String[] post = PushServerStandIn.posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no post reached the server", post);
        return post;
    }

    /** Runs the service a vendor started, as Android would: resolved through the manifest. */
    @SuppressWarnings("unchecked")
    public void runStartedService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().startCommand(0, 1);
    }

    private void hear(String kind, String message) {
        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
        heard.add(kind + " " + message);
    }

    @Override
    public void onReceivePassThroughMessage(String message) {
        hear("pass", message);
    }

    @Override
    public void onNotificationMessageArrived(String message) {
        hear("arrived", message);
    }

    @Override
    public void onNotificationMessageClicked(String message) {
        hear("clicked", message);
    }
}
