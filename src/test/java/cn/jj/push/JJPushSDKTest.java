package cn.jj.push;

import static cn.jj.push.PushFixture.PARAMS;
import static cn.jj.push.PushFixture.VIVO_ON;
import static cn.jj.push.PushFixture.awaitToken;
import static cn.jj.push.PushFixture.idle;
import static cn.jj.push.PushFixture.nextPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import cn.jj.push.aggpushsdk.c.HashUtils;
import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.server.PushServerStandIn;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.meizu.push.MzPushMessage;
import com.oppo.push.DataMessage;
import com.vivo.push.NotificationMessage;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The push SDK's jobs, called as an app calls them, with vendor deliveries through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JJPushSDKTest {

    /**
     * Registrations are posted to REGISTER_URL and click reports to REPORT_URL.
     */
    private static final String REGISTER_URL = "http://203.0.113.10/tkweb/api/msg/push/pushUserRegisterInfo";
    private static final String REPORT_URL = "http://203.0.113.10/tkweb/api/msg/push/pushClientRecpInfo";

    private final PushFixture f = new PushFixture();

    @After
    public void tearDown() throws Exception {
        PushFixture.reset();
    }

    /** A PushMessage's JSON; kv adds the EnterByPush "7" the deliveries below carry. */
    static String json(String type, String id, String title, String content, String custom, boolean kv) {
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"selfDefineContent\":\"" + custom + "\",\"selfDefineKV\":\"" + (kv ? "{\\\"EnterByPush\\\":\\\"7\\\"}" : "") + "\"}";
    }

    /**
     * This is the extras map that the vendor messages carry. Its EnterByPush value of 7 appears
     * both in the heard JSON and in the click report.
     */
    static HashMap<String, String> enterByPush() {
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("EnterByPush", "7");
        return extra;
    }

    @Test
    public void initPicksTheDevicesVendorWhoseTokenThenArrives() throws Exception {
        // Each case gives a brand, the parameters and the expected firm code. The brand is not
        // reset between cases, so the null case runs first on the default brand. vivo gets 5 only
        // with VIVO_ON and falls back to 1 with PARAMS.
        String[][] cases = {{null, VIVO_ON, "1"}, {"HUAWEI", PARAMS, "2"}, {"HONOR", PARAMS, "2"},
                {"Meizu", PARAMS, "3"}, {"OPPO", PARAMS, "4"}, {"vivo", VIVO_ON, "5"}, {"vivo", PARAMS, "1"}};
        for (String[] c : cases) {
            if (c[0] != null) {
                ShadowBuild.setBrand(c[0]);
            }
            assertTrue(c[0], f.start(c[1]));
            assertEquals(c[0], c[2], AppConfig.firmCode);
            assertFalse(c[0], awaitToken().isEmpty());
        }
    }

    @Test
    public void initWithoutAppIdSecretOrXiaomiFailsAndCallsBeforeASuccessfulInitAreIgnored() throws Exception {
        // Removing the app ID, the push secret or the whole Xiaomi block each makes start fail.
        // After such a failure, sign-in and filter params change nothing: there is no token and no
        // user, ParaInt1 stays "0", and no token is pending.
        String[] missing = {"\"appID\":\"YOUR_APP_ID\",", "\"pushSecret\":\"YOUR_PUSH_SECRET\",",
                "\"xiaomi\":{\"appID\":\"YOUR_XIAOMI_APP_ID\",\"appKey\":\"YOUR_XIAOMI_APP_KEY\"},"};
        for (String m : missing) {
            assertFalse(m, f.start(PARAMS.replace(m, "")));
            f.sdk.userSignIn("u1");
            f.sdk.setFilterParams(1, 2, 3, "a", "b", "c");
            idle();
            assertEquals("", AppConfig.getToken());
            assertEquals("", AppConfig.userId);
            assertEquals("0", AppConfig.paraInt1);
            assertFalse(AppConfig.tokenPending);
        }
    }

    @Test
    public void signInWaitsForTheTokenThenRegistersAndEachChangeRegistersAgain() throws Exception {
        assertTrue(f.start(PARAMS));
        f.sdk.userSignIn("u1");
        idle(); // the Xiaomi regId arrives
        String[] post = nextPost();
        assertEquals(REGISTER_URL, post[0]);
        JSONObject reg = new JSONObject(post[1]);
        // The Sign is the MD5 of the app ID, the push secret and the post's own Timestamp, joined
        // without separators.
        assertEquals(HashUtils.md5("YOUR_APP_IDYOUR_PUSH_SECRET" + reg.getString("Timestamp")), reg.getString("Sign"));
        assertEquals("YOUR_APP_ID 1 u1 1 com.zalrerio " + AppConfig.getToken(), reg.getString("AppID") + " " + reg.getString("Firm")
                + " " + reg.getString("UID") + " " + reg.getString("OnLine") + " " + reg.getString("PackName") + " " + reg.getString("Token"));
        // The filter parameters are left out until setFilterParams is called.
        assertFalse(reg.has("ParaInt1") || reg.has("ParaString1"));

        f.sdk.userSignOff();
        reg = new JSONObject(nextPost()[1]);
        // Signing off posts again with the same UID and OnLine set to 0.
        assertEquals("u1 0", reg.getString("UID") + " " + reg.getString("OnLine"));

        // A 0 int or an empty string leaves that parameter out. Given 7,0,9 and "a","","c", only
        // ParaInt1, ParaInt3, ParaString1 and ParaString3 are sent.
        f.sdk.setFilterParams(7, 0, 9, "a", "", "c");
        reg = new JSONObject(nextPost()[1]);
        assertEquals("7 9 a c", reg.getString("ParaInt1") + " " + reg.getString("ParaInt3") + " " + reg.getString("ParaString1") + " " + reg.getString("ParaString3"));
        assertFalse(reg.has("ParaInt2") || reg.has("ParaString2"));

        // Empty and null user IDs are ignored: no post arrives within 500 ms and u1 remains the
        // user.
        f.sdk.userSignIn("");
        f.sdk.userSignIn(null);
        assertNull(PushServerStandIn.posts.poll(500, TimeUnit.MILLISECONDS));
        assertEquals("u1", AppConfig.userId);

        f.sdk.userSignIn("\u5f20\u4e09");
        assertEquals("\u5f20\u4e09", new JSONObject(nextPost()[1]).getString("UID"));
    }

    @Test
    public void vendorMessagesReachTheListenerOnTheMainThreadAndClicksAreReported() throws Exception {
        assertTrue(f.start(PARAMS));
        f.sdk.userSignIn("u1");
        idle();
        nextPost(); // the register
        // The three Xiaomi kinds reach the listener as pass with type 1, and as arrived and
        // clicked with type 2. The click is then reported.
        for (String kind : new String[] {"message", "arrived", "clicked"}) {
            MiPushClient.deliver(f.app, kind, new MiPushMessage("m-" + kind, "title", "desc", "body", enterByPush()));
        }
        idle();
        assertEquals(Arrays.asList("pass " + json("1", "m-message", "title", "desc", "body", true),
                "arrived " + json("2", "m-arrived", "title", "desc", "body", true),
                "clicked " + json("2", "m-clicked", "title", "desc", "body", true)), f.heard);
        String[] post = nextPost();
        assertEquals(REPORT_URL, post[0]);
        JSONObject click = new JSONObject(post[1]);
        // The report carries the user, firm 1, APPID, the EnterByPush value from the extras, and
        // the token.
        assertEquals("u1 1 YOUR_APP_ID 7 " + AppConfig.getToken(), click.getString("UID") + " " + click.getString("Firm") + " "
                + click.getString("APPID") + " " + click.getString("EnterByPush") + " " + click.getString("Token"));
    }

    @Test
    public void everyOtherVendorsMessagesReachTheListener() throws Exception {
        ShadowBuild.setBrand("HUAWEI");
        assertTrue(f.start(PARAMS));
        awaitToken();
        // The Huawei message is heard only after f.runStartedService and the idle.
        HmsMessageService.deliver(f.app, new RemoteMessage("h1", "hw-data"));
        f.runStartedService();
        idle();

        ShadowBuild.setBrand("Meizu");
        assertTrue(f.start(PARAMS));
        // Meizu pass messages carry no id and put their data in selfDefineContent, while arrived
        // and clicked put it in content. The click report carries firm 3.
        for (String kind : new String[] {"message", "arrived", "clicked"}) {
            com.meizu.push.PushManager.deliver(f.app, kind, new MzPushMessage("t", "mz-data", "{\"EnterByPush\":\"7\"}"));
        }
        idle();
        assertEquals("3 7", nextFirmAndEnterByPush());

        ShadowBuild.setBrand("vivo");
        assertTrue(f.start(VIVO_ON));
        for (String kind : new String[] {"message", "clicked"}) {
            PushClient.deliver(f.app, kind, new NotificationMessage("v1", "t", "vivo-data", enterByPush()));
        }
        idle();
        // The vivo click is reported with firm 5.
        assertEquals("5 7", nextFirmAndEnterByPush());

        ShadowBuild.setBrand("OPPO");
        assertTrue(f.start(PARAMS));
        // The OPPO message, like Huawei's, is heard only after f.runStartedService.
        com.oppo.push.PushManager.deliver(f.app, new DataMessage("o1", "t", "oppo-data"));
        f.runStartedService();
        idle();

        assertEquals(Arrays.asList("pass " + json("1", "h1", "", "", "hw-data", false),
                "pass " + json("1", "", "", "", "mz-data", false),
                "arrived " + json("2", "", "t", "mz-data", "", true),
                "clicked " + json("2", "", "t", "mz-data", "", true),
                "pass " + json("1", "", "", "", "vivo-data", false),
                "clicked " + json("2", "v1", "t", "vivo-data", "", true),
                "pass " + json("1", "o1", "t", "", "oppo-data", false)), f.heard);
    }

    private static String nextFirmAndEnterByPush() throws Exception {
        JSONObject click = new JSONObject(nextPost()[1]);
        return click.getString("Firm") + " " + click.getString("EnterByPush");
    }

    @Test
    public void outsideTheMainProcessTheSdkDoesNothing() throws Exception {
        ActivityManager am = (ActivityManager) f.app.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing the current pid under a ":remote" process name makes start fail, and sign-in
        // then does nothing.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.zalrerio:remote", Process.myPid(), null)));
        assertFalse(f.start(PARAMS));
        f.sdk.userSignIn("u1");
        idle();
        assertEquals("", AppConfig.getToken());
        assertEquals("", AppConfig.userId);
    }
}
