/*
 * Checks that the app's Push, started by MainApplication, holds push messages delivered while no
 * JS bridge exists and emits them once a PushBridge is initialised. Messages enter through
 * MiPushClient.deliver, and each emitted event is reduced to its name plus the selfDefineContent
 * of its JSON payload. The expected list shows held messages grouped by kind, pass-through before
 * arrived, each kind in delivery order, followed by live ones.
 */
package com.zalrerio.push;

import static cn.jj.push.PushFixture.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import cn.jj.push.PushFixture;
import cn.jj.push.aggpushsdk.core.AppConfig;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zalrerio.AppStartTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Push (started by MainApplication) keeps what arrives before the JS bridge and replays it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final List<String> emitted = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // no register of an earlier test's pending sign-in may go out when the regId arrives
        AppConfig.tokenPending = false;
        // With no bridge, Push must hold what is delivered instead of emitting it.
        PushFixture.setStatic(Push.class, "rnBridgeInstance", null);
    }

    @After
    public void tearDown() throws Exception {
        PushFixture.reset();
    }

    /**
     * The content is put in two of the message's fields; the test reads it back from
     * selfDefineContent.
     */
    private static void deliver(Application app, String kind, String content) {
        MiPushClient.deliver(app, kind, new MiPushMessage(content, "", "", content, null));
    }

    @Test
    public void messagesBeforeTheBridgeAreReplayedInOrderWithinEachKind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliver(app, "message", "p1");
        deliver(app, "arrived", "a1");
        deliver(app, "message", "p2");
        deliver(app, "arrived", "a2");
        idle();
        // Initialising the bridge replays the held messages, in the order the expected list shows,
        // to the recording React context.
        new PushBridge(AppStartTest.reactContext(Robolectric.buildActivity(Activity.class).setup().get(), emitted)).init();
        deliver(app, "message", "p3");
        idle();
        List<String> contents = new ArrayList<String>();
        // Each event is "name json", split at its first space.
        for (String event : emitted) {
            contents.add(event.substring(0, event.indexOf(' ') + 1) + new JSONObject(event.substring(event.indexOf(' ') + 1)).getString("selfDefineContent"));
        }
        assertEquals(Arrays.asList("onNotificationMessage p1", "onNotificationMessage p2", "onNotificationMessage a1",
                "onNotificationMessage a2", "onNotificationMessage p3"), contents);
    }
}
