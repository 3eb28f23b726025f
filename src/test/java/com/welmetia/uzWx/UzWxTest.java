/*
 * Drives the UzWx module through Host.call, which records every answer in answers. The test plays
 * WeChat's part by installing a package with the signature the SDK checks and by registering
 * WeChatProvider to receive what the SDK sends through a content provider. Requests sent by intent
 * are read back from the page's started intents. WeChat's replies go through a real
 * WXEntryActivity, and the main looper is then idled so the reply reaches the stored callback.
 * WeChatProvider.queries, UzWx.miniToApp and the share receiver are static, so setUp and
 * forgetReceiver reset them. Tests that need WeChat must call installWeChat first; without it
 * every share and login answers code 3.
 */
package com.welmetia.uzWx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mitario.chat.Host;
import com.mitario.chat.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/** UzWx as the uni-app runtime calls it, and WXEntryActivity as WeChat calls it. */
@RunWith(RobolectricTestRunner.class)
public class UzWxTest {

    /** WeChat's side of the requests the SDK hands over through WeChat's content provider. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider instance received; setUp empties it
         * between tests.
         */
        static final List<String> queries = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Token requests are left out, so the list holds only the requests a test makes. Args
            // are joined with commas, so launchWXMiniprogram with an empty last arg records as
            // wxApp,gh_2,pages/b,2, with a trailing comma.
            if (!"genTokenForOpenSdk".equals(uri.getLastPathSegment())) {
                queries.add(uri.getLastPathSegment() + " " + String.join(",", args));
            }
            // No cursor is returned; the provider only records the request.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private UzWx wx;
    private Activity page;
    private final Host.Answers answers = new Host.Answers();

    @Before
    public void setUp() throws Exception {
        wx = (UzWx) Host.module("UzWx");
        // The module's context is the page activity, which is where the intents the module starts
        // are recorded.
        page = (Activity) wx.mUniSDKInstance.getContext();
        WeChatProvider.queries.clear();
        // miniToApp is a static field of UzWx, so it is cleared here so that no test starts with
        // what an earlier test left in it.
        UzWx.miniToApp = null;
    }

    @After
    public void forgetReceiver() throws ReflectiveOperationException {
        // the receiver is kept in a static field, but each test has a new application to register on
        Field receiver = UzWx.class.getDeclaredField("mShareReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
    }

    /** Installs WeChat with the signature the SDK checks. */
    private void installWeChat() throws ReflectiveOperationException {
        // The expected signature is read from the SDK's own constant by reflection, so the
        // installed package passes the check whatever that value is.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(page.getPackageManager()).installPackage(info);
        // Registers WeChatProvider under the authority the SDK queries, so requests sent through
        // the content provider land in queries.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    private JSONObject answer() {
        // Parses only the newest answer; answers keeps them all, so earlier ones stay readable by
        // index.
        return JSON.parseObject(answers.last());
    }

    private void call(String method, String options) throws ReflectiveOperationException {
        Host.call(wx, method, options, answers);
    }

    /** The request the SDK last handed to WeChat's entry activity. */
    private Bundle sentToWeChat() {
        // Each read consumes one started intent, so each intent-sending call must be paired with
        // one sentToWeChat, in order.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", intent.getComponent().getClassName());
        return intent.getExtras();
    }

    private WXEntryActivity entryActivity() {
        return Robolectric.buildActivity(WXEntryActivity.class).create().get();
    }

    /** WeChat answers through WXEntryActivity; WxReceiver hands the answer to the callback. */
    private void weChatAnswers(BaseResp resp) {
        entryActivity().onResp(resp);
        // Idling the main looper lets the queued delivery run, so answers holds the reply by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File writePng(String name) throws IOException {
        File file = new File(page.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 PNG at full quality is enough for the image shares and for the copies the
            // system shares make.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void storedKeysChooseTheKeyWXEntryActivityUses() throws ReflectiveOperationException {
        installWeChat();
        // Even with the absent package listed first, the entry activity ends up with wxFirst, the
        // key listed for com.tencent.mm.
        call("initAppKeys", "{appkeys: [{name: 'com.absent.app', appkey: 'wxAbsent'}, {name: 'com.tencent.mm', appkey: 'wxFirst'}]}");
        assertEquals("wxFirst", entryActivityAppId());
        // initAppKey leaves an already stored key in place, while the initAppKeys call after it
        // replaces the stored list.
        call("initAppKey", "{appkeys: [{name: 'com.tencent.mm', appkey: 'wxAdded'}]}");
        assertEquals("wxFirst", entryActivityAppId());
        call("initAppKeys", "{appkeys: [{name: 'com.tencent.mm', appkey: 'wxReplaced'}]}");
        assertEquals("wxReplaced", entryActivityAppId());
    }

    private String entryActivityAppId() throws ReflectiveOperationException {
        // Each check builds a fresh entry activity and reads its api field, then the appId inside
        // the SDK object, so it sees the key chosen when the activity starts.
        Field api = WXEntryActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        Object wxApi = api.get(entryActivity());
        Field appId = Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10").getDeclaredField("appId");
        appId.setAccessible(true);
        return (String) appId.get(wxApi);
    }

    @Test
    public void withoutWeChatEveryShareAndLoginAnswersCode3() throws ReflectiveOperationException {
        call("isInstalled", "{}");
        // Without the package, both checks answer false, and isInstalled still answers code 0.
        assertEquals(JSON.parseObject("{installed: false, code: 0}"), answer());
        call("isInstallAPP", "{packageName: 'com.tencent.mm'}");
        assertEquals(JSON.parseObject("{isInstallAPP: false}"), answer());
        String[] calls = {"openUrl", "shareText", "shareMutableImg", "shareImage", "shareBase64Image", "shareMusic",
                "shareVideo", "shareWebpage", "shareProgram", "launchMiniProgram", "subscribeMsg",
                "subscribeMiniProgramMessage", "auth"};
        for (String method : calls) {
            // Clearing first makes answer() read this method's reply, so a method that answered
            // nothing cannot pass on the previous reply.
            answers.answers.clear();
            call(method, "{scene: 'session'}");
            assertEquals(method, JSON.parseObject("{status: false, code: 3}"), answer());
        }
        installWeChat();
        call("isInstalled", "{}");
        assertEquals(JSON.parseObject("{installed: true, code: 0}"), answer());
        call("isInstallAPP", "{packageName: 'com.tencent.mm'}");
        assertEquals(true, answer().get("isInstallAPP"));
    }

    @Test
    public void eachShareTypeSendsItsContentAndWeChatsAnswerComesBack() throws Exception {
        installWeChat();
        // Shared options for the shares below; scene timeline becomes WXSceneTimeline in the sent
        // request.
        String common = "appid: 'wxApp', scene: 'timeline', title: 'T', description: 'D', ";
        call("shareText", "{" + common + "text: 'hello'}");
        Bundle sent = sentToWeChat();
        assertEquals("hello", sent.getString("_wxtextobject_text"));
        assertEquals("T", sent.getString("_wxobject_title"));
        assertEquals("weixin://sendreq?appid=wxApp", sent.getString("_mmessage_content"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getInt("_wxapi_sendmessagetowx_req_scene"));

        // One PNG serves as both the image and the thumbnail; only the presence of bytes is
        // checked.
        String png = writePng("a.png").getPath();
        call("shareImage", "{" + common + "contentUrl: '" + png + "', thumb: '" + png + "'}");
        sent = sentToWeChat();
        assertTrue(sent.getByteArray("_wximageobject_imageData").length > 0);
        assertTrue(sent.getByteArray("_wxobject_thumbdata").length > 0);
        call("shareMusic", "{" + common + "contentUrl: 'https://m.example/song', musicDataUrl: 'https://m.example/song.mp3'}");
        sent = sentToWeChat();
        assertEquals("https://m.example/song", sent.getString("_wxmusicobject_musicUrl"));
        assertEquals("https://m.example/song.mp3", sent.getString("_wxmusicobject_musicDataUrl"));
        call("shareVideo", "{" + common + "contentUrl: 'https://v.example/1'}");
        assertEquals("https://v.example/1", sentToWeChat().getString("_wxvideoobject_videoUrl"));
        call("shareWebpage", "{" + common + "contentUrl: 'https://w.example/'}");
        assertEquals("https://w.example/", sentToWeChat().getString("_wxwebpageobject_webpageUrl"));
        call("shareProgram", "{" + common + "contentUrl: 'https://w.example/', userName: 'gh_1', path: 'pages/a', thumb: '" + png + "'}");
        sent = sentToWeChat();
        // The mini-program fields arrive changed: gh_1 becomes gh_1@app, and pages/a becomes
        // pages/a.html.
        assertEquals("gh_1@app", sent.getString("_wxminiprogram_username"));
        assertEquals("pages/a.html", sent.getString("_wxminiprogram_path"));
        byte[] image = {1, 2, 3};
        // contentUrl holds the Base64 text itself, and the decoded bytes 1, 2, 3 are sent
        // unchanged as the image data.
        call("shareBase64Image", "{" + common + "contentUrl: '" + Base64.getEncoder().encodeToString(image) + "'}");
        assertArrayEquals(image, sentToWeChat().getByteArray("_wximageobject_imageData"));

        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        // Each reply answers the stored share callback: errCode 0 gives status true with code 0,
        // user cancel gives code 2, and sent failed gives code 3.
        weChatAnswers(ok);
        assertEquals(JSON.parseObject("{status: true, code: 0}"), answer());
        ok.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(ok);
        assertEquals(JSON.parseObject("{status: false, code: 2}"), answer());
        ok.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        weChatAnswers(ok);
        assertEquals(JSON.parseObject("{status: false, code: 3}"), answer());

        // openUrl swaps the process's Instrumentation (attachContext), so it comes last
        call("launchMiniProgram", "{appid: 'wxApp', userName: 'gh_2', path: 'pages/b', miniprogramType: 2}");
        call("openUrl", "{appid: 'wxApp', contentUrl: 'https://open.example/'}");
        call("subscribeMsg", "{appid: 'wxApp', scene: 1, templateID: 'tpl', reserved: 'r'}");
        call("subscribeMiniProgramMessage", "{appid: 'wxApp', miniProgramAppId: 'wxMini'}");
        // Requests that go through the content provider appear in call order. The openUrl entry
        // carries the URL percent-encoded as https%3A%2F%2Fopen.example%2F, followed by null.
        assertEquals(List.of("launchWXMiniprogram wxApp,gh_2,pages/b,2,",
                "openWebview wxApp,https%3A%2F%2Fopen.example%2F,null", "openTypeWebview wxApp,1,1,tpl,r",
                "openTypeWebview wxApp,5,wxMini"), WeChatProvider.queries);

    }

    @Test
    public void authSendsTheLoginRequestAndItsAnswerComesBack() throws ReflectiveOperationException {
        installWeChat();
        // With no scope in the options, the request asks for snsapi_userinfo.
        call("auth", "{appid: 'wxApp'}");
        Bundle sent = sentToWeChat();
        assertEquals("snsapi_userinfo", sent.getString("_wxapi_sendauth_req_scope"));
        assertEquals("weixin://sendreq?appid=wxApp", sent.getString("_mmessage_content"));
        // a later call's options are the ones used
        call("auth", "{appid: 'wxOther', scope: 'snsapi_base'}");
        sent = sentToWeChat();
        assertEquals("snsapi_base", sent.getString("_wxapi_sendauth_req_scope"));
        assertEquals("weixin://sendreq?appid=wxOther", sent.getString("_mmessage_content"));

        // A successful login reply carries code, lang and country back. Cancel maps to code 1 and
        // denied to code 2, whereas for shares cancel is code 2.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "authCode";
        resp.lang = "zh_CN";
        resp.country = "CN";
        weChatAnswers(resp);
        assertEquals(JSON.parseObject("{status: true, code: 'authCode', lang: 'zh_CN', country: 'CN'}"), answer());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(resp);
        assertEquals(JSON.parseObject("{status: false, code: 1}"), answer());
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        weChatAnswers(resp);
        assertEquals(JSON.parseObject("{status: false, code: 2}"), answer());
    }

    @Test
    public void getTokenWithoutAReplyAnswersTheHttpFailure() throws Exception {
        installWeChat();
        // WeChat's token server is out of reach: HTTPS goes to a closed port here (pom.xml)
        call("auth", "{appid: 'wxApp'}");
        // auth answers nothing itself, so the single answer awaited with Host.settle is
        // getToken's. It comes later, after the HTTPS request fails, as code -1.
        call("getToken", "{appid: 'wxApp', appsecret: 's', code: 'authCode'}");
        assertTrue(Host.settle(() -> answers.answers.size() == 1));
        assertEquals(JSON.parseObject("{status: false, code: -1}"), answer());
    }

    @Test
    public void systemSharesCarryTheirContentAndFilesAreSavedAndRemoved() throws Exception {
        // With a package name, the text share goes straight to that package; without one, it is
        // wrapped in a chooser whose inner intent carries the text.
        call("systemShare", "{shareTitle: 'hi', name: 'com.tencent.mm'}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        assertEquals("hi", intent.getStringExtra(Intent.EXTRA_TEXT));
        call("systemShare", "{shareTitle: 'hi'}");
        intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("hi", ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        File png = writePng("b.png");
        // Session targets ShareImgUI and timeline targets ShareToTimeLineUI. The image is copied
        // into files/wxShareImg and shared by a content URI whose stream has the file's length.
        call("systemShareImg", "{imgUrl: '" + png.getPath() + "', scene: 'session'}");
        intent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(png.length(), page.getContentResolver().openInputStream(uri).available());
        call("systemShareImg", "{imgUrl: '" + png.getPath() + "', scene: 'timeline'}");
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        File folder = new File(page.getFilesDir(), "wxShareImg");
        assertTrue(new File(folder, "b.png").exists());
        // deleteShareImg removes the whole wxShareImg folder, not just the files in it.
        call("deleteShareImg", "{}");
        assertFalse(folder.exists());

        installWeChat();
        File local = new File(Environment.getExternalStorageDirectory(), "wxShare/c.png");
        local.getParentFile().mkdirs();
        writePng("c.png").renameTo(local);
        call("shareMutableImg", "{description: 'nine', imgs: ['fs://" + local.getPath() + "', '" + local.getPath() + "', '/absent/e.png']}");
        intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        assertEquals("nine", intent.getStringExtra("Kdescription"));
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertNotNull(page.getContentResolver().openInputStream(uris.get(1)));

        // a share folder that cannot be written leaves its copy out of the share
        File kept = new File(page.getFilesDir(), "c.png");
        // Moving the file out and putting an ordinary file where the wxShare directory was is what
        // makes the folder unwritable.
        assertTrue(local.renameTo(kept) && local.getParentFile().delete() && local.getParentFile().createNewFile());
        call("shareMutableImg", "{description: 'nine', imgs: ['fs://" + kept.getPath() + "', '" + kept.getPath() + "']}");
        uris = shadowOf(page).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Of the two paths given, only one URI comes back.
        assertEquals(1, uris.size());
    }

    @Test
    public void clipboardAndBase64Image() throws Exception {
        call("clipData", "{text: 'copied'}");
        call("getClipData", "{}");
        // getClipData reads back the text that clipData put on the clipboard.
        assertEquals(JSON.parseObject("{status: true, text: 'copied'}"), answer());
        byte[] bytes = {9, 8, 7};
        // The module decodes contentUrl, writes the bytes to a file and answers with its path in
        // url; the file is then read back and compared byte for byte.
        call("saveBase64Img", "{contentUrl: '" + Base64.getEncoder().encodeToString(bytes) + "'}");
        assertEquals(true, answer().get("status"));
        assertEquals("success!", answer().get("msg"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(answer().getString("url")).toPath()));
        // Without contentUrl, the save answers status false rather than throwing.
        call("saveBase64Img", "{}");
        assertEquals(false, answer().get("status"));
    }

    @Test
    public void miniProgramMessagesAndSubscribeAnswersReachTheStoredCallback() throws ReflectiveOperationException {
        // Even with an empty list, this call leaves a callback that later mini-program messages
        // and subscribe replies answer.
        call("initAppKeys", "{appkeys: []}");
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        // The extInfo JSON string reaches the answer unparsed, under app_params.
        req.message = new WXMediaMessage(new WXAppExtendObject("{\"page\":1}", (String) null));
        entryActivity().onReq(req);
        assertEquals(JSON.parseObject("{app_params: '{\"page\":1}'}"), answer());

        SubscribeMessage.Resp resp = new SubscribeMessage.Resp();
        resp.templateID = "tpl";
        resp.action = "confirm";
        resp.scene = 1;
        resp.openId = "open1";
        // The subscribe reply is the second answer on that callback, at index 1 after app_params,
        // with templateID renamed to templateId.
        weChatAnswers(resp);
        assertEquals(JSON.parseObject("{templateId: 'tpl', action: 'confirm', scene: 1, openId: 'open1'}"),
                JSON.parseObject(String.valueOf(answers.answers.get(1))));
    }
}
