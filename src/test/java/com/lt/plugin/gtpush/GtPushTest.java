/*
 * Robolectric tests of the GtPush plug-in against PushManager and GTIntentService. Calls are gated
 * until initApplication, debug mode routes PushManager's log lines to PUSH_LOG, and the alias,
 * tag, silent-time, badge and client-id calls report PushManager's results. Delivered events reach
 * PushIntentService, which feeds the listener and turns JSON pass-through payloads into sound, a
 * notification and a delayed page open. Each call goes through call, which invokes the method by
 * reflection and formats the first callback as "code data keepCallback".
 */
package com.lt.plugin.gtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.lt.audioplayer.AudioPlayerService;

import common.PluginCallback;
import common.PluginUtils;
import common.ServiceCallback;

import example.HostExample;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GtPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
    /**
     * Records every callback as "code data keep", e.g. "0 true false" for a one-shot boolean true.
     */
    private final PluginCallback cb = (code, data, keep) -> results.add(code + " " + data + " " + keep);
    private ServiceCallback svc;
    private GtPush push;
    private ServiceController<PushIntentService> pushService;

    @Before
    public void setUp() {
        HostExample.registerLaunchActivity(app);
        svc = Robolectric.buildActivity(ServiceCallback.class).create().get();
        push = new GtPush();
        // The client id is static and would otherwise carry over from an earlier test's delivery.
        PushIntentService.clientId = null;
    }

    @After
    public void tearDown() {
        // The debug flag and the PushManager singleton's logger outlive one test, so both are
        // reset.
        PluginUtils.setDebug(false);
        PushManager.getInstance().setDebugLogger(app, null);
    }

    /** Calls a plug-in method by name, as the host's bridge does; returns the first callback. */
    private Object call(String method, String params) throws Exception {
        results.clear();
        GtPush.class.getMethod(method, JSONObject.class, ServiceCallback.class, PluginCallback.class).invoke(push, new JSONObject(params), svc, cb);
        // Idling 11 s of looper time lets delayed work posted by the call run before the results
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return results.isEmpty() ? null : results.get(0);
    }

    /** The push server's stand-in: delivers one event to the app's GTIntentService. */
    private void deliver(String event, String payload) {
        Intent intent = new Intent(app, PushIntentService.class).putExtra(GTIntentService.EVENT, event)
                .putExtra(GTIntentService.MESSAGE_ID, "m1").putExtra(GTIntentService.PAYLOAD, payload).putExtra(GTIntentService.CLIENT_ID, payload);
        // One service controller is reused, so later events reach the same PushIntentService
        // instance through a new start command.
        if (pushService == null)
            pushService = Robolectric.buildService(PushIntentService.class, intent).create();
        pushService.withIntent(intent).startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void initApplicationGatesCallsAndLogsOnlyInDebug() throws Exception {
        // Before initApplication, none of these methods calls back, whatever the params.
        for (String method : new String[]{"getClientid", "isPushTurnedOn", "bindAlias", "unBindAlias", "setTag", "setSilentTime", "setBadge"})
            assertNull(method, call(method, "{\"alias\":\"a\",\"tags\":[\"t\"],\"badge\":1}"));
        push.initApplication(app);
        call("isPushTurnedOn", "{}");
        // With debug off, nothing is logged under PUSH_LOG.
        assertTrue(ShadowLog.getLogsForTag("PUSH_LOG").isEmpty());
        PluginUtils.setDebug(true);
        push.initApplication(app);
        assertEquals("0 true false", call("isPushTurnedOn", "{}"));
        // Once debug is on, the isPushTurnedOn line is the second PUSH_LOG entry.
        assertEquals("[PushManager] isPushTurnedOn true", ShadowLog.getLogsForTag("PUSH_LOG").get(1).msg);
    }

    @Test
    public void turnOffAndOnPush() throws Exception {
        push.initApplication(app);
        // turnOffPush gives no callback.
        assertNull(call("turnOffPush", "{}"));
        assertEquals("0 false false", call("isPushTurnedOn", "{}"));
        // GTIntentService drops this message because push is off, so no notification appears
        // later.
        deliver(GTIntentService.EVENT_MESSAGE, "{\"notify\":true}");
        call("turnOnPush", "{}");
        assertEquals("0 true false", call("isPushTurnedOn", "{}"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void getClientidReportsDeliveredIdElseSdkId() throws Exception {
        push.initApplication(app);
        // initApplication asks to start PushIntentService with PushManager's client id;
        // Robolectric only records that start, so the service does not run it here.
        Intent delivery = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), delivery.getComponent().getClassName());
        assertEquals("0 " + PushManager.getInstance().getClientid(app) + " false", call("getClientid", "{}"));
        // Delivering a client id event makes getClientid return that id instead of PushManager's
        // own.
        deliver(GTIntentService.EVENT_CLIENT_ID, "cid-42");
        assertEquals("0 cid-42 false", call("getClientid", "{}"));
    }

    @Test
    public void aliasTagSilentTimeAndBadge() throws Exception {
        push.initApplication(app);
        // PushManager refuses an empty alias.
        assertEquals("0 false false", call("bindAlias", "{\"alias\":\"\"}"));
        assertEquals("0 true false", call("bindAlias", "{\"alias\":\"alice\"}"));
        assertEquals("0 true false", call("unBindAlias", "{\"alias\":\"alice\",\"isSelf\":false}"));

        assertEquals("0 true false", call("setTag", "{\"tags\":[\"news\",\"sport\"]}"));
        // Missing tags, an empty name or a blank name all report false.
        assertEquals("0 false false", call("setTag", "{}"));
        assertEquals("0 false false", call("setTag", "{\"tags\":[\"news\",\"\"]}"));
        assertEquals("0 false false", call("setTag", "{\"tags\":[\"news\",\" \"]}"));

        // Hour 22 lasting 8 hours lies within PushManager's 0 to 23 bounds.
        assertEquals("0 true false", call("setSilentTime", "{\"beginHour\":22,\"duration\":8}"));

        PluginUtils.setDebug(true);
        // Re-runs initApplication with debug on so the badge calls' log lines can be read.
        push.initApplication(app);
        assertEquals("0 true false", call("setBadge", "{\"badge\":-3}"));
        ShadowBuild.setManufacturer("oppo");
        call("setBadge", "{\"badge\":5}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PUSH_LOG");
        // The last two PUSH_LOG lines must be setHwBadgeNum with 0 and setOPPOBadgeNum with 5,
        // after the manufacturer is switched to oppo.
        assertEquals("[PushManager] setHwBadgeNum 0", logs.get(logs.size() - 2).msg);
        assertEquals("[PushManager] setOPPOBadgeNum 5", logs.get(logs.size() - 1).msg);
        // A non-numeric badge gives no callback.
        assertNull(call("setBadge", "{\"badge\":\"many\"}"));
    }

    @Test
    public void listenerGetsMessagesAndArrivals() throws Exception {
        push.initApplication(app);
        call("setListener", "{}");
        deliver(GTIntentService.EVENT_MESSAGE, "plain text");
        deliver(GTIntentService.EVENT_ARRIVED, "hello");
        // Each event reaches the listener as JSON with messageId and payload, with keepCallback
        // true; a plain-text payload creates no notification.
        assertEquals("0 {\"messageId\":\"m1\",\"payload\":\"plain text\"} true", results.get(0));
        assertEquals("0 {\"messageId\":\"m1\",\"payload\":\"hello\"} true", results.get(1));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void passThroughPayloadPlaysNotifiesAndOpens() throws Exception {
        push.initApplication(app);
        // Clears the PushIntentService start recorded by initApplication, so the next started
        // service is the audio one.
        shadowOf(app).clearStartedServices();
        deliver(GTIntentService.EVENT_MESSAGE, "{\"sound\":\"/a.mp3\",\"message\":\"m\",\"notify\":true,\"title\":\"Shop\",\"content\":\"C\",\"url\":\"shop://1\"}");
        Intent audio = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), audio.getComponent().getClassName());
        // sound becomes k_MediaPath, message becomes k_Message, and click-to-remove is set.
        assertEquals("/a.mp3 m true", audio.getStringExtra("k_MediaPath") + " " + audio.getStringExtra("k_Message") + " " + audio.getBooleanExtra("k_ClickToRemoveNotification", false));
        Notification ntf = notifications().get(0);
        assertEquals("Shop C", ntf.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + ntf.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The notification's tap intent carries the payload's url as its data.
        assertEquals(Uri.parse("shop://1"), shadowOf(ntf.contentIntent).getSavedIntent().getData());

        deliver(GTIntentService.EVENT_MESSAGE, "{\"notify\":true,\"content\":\"D\"}");
        assertEquals(2, notifications().size());
        // Without a title, the notification is titled GtPush.
        assertEquals("GtPush", notifications().get(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        deliver(GTIntentService.EVENT_MESSAGE, "{\"notify\":false,\"url\":\"shop://2\"}");
        deliver(GTIntentService.EVENT_MESSAGE, "{\"url\":\"shop://3\"}");
        // No activity has started 999 ms after these two deliveries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Uri.parse("shop://3"), shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, notifications().size());
    }

    @Test
    public void clickedNotificationOpensApp() {
        // Even without initApplication, a click opens the app's launch activity.
        deliver(GTIntentService.EVENT_CLICKED, "hello");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceCallback.class.getName(), opened.getComponent().getClassName());
    }
}
