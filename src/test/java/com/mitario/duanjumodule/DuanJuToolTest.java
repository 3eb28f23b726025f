/*
 * Drives the DuanJuTool uni-app module through Host.call with JSON options and checks each JSON
 * answer it sends back. DPSdk and TTAdSdk expose answerLater and waiting fields, which let a test
 * hold start-up and finish or fail it by hand, and lastWidget, which shows what the module built.
 * Before each test the SDK statics are reset and a new module is taken from Host.module; closeAll
 * shuts both screens afterwards with no callback. Answers collect in one list per test: answer()
 * reads the newest, and counting entries proves that a call added none. ownPage moves the module
 * onto a PandoraEntry the test controls, so that page can be stopped, restarted or recreated.
 */
package com.mitario.duanjumodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDramaHomeParams;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mitario.chat.Host;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;

/** DuanJuTool as the uni-app runtime calls it. */
@RunWith(RobolectricTestRunner.class)
public class DuanJuToolTest {

    /**
     * Replaced in every setUp, and pointed at a different page by ownPage().
     */
    private DuanJuTool tool;
    /**
     * Receives every answer of this test in arrival order; the tests clear it only when they need
     * to.
     */
    private final Host.Answers answers = new Host.Answers();

    /** The drama SDK's started state lives in the process, which outlives one test here. */
    public static void resetDramaSdk() throws ReflectiveOperationException {
        // started is a private static field, so reflection is needed to set it back to false.
        Field started = DPSdk.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(null, false);
        // Clearing both hold flags stops a hold one test asked for from carrying into the next.
        DPSdk.answerLater = false;
        TTAdSdk.answerLater = false;
    }

    @Before
    public void setUp() throws Exception {
        resetDramaSdk();
        tool = (DuanJuTool) Host.module("DuanJuTool");
    }

    @After
    public void closeAll() throws ReflectiveOperationException {
        // Each close runs with a null callback, whether or not its screen is open, and its answer
        // is not checked.
        Host.call(tool, "closeduanjuchang", "{}", null);
        Host.call(tool, "closevideo", "{}", null);
    }

    /**
     * Returns the newest answer cast to a fastjson JSONObject; with no answers yet, get(-1)
     * throws.
     */
    private JSONObject answer() {
        return (JSONObject) answers.answers.get(answers.answers.size() - 1);
    }

    /**
     * Parsing both sides compares them as maps, so the key order in expected does not matter.
     */
    private void assertAnswer(String expected) {
        assertEquals(JSON.parseObject(expected), answer());
    }

    /**
     * Measures the display of the page the module currently uses; dialog heights are checked
     * against it.
     */
    private Point displaySize() {
        Point size = new Point();
        ((Activity) tool.mUniSDKInstance.getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** A page of the test's own, so it can be stopped and recreated. */
    private ActivityController<PandoraEntry> ownPage() {
        // setup() takes the page through create, start and resume before the module is pointed at
        // it, so the module's dialogs attach to this page.
        ActivityController<PandoraEntry> page = Robolectric.buildActivity(PandoraEntry.class).setup();
        tool.mUniSDKInstance = new UniSDKInstance(page.get());
        return page;
    }

    /**
     * Looks the dialog fragment up by tag on the module's current page; the result is null once
     * the fragment has been removed.
     */
    private DialogFragment shown(String tag) {
        return (DialogFragment) ((FragmentActivity) tool.mUniSDKInstance.getContext())
                .getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void initSdkStartsOnceThenReportsStarted() throws ReflectiveOperationException {
        // The first call starts the SDK and answers true with the start message.
        Host.call(tool, "initSDK", "{}", answers);
        assertEquals(true, answer().get("code"));
        assertEquals("start success", answer().get("message"));
        assertTrue(DPSdk.isStartSuccess());

        // A second call answers at once that the SDK is already running; exactly two answers prove
        // the first call answered only once.
        Host.call(tool, "initSDK", "{}", answers);
        assertAnswer("{\"code\":true,\"message\":\"SDK已经启动\"}");
        assertEquals(2, answers.answers.size());
    }

    @Test
    public void safeInsetFromTheRunningPage() throws ReflectiveOperationException {
        // The expected top inset is the platform's status_bar_height dimension, measured in
        // pixels.
        Activity page = (Activity) tool.mUniSDKInstance.getContext();
        int statusBar = page.getResources().getDimensionPixelSize(
                page.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        Host.call(tool, "getSafeInset", "{}", answers);
        // displayCutout arrives as the string null, not as a JSON null.
        assertEquals("null", answer().get("displayCutout"));
        assertEquals(statusBar, answer().get("SafeInsetTop"));
        assertEquals(0, answer().get("SafeInsetBottom"));
        // The test action answers the same JSON as the first getSafeInset call.
        Host.call(tool, "test", "{}", answers);
        assertEquals(answers.answers.get(0).toString(), answers.last());

        // Forcing SDK_INT to 27 takes the older path; the finally block restores the real level
        // even if the call throws, so later tests are unaffected.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            Host.call(tool, "getSafeInset", "{}", answers);
        } finally {
            // That path must still produce exactly one more answer, equal to the first.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(3, answers.answers.size());
        assertEquals(answers.answers.get(0).toString(), answers.last());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dramaHomeOpensForwardsEventsAndCloses() throws ReflectiveOperationException {
        // Under xxhdpi the density is 3, so a tabbarheight of 50 takes 50 × 3 = 150 pixels off the
        // display height for the dialog window.
        Host.call(tool, "duanjuchang", "{\"tabbarheight\": 50, \"isShowBackBtn\": true}", answers);
        DialogFragment fragment = shown("DuanJuFragment");
        assertTrue(fragment.getDialog().isShowing());
        // The window height is compared in pixels against the display measured on the same page.
        assertEquals(displaySize().y - 150, fragment.getDialog().getWindow().getAttributes().height);
        Fragment widget = fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        // The container must hold the very fragment returned by the widget the SDK built last.
        assertTrue(widget == DPSdk.lastWidget.getFragment());
        assertEquals("other", answer().get("type"));
        assertEquals("success", answer().get("func"));
        assertEquals(0, answer().get("code"));

        DPWidgetDramaHomeParams params = (DPWidgetDramaHomeParams) DPSdk.lastWidget.params;
        assertTrue(params.mShowBackBtn);
        // Listener events become answers with the event map serialized into data as a JSON string,
        // so drama_id 7 arrives as escaped text.
        params.mDetailConfig.mListener.onDPVideoPlay(Collections.singletonMap("drama_id", 7));
        assertAnswer("{\"code\":0,\"type\":\"IDPDramaListener\",\"func\":\"onDPVideoPlay\","
                + "\"data\":\"{\\\"drama_id\\\":7}\",\"msg\":\"\"}");
        // Ad failures carry the SDK's own code and message, and a null map becomes the string
        // null.
        params.mDetailConfig.mAdListener.onDPAdRequestFail(5, "no fill", null);
        assertEquals(5, answer().get("code"));
        assertEquals("no fill", answer().get("msg"));
        assertEquals("null", answer().get("data"));

        // Opening again while the screen shows adds no answer and keeps the same fragment.
        int before = answers.answers.size();
        Host.call(tool, "duanjuchang", "{}", answers);
        assertEquals(before, answers.answers.size());
        assertTrue(shown("DuanJuFragment") == fragment);

        // Closing answers success and removes the dialog fragment.
        Host.call(tool, "closeduanjuchang", "{}", answers);
        assertAnswer("{\"code\":0,\"message\":\"closeduanjuchang success!\"}");
        assertNull(shown("DuanJuFragment"));
        // An onDPClose arriving after the close adds nothing: the count is still before plus the
        // close's own answer, and closing a second time still answers success.
        params.mDetailConfig.mListener.onDPClose();
        assertEquals(before + 1, answers.answers.size());
        Host.call(tool, "closeduanjuchang", "{}", answers);
        assertAnswer("{\"code\":0,\"message\":\"closeduanjuchang success!\"}");
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void drawVideoOpensForwardsEventsAndCloses() throws ReflectiveOperationException {
        // With no tabbarheight given, the draw video dialog is 624 pixels shorter than the display
        // under xxhdpi.
        Host.call(tool, "showvideo", "{\"isHideChannelName\": false}", answers);
        DialogFragment fragment = shown("DuanJuFragment");
        assertTrue(fragment.getDialog().isShowing());
        assertEquals(displaySize().y - 624, fragment.getDialog().getWindow().getAttributes().height);
        assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container)
                == DPSdk.lastWidget.getFragment());
        assertEquals("success", answer().get("func"));

        DPWidgetDrawParams params = (DPWidgetDrawParams) DPSdk.lastWidget.params;
        // isHideChannelName false is passed to the widget params as mHideChannelName.
        assertEquals(false, params.mHideChannelName);
        params.mListener.onDPClickLike(true, Collections.singletonMap("group_id", 3));
        assertEquals("IDPDrawListener", answer().get("type"));
        assertEquals("onDPClickLike", answer().get("func"));
        params.mAdListener.onDPAdShow(Collections.emptyMap());
        assertEquals("onDPAdShow", answer().get("func"));

        int before = answers.answers.size();
        Host.call(tool, "showvideo", "{}", answers);
        assertEquals(before, answers.answers.size());

        Host.call(tool, "closevideo", "{}", answers);
        assertAnswer("{\"code\":0,\"message\":\"closevideo success!\"}");
        assertNull(shown("DuanJuFragment"));
    }

    @Test
    public void sdkFailuresReachJavaScriptAndBuildNoWidget() throws ReflectiveOperationException {
        // Holding both SDKs lets the loop fail each stage by hand on both screens: first the ad
        // SDK fails, and then the ad SDK starts but the drama start fails.
        TTAdSdk.answerLater = true;
        DPSdk.answerLater = true;
        for (String[] screen : new String[][]{{"duanjuchang", "closeduanjuchang"}, {"showvideo", "closevideo"}}) {
            Host.call(tool, screen[0], "{}", answers);
            // The ad SDK's failure code and message pass straight through in a fail answer.
            TTAdSdk.waiting.fail(4000, "ad init failed");
            assertAnswer("{\"code\":4000,\"type\":\"other\",\"func\":\"fail\",\"data\":\"null\",\"msg\":\"ad init failed\"}");
            // Closing between tries makes the next open start fresh instead of hitting the
            // already-open case, which answers nothing.
            Host.call(tool, screen[1], "{}", null);

            Host.call(tool, screen[0], "{}", answers);
            TTAdSdk.waiting.success();
            // A failed drama start answers code -1 with the SDK's message.
            DPSdk.waiting.onStartComplete(false, "start failed");
            // Idling lets work posted by the start callback run before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertAnswer("{\"code\":-1,\"type\":\"other\",\"func\":\"fail\",\"data\":\"null\",\"msg\":\"start failed\"}");
            // The dialog still exists, but its container stays empty, so no widget is built after
            // a failed start.
            assertNull(shown("DuanJuFragment").getChildFragmentManager().findFragmentById(R.id.fragment_container));
            Host.call(tool, screen[1], "{}", null);
        }
    }

    @Test
    public void startAnsweredLateAfterCloseOrStopThrowsNothing() throws ReflectiveOperationException {
        // A start that completes after its screen was closed sends no answer and throws nothing.
        DPSdk.answerLater = true;
        for (String[] screen : new String[][]{{"duanjuchang", "closeduanjuchang"}, {"showvideo", "closevideo"}}) {
            Host.call(tool, screen[0], "{}", answers);
            Host.call(tool, screen[1], "{}", null);
            // The main looper is idled after completing the start, so any posted work has run
            // before the answers are checked.
            DPSdk.waiting.onStartComplete(true, "start success");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(answers.answers.isEmpty());

            // Here the page is stopped when the start completes; after restart the widget still
            // lands in the container, and success is answered.
            ActivityController<PandoraEntry> page = ownPage();
            Host.call(tool, screen[0], "{}", answers);
            page.pause().stop();
            DPSdk.waiting.onStartComplete(true, "start success");
            page.restart().resume();
            assertEquals("success", answer().get("func"));
            assertTrue(shown("DuanJuFragment").getChildFragmentManager().findFragmentById(R.id.fragment_container)
                    == DPSdk.lastWidget.getFragment());
            Host.call(tool, screen[1], "{}", null);
            // Clearing the answers lets the second screen's isEmpty check start from nothing.
            answers.answers.clear();
        }
    }

    @Test
    public void recreatedPageKeepsOneWidgetAndWithoutOptionsShowsNothing() throws ReflectiveOperationException {
        // Recreating the page restores both dialog fragments, each holding exactly one child, so
        // restoring does not add a second widget.
        ActivityController<PandoraEntry> page = ownPage();
        Host.call(tool, "duanjuchang", "{}", answers);
        Host.call(tool, "showvideo", "{}", answers);
        page.recreate();
        // Exactly two fragments: one for each screen opened above.
        assertEquals(2, page.get().getSupportFragmentManager().getFragments().size());
        for (Fragment dialog : page.get().getSupportFragmentManager().getFragments()) {
            assertEquals(1, dialog.getChildFragmentManager().getFragments().size());
        }

        // The process dies: every static is gone, and the system restores the two dialogs.
        for (Class<?> type : new Class<?>[]{DuanJuFragment.class, DrawVideoFragment.class}) {
            // The statics of both fragments and of the module are cleared, together with the SDK's
            // started state.
            ReflectionHelpers.setStaticField(type, "myOptions", null);
            ReflectionHelpers.setStaticField(type, "myUniJSCallback", null);
        }
        ReflectionHelpers.setStaticField(DuanJuTool.class, "duanjuFragment", null);
        ReflectionHelpers.setStaticField(DuanJuTool.class, "drawVideoFragment", null);
        resetDramaSdk();
        page.recreate();
        // With no options left, the restored dialogs show nothing, and once the looper idles the
        // manager holds no fragments at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void requestPermissionAnswers() throws ReflectiveOperationException {
        // This request answers success with code 0.
        Host.call(tool, "requestPermissionIfNecessary", "{}", answers);
        assertAnswer("{\"code\":0,\"message\":\"requestPermissionIfNecessary success!\"}");
    }
}
