/*
 * Exercises the five push plug-ins through MainActivity's plugin manager and calls their receivers
 * and services the way the push SDKs do. Each plug-in keeps its event callback in static fields
 * such as sjCallbackContext, which its receiver also reads. setUp therefore clears all of them,
 * along with PushClient.waiting, so one test's listener never catches another test's events. call
 * hands back the whole Host.Results, so a test can read results that arrive later on the same
 * callback. assertJson compares two objects key by key regardless of order, and assertKeptEvent
 * checks that the newest result is a kept content/data event.
 */
package com.mitario.sjon.pushService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.heytap.msp.push.mode.DataMessage;
import com.huawei.hms.push.RemoteMessage;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.mitario.chat.Host;
import com.mitario.chat.MainActivity;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The push plug-ins as MainActivity's PluginManager gives them, and their receivers as the SDKs call them. */
@RunWith(RobolectricTestRunner.class)
public class PushPluginsTest {

    private MainActivity activity;
    private PluginManager plugins;

    @Before
    public void setUp() {
        activity = Host.launch(MainActivity.class);
        Host.settle(() -> Host.loadedUrl(activity) != null);
        plugins = Host.plugins(activity);
        HuaWeiPushService.sjCallbackContext = null;
        OppoPushService.sjCallbackContext = null;
        VivoPushService.sjCallbackContext = null;
        XMPushService.sjCallbackContext = null;
        MeiZuPushService.sjCallbackContext = null;
        MeiZuPushService.otherCallbackContext = null;
        // With waiting null, vivo actions answer within the call, which vivoActions relies on
        // first; with a list set, they queue their listeners there instead.
        PushClient.waiting = null;
    }

    /** Calls an action and gives back the callback it was handed. */
    private Host.Results call(String plugin, String action, String args) throws JSONException {
        Host.Results results = new Host.Results(activity);
        CordovaPlugin target = plugins.getPlugin(plugin);
        // The action name is the failure message, so a refused action is named in the report.
        assertTrue(action, target.execute(action, new JSONArray(args), results));
        return results;
    }

    /**
     * Values are compared through String.valueOf, so true or 0 in the expected text matches the
     * same value in the answer. The length check catches any key in the answer that the expected
     * object lacks.
     */
    private static void assertJson(String expected, String actual) throws JSONException {
        JSONObject want = new JSONObject(expected);
        JSONObject got = new JSONObject(actual);
        assertEquals(actual, want.length(), got.length());
        // The method reference turns the key iterator into an Iterable, so the keys can be walked
        // in a for-each loop.
        for (String key : (Iterable<String>) want::keys) {
            assertEquals(key, String.valueOf(want.get(key)), String.valueOf(got.get(key)));
        }
    }

    private static void assertKeptEvent(Host.Results results, String content, String data) throws JSONException {
        // Only the newest result is checked; earlier results on the same callback are ignored.
        PluginResult last = results.results.get(results.results.size() - 1);
        // Events must keep the callback open so that later events can reuse it.
        assertTrue(last.getKeepCallback());
        assertJson(new JSONObject().put("content", content).put("data", data).toString(), last.getMessage());
    }

    @Test
    public void huaweiActions() throws JSONException {
        assertJson("{status: true}", call("HuaWeiPushService", "isSupportPush", "[{}]").last());
        assertJson("{status: true}", call("HuaWeiPushService", "register", "[{}]").last());
        assertJson("{status: true}", call("HuaWeiPushService", "setAlias", "[{alias: 'a'}]").last());
        assertJson("{status: true}", call("HuaWeiPushService", "unsetAlias", "[{alias: 'a'}]").last());
        // The register ID is read twice and must match, so the token is stable across calls rather
        // than made fresh each time.
        String token = new JSONObject(call("HuaWeiPushService", "getRegisterID", "[{appId: '100'}]").last()).getString("registerID");
        assertEquals(token, new JSONObject(call("HuaWeiPushService", "getRegisterID", "[{appId: '100'}]").last()).getString("registerID"));
        assertJson("{status: true}", call("HuaWeiPushService", "unRegister", "[{}]").last());
        // An unknown action is not claimed: execute returns false instead of throwing.
        assertFalse(plugins.getPlugin("HuaWeiPushService").execute("nothing", new JSONArray("[{}]"), new Host.Results(activity)));
    }

    @Test
    public void heytapActions() throws JSONException {
        // The register callback stays open, and later answers from getPushState, setPushTime and
        // unRegister also land on it. That is why those results are read from register rather than
        // from each call's own callback.
        Host.Results register = call("OppoPushService", "register", "[{appKey: 'k', appSecret: 's'}]");
        String registerId = new JSONObject(call("OppoPushService", "getRegisterID", "[{}]").last()).getString("registerID");
        assertJson("{tag: '注册成功', msg: 'registerId:" + registerId + "'}", register.last());
        // The first result on register keeps its callback, which is what lets those later answers
        // reach it.
        assertTrue(register.results.get(0).getKeepCallback());
        assertJson("{status: true}", call("OppoPushService", "pausePush", "[{}]").last());
        call("OppoPushService", "getPushState", "[{}]");
        // After pausePush the state reads status=1, and after resumePush it reads status=0, with
        // code=0 both times.
        assertJson("{tag: 'Push状态错误', msg: 'code=0,status=1'}", register.last());
        call("OppoPushService", "resumePush", "[{}]");
        call("OppoPushService", "getPushState", "[{}]");
        assertJson("{tag: 'Push状态正常', msg: 'code=0,status=0'}", register.last());
        assertJson("{version: true}", call("OppoPushService", "setPushTime",
                "[{weekDays: [1, 2], startHour: 8, startMin: 0, endHour: 22, endMin: 30}]").last());
        // The echo holds the weekday list and zero-padded times: startHour 8 with startMin 0 gives
        // 08:00, and endHour 22 with endMin 30 gives 22:30.
        assertJson("{tag: 'SetPushTime', msg: 'code=0,result:[1, 2] 08:00-22:30'}", register.last());
        assertJson("{status: true}", call("OppoPushService", "unRegister", "[{}]").last());
        assertJson("{tag: '注销成功', msg: 'code=0'}", register.last());
        assertJson("{init: true}", call("OppoPushService", "init", "[{}]").last());
        assertJson("{isSupportPush: true}", call("OppoPushService", "isSupportPush", "[{}]").last());
    }

    @Test
    public void vivoActions() throws JSONException {
        // Each vivo answer carries a tag naming the action and a msg with result code 0 and the
        // value, including the msg's leading space.
        assertJson("{tag: 'setAlias', msg: ' setAlias= 0 alias = a'}", call("VivoPushService", "setAlias", "[{alias: 'a'}]").last());
        assertJson("{alias: 'a'}", call("VivoPushService", "getAlias", "[{}]").last());
        call("VivoPushService", "setTag", "[{tag: 't1'}]");
        call("VivoPushService", "setTag", "[{tag: 't2'}]");
        // Tags accumulate across setTag calls: after t1 and t2 are set and t1 is deleted, getTags
        // lists only t2.
        assertJson("{tag: 'delTag', msg: ' delTag= 0 tag = t1'}", call("VivoPushService", "delTag", "[{tag: 't1'}]").last());
        assertJson("{tags: '[t2]'}", call("VivoPushService", "getTags", "[{}]").last());
        // turnOnPush answers with an empty regID here, while register below must report one made
        // of word characters.
        assertJson("{tag: 'turnOnPush', msg: '打开成功 regID = '}", call("VivoPushService", "turnOnPush", "[{}]").last());
        assertNotNull(new JSONObject(call("VivoPushService", "getRegisterID", "[{}]").last()).getString("registerID"));
        String registered = new JSONObject(call("VivoPushService", "register",
                "[{appId: '1', appKey: 'k', appSecret: 's'}]").last()).getString("msg");
        assertTrue(registered, registered.matches("注册成功 regID = \\w+"));
        assertJson("{tag: 'unRegister', msg: '注销成功'}", call("VivoPushService", "unRegister",
                "[{appId: '1', appKey: 'k', appSecret: 's'}]").last());

        // From here on, each request's listener is queued instead of answered, so results only
        // arrive when the test fires onStateChanged. Index 0 is setAlias and index 1 is setTag,
        // matching call order.
        PushClient.waiting = new ArrayList<>();
        Host.Results alias = call("VivoPushService", "setAlias", "[{alias: 'b'}]");
        Host.Results tag = call("VivoPushService", "setTag", "[{tag: 't3'}]");
        PushClient.waiting.get(0).onStateChanged(0);
        PushClient.waiting.get(1).onStateChanged(0);
        // Each queued answer reaches the callback of the call that queued it, not the most recent
        // callback.
        assertJson("{tag: 'setAlias', msg: ' setAlias= 0 alias = b'}", alias.last());
        assertJson("{tag: 'setTag', msg: ' setTag= 0 tag = t3'}", tag.last());
    }

    @Test
    public void xiaomiActions() throws JSONException {
        assertJson("{status: true}", call("XMPushService", "setAlias", "[{alias: 'a'}]").last());
        // The alias list comes back as the list's string form, so after unsetAlias the key still
        // exists and holds [].
        assertJson("{allAlias: '[a]'}", call("XMPushService", "getAllAlias", "[{}]").last());
        call("XMPushService", "unsetAlias", "[{alias: 'a'}]");
        assertJson("{allAlias: '[]'}", call("XMPushService", "getAllAlias", "[{}]").last());
        call("XMPushService", "setTag", "[{tag: 't'}]");
        assertJson("{allTag: '[t]'}", call("XMPushService", "getAllTag", "[{}]").last());
        call("XMPushService", "setUserAccount", "[{account: 'u'}]");
        assertJson("{account: '[u]'}", call("XMPushService", "getUserAccount", "[{}]").last());
        Host.Results register = call("XMPushService", "register", "[{appId: '1', appKey: 'k'}]");
        // register sends nothing through its own callback; the registration result comes later
        // through the receiver.
        assertTrue(register.results.isEmpty());
        assertNotNull(new JSONObject(call("XMPushService", "getRegisterID", "[{}]").last()).getString("registerID"));
        assertJson("{status: true}", call("XMPushService", "setPushTime",
                "[{startHour: 8, endHour: 22, startMin: 0, endMin: 30}]").last());
        assertJson("{status: true}", call("XMPushService", "isSupportPush", "[{}]").last());
    }

    @Test
    public void meizuStatusesReachTheLastCallThatAwaitsThem() throws JSONException {
        Host.Results register = call("MeiZuPushService", "register", "[{appId: '1', appKey: 'k'}]");
        // Nothing is answered at once; this callback waits for the receiver's onRegisterStatus.
        assertTrue(register.results.isEmpty());
        String pushId = new JSONObject(call("MeiZuPushService", "getRegisterID", "[{}]").last()).getString("registerID");
        assertJson("{status: true}", call("MeiZuPushService", "clearNotification", "[{}]").last());
        assertJson("{status: true}", call("MeiZuPushService", "isSupportPush", "[{}]").last());
        MeiZuPushMessageReceiver receiver = new MeiZuPushMessageReceiver();
        RegisterStatus registered = new RegisterStatus("200", "", pushId);
        // The receiver is called as the SDK would call it. The status becomes a kept event on the
        // register callback, and its push ID is stored in MeiZuPushService.pushId.
        receiver.onRegisterStatus(RuntimeEnvironment.getApplication(), registered);
        assertKeptEvent(register, "onRegisterStatus", registered.toString());
        assertEquals(pushId, MeiZuPushService.pushId);
        Host.Results setAlias = call("MeiZuPushService", "setAlias", "[{alias: 'a', appId: '1', appKey: 'k'}]");
        SubAliasStatus alias = new SubAliasStatus("200", "", "a");
        receiver.onSubAliasStatus(RuntimeEnvironment.getApplication(), alias);
        // The alias status goes to setAlias, the most recent waiting call, and register still has
        // only one result, so each status reaches just the last call awaiting it.
        assertKeptEvent(setAlias, "onSubAliasStatus", alias.toString());
        assertEquals(1, register.results.size());
    }

    @Test
    public void argumentsReadWithGetStringAreRequired() {
        // Each listed action reads an argument with getString, so an empty options object makes it
        // throw JSONException instead of answering.
        String[][] calls = {{"HuaWeiPushService", "setAlias"}, {"HuaWeiPushService", "getRegisterID"},
                {"OppoPushService", "register"}, {"VivoPushService", "register"}, {"VivoPushService", "unRegister"},
                {"XMPushService", "register"}, {"XMPushService", "setUserAccount"}, {"MeiZuPushService", "register"},
                {"MeiZuPushService", "setTag"}};
        for (String[] c : calls) {
            assertThrows(c[0] + "." + c[1], JSONException.class,
                    () -> plugins.getPlugin(c[0]).execute(c[1], new JSONArray("[{}]"), new Host.Results(activity)));
        }
        // OppoPushService.register needs appSecret as well as appKey; appKey alone still throws.
        assertThrows(JSONException.class,
                () -> plugins.getPlugin("OppoPushService").execute("register", new JSONArray("[{appKey: 'k'}]"), new Host.Results(activity)));
    }

    @Test
    public void huaweiServiceForwardsToTheListenerOrDrops() throws JSONException {
        // This first message arrives before any listener exists and is dropped, so the listener
        // registered next holds only its own answer.
        RemoteMessage message = new RemoteMessage("m1", "hms", "{\"k\":1}");
        HuaWeiMessageService service = Robolectric.buildService(HuaWeiMessageService.class).create().get();
        service.onMessageReceived(message);
        Host.Results listener = call("HuaWeiPushService", "notificationClickListener", "[{}]");
        assertEquals(1, listener.results.size());
        // With a listener set, the message arrives as a kept onReceivePassThroughMessage event
        // whose data is the message's toString.
        service.onMessageReceived(message);
        assertKeptEvent(listener, "onReceivePassThroughMessage", message.toString());
    }

    @Test
    public void heytapServicesForwardToTheListenerOrDrop() throws JSONException {
        DataMessage message = new DataMessage("m1", "title", "body");
        OppoAppPushMessageService app = Robolectric.buildService(OppoAppPushMessageService.class).create().get();
        OppoPushMessageService compatible = Robolectric.buildService(OppoPushMessageService.class).create().get();
        // Both services feed the one listener: the event name is the message content (body, then
        // other), and the data is the message's toString.
        app.processMessage(app, message);
        Host.Results listener = call("OppoPushService", "notificationClickListener", "[{}]");
        assertEquals(1, listener.results.size());
        app.processMessage(app, message);
        assertKeptEvent(listener, "body", message.toString());
        compatible.processMessage(compatible, new DataMessage("m2", "t", "other"));
        assertKeptEvent(listener, "other", "DataMessage{messageID=m2, title=t, content=other}");
    }

    @Test
    public void vivoReceiverForwardsToTheListenerOrDrops() throws JSONException {
        VivoPushMessageReceiverImpl receiver = new VivoPushMessageReceiverImpl();
        UnvarnishedMessage message = new UnvarnishedMessage(1, "hello");
        // The pass-through message sent before any listener is dropped. Afterwards, messages
        // arrive named by their text, and clicks arrive as onNotificationMessageClicked.
        receiver.onTransmissionMessage(RuntimeEnvironment.getApplication(), message);
        Host.Results listener = call("VivoPushService", "notificationClickListener", "[{}]");
        assertEquals(1, listener.results.size());
        receiver.onTransmissionMessage(RuntimeEnvironment.getApplication(), message);
        assertKeptEvent(listener, "hello", message.toString());
        UPSNotificationMessage click = new UPSNotificationMessage(2, "t", "c");
        receiver.onNotificationMessageClicked(RuntimeEnvironment.getApplication(), click);
        assertKeptEvent(listener, "onNotificationMessageClicked", click.toString());
    }

    @Test
    public void xiaomiReceiverKeepsEventsForTheNextListener() throws JSONException {
        XMPushMessageReceiver receiver = new XMPushMessageReceiver();
        MiPushCommandMessage registered = new MiPushCommandMessage("register", 0, "", List.of("regid"));
        MiPushMessage arrived = new MiPushMessage("m1", "t", "d", "c");
        // Unlike the other receivers, this one holds these events until a listener registers. It
        // then sends them first, in arrival order, before the listener's own status answer, which
        // gives three results.
        receiver.onReceiveRegisterResult(RuntimeEnvironment.getApplication(), registered);
        receiver.onNotificationMessageArrived(RuntimeEnvironment.getApplication(), arrived);

        Host.Results listener = call("XMPushService", "notificationClickListener", "[{}]");
        assertEquals(3, listener.results.size());
        assertTrue(listener.results.get(0).getKeepCallback());
        assertJson(new JSONObject().put("content", "onReceiveRegisterResult").put("data", registered.toString()).toString(),
                listener.results.get(0).getMessage());
        assertJson(new JSONObject().put("content", "onNotificationMessageArrived").put("data", arrived.toString()).toString(),
                listener.results.get(1).getMessage());
        assertJson("{status: true}", listener.last());

        receiver.onRequirePermissions(RuntimeEnvironment.getApplication(), new String[]{"p"});
        // Once a listener is set, new events go straight to it, and the permissions array is sent
        // in its list form [p].
        assertKeptEvent(listener, "onRequirePermissions", "[p]");
        // The held events are handed out only once: a second listener receives only its own
        // answer.
        assertEquals(1, call("XMPushService", "notificationClickListener", "[{}]").results.size());
    }

    @Test
    public void meizuReceiverForwardsNotificationsToTheListenerOrDrops() throws JSONException {
        MeiZuPushMessageReceiver receiver = new MeiZuPushMessageReceiver();
        MzPushMessage message = new MzPushMessage("t", "c", "{}");
        // The notification that arrived before the listener is dropped; the click that comes after
        // it is forwarded.
        receiver.onNotificationArrived(RuntimeEnvironment.getApplication(), message);
        Host.Results listener = call("MeiZuPushService", "notificationClickListener", "[{}]");
        assertEquals(1, listener.results.size());
        receiver.onNotificationClicked(RuntimeEnvironment.getApplication(), message);
        assertKeptEvent(listener, "onNotificationClicked", message.toString());
    }
}
