/*
 * Checks, under Robolectric, the rules the higher push tests depend on: which init parameter
 * strings init accepts, how init reacts when the manifest lacks services or receivers, how
 * PushMessage writes its key-values and EnterByPush as JSON, that UIThreadRouter delivers on the
 * main thread, and that queued listener messages are dropped once the listener is cleared. Most
 * tests build their SDK through PushFixture.start, which resets the singleton and the static
 * config before init.
 */
package cn.jj.push.aggpushsdk;

import static cn.jj.push.PushFixture.PARAMS;
import static cn.jj.push.PushFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import cn.jj.push.PushFixture;
import cn.jj.push.aggpushsdk.b.UIThreadRouter;
import cn.jj.push.aggpushsdk.core.AppConfig;
import cn.jj.push.aggpushsdk.core.PushListenerManager;
import cn.jj.push.aggpushsdk.core.PushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The rules the push jobs rest on: init params, manifest check, message JSON, main-thread delivery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRulesTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own fixture with an
     * empty heard list.
     */
    private final PushFixture f = new PushFixture();

    @After
    public void tearDown() throws Exception {
        // The SDK singleton, the listener and AppConfig are static and shared by all tests in the
        // JVM, so they are reset after each test as well as in start.
        PushFixture.reset();
    }

    @Test
    public void initNeedsBothFieldsOfEachVendorObjectGivenAndValidJson() throws Exception {
        // Each of the six vendor fields is blanked in turn; start returns init's result, so init
        // must refuse the params whenever any one field of a given vendor object is empty.
        for (String blank : new String[] {"YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", "YOUR_MEIZU_APP_ID",
                "YOUR_MEIZU_APP_KEY", "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET"}) {
            assertFalse(blank, f.start(PARAMS.replace(blank, "")));
        }
        // Both an empty string and truncated JSON make init return false rather than throw.
        assertFalse(f.start(""));
        assertFalse(f.start("{appID"));
        // meizu and oppo may be left out, or be something other than an object
        assertTrue(f.start(PARAMS.replaceFirst("\"meizu\":\\{[^}]*\\}", "\"meizu\":1").replaceFirst("\"oppo\":\\{[^}]*\\},", "")));
    }

    @Test
    public void initSwitchesOffVendorsTheManifestLacksAndNeedsTheXiaomiReceiver() throws Exception {
        // This is the package info Robolectric answers manifest queries from, so changing its
        // arrays changes what init finds.
        PackageInfo info = shadowOf(f.app.getPackageManager()).getInternalMutablePackageInfo(f.app.getPackageName());
        // With no services declared and the brand set below, init still succeeds and records firm
        // code "1".
        info.services = new ServiceInfo[0];
        ShadowBuild.setBrand("HUAWEI");
        assertTrue(f.start(PARAMS));
        assertEquals("1", AppConfig.firmCode);

        // The receiver listed first is removed; the next line checks that it was the one ahead of
        // MeiZuPushReceiver, and without it init fails.
        List<ActivityInfo> receivers = new ArrayList<ActivityInfo>(Arrays.asList(info.receivers));
        receivers.remove(0);
        info.receivers = receivers.toArray(new ActivityInfo[0]);
        assertEquals("cn.jj.push.aggpushsdk.channels.meizu.MeiZuPushReceiver", info.receivers[0].name);
        assertFalse(f.start(PARAMS));
    }

    @Test
    public void pushMessageJsonKeepsTheKeyValuesAndTheirEnterByPush() throws Exception {
        PushMessage m = new PushMessage();
        m.setTitle(null);
        // fromMap takes EnterByPush out of the map; toString writes unset fields as empty strings
        // and the whole map as an escaped JSON string under selfDefineKV, and the title does not
        // appear in it.
        m.fromMap(Collections.singletonMap("EnterByPush", "9"));
        assertEquals("9", m.getEnterByPush());
        assertEquals("{\"type\":\"0\",\"id\":\"\",\"content\":\"\",\"selfDefineContent\":\"\",\"selfDefineKV\":\"{\\\"EnterByPush\\\":\\\"9\\\"}\"}", m.toString());
        // Text that is not JSON is kept as it is in selfDefineKV while EnterByPush keeps 9; the
        // valid JSON below replaces it with 3.
        m.parseSelfDefineKv("not json");
        assertEquals("9", m.getEnterByPush());
        assertTrue(m.toString().endsWith("\"selfDefineKV\":\"not json\"}"));
        m.parseSelfDefineKv("{\"EnterByPush\":\"3\"}");
        assertEquals("3", m.getEnterByPush());
    }

    @Test
    public void routerDeliversEachSendOnceOnTheMainThread() throws Exception {
        UIThreadRouter.init(f.app);
        final List<String> got = new ArrayList<String>();
        final UIThreadRouter.ResultCallback cb = new UIThreadRouter.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                got.add(code + " " + msg + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // Both sends come from a worker thread, so the looper check in the callback shows the
        // router moved them onto the main looper.
        Thread worker = new Thread() {
            @Override
            public void run() {
                UIThreadRouter.send(1, "a", cb);
                UIThreadRouter.send(2, null, cb);
            }
        };
        worker.start();
        // join makes sure both sends are queued before the looper runs; after two idles the list
        // still holds exactly two entries, in send order, and a null message arrives as null.
        worker.join();
        idle();
        idle();
        assertEquals(Arrays.asList("1 a true", "2 null true"), got);
    }

    @Test
    public void messagesWaitingWhenTheListenerIsClearedAreDropped() throws Exception {
        assertTrue(f.start(PARAMS));
        PushMessage m = new PushMessage();
        // The three deliveries are posted, not run at once, so none is heard yet; clearing the
        // listener before idle and hearing nothing shows each delivery looks up the listener when
        // it runs.
        PushListenerManager.sendThroughMessage(m);
        PushListenerManager.sendNotifyArrive(m);
        PushListenerManager.sendNotifyClick(m);
        f.sdk.setIJJPushListener(null);
        idle();
        assertTrue(f.heard.isEmpty());
    }
}
