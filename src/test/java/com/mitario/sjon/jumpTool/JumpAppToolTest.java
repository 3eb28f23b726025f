/*
 * Runs the JumpAppTool Cordova plugin through the plugin manager of a launched MainActivity and
 * checks the JSON each action sends back. setUp launches the activity and waits until it has
 * loaded a URL. Only then does it look the plugin up, so each test talks to the instance the page
 * uses. call runs one action, requires that the action is claimed and answers exactly once, and
 * parses that answer. Login state lives in the static AlibcLogin and TopAuth holders, so signOut
 * clears both after each test to keep one test's user out of the next.
 */
package com.mitario.sjon.jumpTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.baichuan.nb_trade.AlibcTrade;
import com.mitario.chat.Host;
import com.mitario.chat.MainActivity;
import com.randy.alibcextend.auth.TopAuth;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** JumpAppTool as MainActivity's PluginManager gives it. */
@RunWith(RobolectricTestRunner.class)
public class JumpAppToolTest {

    private MainActivity activity;
    private CordovaPlugin tool;

    @Before
    public void setUp() {
        activity = Host.launch(MainActivity.class);
        // Blocks until the activity reports a loaded URL, so the plugin lookup below runs against
        // a started page.
        Host.settle(() -> Host.loadedUrl(activity) != null);
        tool = Host.plugins(activity).getPlugin("JumpAppTool");
    }

    @After
    public void signOut() {
        // Without this reset, a user set by one test would still be signed in for the next, and
        // the refused cases in taobaoLoginAndUserInfo and taobaoTopAuth would turn into successes.
        AlibcLogin.getInstance().setUserInfo(null);
        TopAuth.setAccessToken(null);
    }

    /**
     * Fails if execute does not claim the action, and fails if there is a second answer or none.
     * Returns the last message parsed as an object, so it only suits actions that answer with a
     * JSON object.
     */
    private JSONObject call(String action, String args) throws JSONException {
        Host.Results results = new Host.Results(activity);
        assertTrue(tool.execute(action, new JSONArray(args), results));
        assertEquals(1, results.results.size());
        return new JSONObject(results.last());
    }

    @Test
    public void pinduoduoActionsAnswer() throws JSONException {
        // The args use unquoted keys and single quotes, which org.json's lenient parser accepts.
        // Comparing whole strings also fixes the exact keys, so any extra field would fail.
        assertEquals("{\"status\":true}", call("openPDDWithURL", "[{url: 'https://p.example/1'}]").toString());
        assertEquals("{\"status\":true}", call("openPDDWithURL_backURL", "[{url: 'https://p.example/1', backURL: 'app://'}]").toString());
        assertEquals("{\"status\":true}", call("init", "[{}]").toString());
    }

    @Test
    public void taobaoInitAnswers() throws JSONException {
        assertEquals("{\"status\":true}", call("taobaoInit", "[{}]").toString());
    }

    @Test
    public void taobaoLoginAndUserInfo() throws JSONException {
        // With nobody signed in, both actions refuse with status false, AlibcLogin's NO_LOGIN_CODE
        // and a msg.
        for (String action : new String[]{"taobaoLogin", "taobaoGetUserInfo"}) {
            JSONObject refused = call(action, "[{}]");
            assertEquals(false, refused.get("status"));
            assertEquals(AlibcLogin.NO_LOGIN_CODE, refused.get("code"));
            assertTrue(refused.has("msg"));
        }
        // Once user info is on the singleton, the four fields come back in the answer under the
        // same keys.
        AlibcLogin.getInstance().setUserInfo(Map.of("nick", "n", "userId", "u1", "topAuthCode", "c", "topAccessToken", "t"));
        for (String action : new String[]{"taobaoLogin", "taobaoGetUserInfo"}) {
            JSONObject user = call(action, "[{}]");
            assertEquals(true, user.get("status"));
            assertEquals("n", user.get("nick"));
            assertEquals("u1", user.get("userId"));
            assertEquals("c", user.get("topAuthCode"));
            assertEquals("t", user.get("topAccessToken"));
        }
    }

    @Test
    public void taobaoTopAuth() throws JSONException {
        JSONObject refused = call("taobaoTopAuth", "[{appKey: 'k', appName: 'a'}]");
        assertEquals(false, refused.get("status"));
        // The refusal code comes back as the string 10003, so it is compared with a String, not a
        // number.
        assertEquals("10003", refused.get("code"));
        TopAuth.setAccessToken("token");
        // Once TopAuth holds a token, the answer carries it as accessToken; the string comparison
        // also pins status before accessToken.
        assertEquals("{\"status\":true,\"accessToken\":\"token\"}", call("taobaoTopAuth", "[{appKey: 'k', appName: 'a'}]").toString());
    }

    @Test
    public void taobaoOpenUrlHandsItsParamsToTheSdk() throws JSONException {
        assertEquals("{\"status\":true,\"code\":0}", call("taobaoOpenUrl",
                "[{url: 'https://t.example/i', pid: 'mm_1', clientType: 'taobao'}]").toString());
        // AlibcTrade keeps the last arguments it received in static fields, which is how the test
        // reads what the plugin handed over.
        AlibcShowParams show = AlibcTrade.lastShowParams;
        assertEquals(OpenType.Auto, show.getOpenType());
        assertEquals("taobao", show.getClientType());
        assertEquals("ddpg://", show.getBackUrl());
        assertEquals("https://t.example/i", show.getDegradeUrl());
        assertEquals(AlibcDegradeType.H5, show.getDegradeType());
        assertEquals("https://t.example/i", AlibcTrade.lastUrl);
        assertEquals("mm_1", AlibcTrade.lastTaokeParams.pid);
        // subPid was not passed, so it stays null rather than becoming an empty string.
        assertNull(AlibcTrade.lastTaokeParams.subPid);

        call("taobaoOpenUrl", "[{url: 'https://t.example/i', pid: 'mm_1', subPid: 's', unionId: 'u'}]");
        assertEquals("s", AlibcTrade.lastTaokeParams.subPid);
        assertEquals("u", AlibcTrade.lastTaokeParams.unionId);
        // With no clientType given, the client type falls back to web.
        assertEquals("web", AlibcTrade.lastShowParams.getClientType());

        // pid is required: leaving it out makes execute throw JSONException instead of answering
        // with a failure.
        assertThrows(JSONException.class,
                () -> tool.execute("taobaoOpenUrl", new JSONArray("[{url: 'https://t.example/i'}]"), new Host.Results(activity)));
    }

    @Test
    public void taobaoLogoutAnswersTheUser() throws JSONException {
        // Logout answers with the user who was signed in, with the nick under userNick rather than
        // nick, and leaves nobody logged in.
        AlibcLogin.getInstance().setUserInfo(Map.of("nick", "n", "userId", "u1"));
        JSONObject out = call("taobaoLogout", "[{}]");
        assertEquals(true, out.get("status"));
        assertEquals("u1", out.get("userId"));
        assertEquals("n", out.get("userNick"));
        assertEquals(false, AlibcLogin.getInstance().isLogin());
    }

    @Test
    public void jdOpenUrlOpensTheLink() throws JSONException {
        assertEquals("{\"status\":true}", call("jdOpenUrl", "[{url: 'https://jd.example/item/1'}]").toString());
        // The link goes out as an ACTION_VIEW intent started from the activity, which Robolectric
        // records instead of launching.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://jd.example/item/1", intent.getDataString());
    }
}
