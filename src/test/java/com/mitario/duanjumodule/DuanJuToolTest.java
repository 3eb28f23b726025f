package com.mitario.duanjumodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDramaHomeParams;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.mitario.chat.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/** DuanJuTool as the uni-app runtime calls it. */
@RunWith(RobolectricTestRunner.class)
public class DuanJuToolTest {

    private DuanJuTool tool;
    private final Host.Answers answers = new Host.Answers();

    /** The drama SDK's started state lives in the process, which outlives one test here. */
    public static void resetDramaSdk() throws ReflectiveOperationException {
        Field started = DPSdk.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }

    @Before
    public void setUp() throws Exception {
        resetDramaSdk();
        tool = (DuanJuTool) Host.module("DuanJuTool");
    }

    @After
    public void closeAll() throws ReflectiveOperationException {
        Host.call(tool, "closeduanjuchang", "{}", null);
        Host.call(tool, "closevideo", "{}", null);
    }

    private JSONObject answer() {
        return (JSONObject) answers.answers.get(answers.answers.size() - 1);
    }

    private void assertAnswer(String expected) {
        assertEquals(JSON.parseObject(expected), answer());
    }

    private DialogFragment shown(String tag) {
        return (DialogFragment) ((FragmentActivity) tool.mUniSDKInstance.getContext())
                .getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void initSdkStartsOnceThenReportsStarted() throws ReflectiveOperationException {
        Host.call(tool, "initSDK", "{}", answers);
        assertEquals(true, answer().get("code"));
        assertEquals("start success", answer().get("message"));
        assertTrue(DPSdk.isStartSuccess());

        Host.call(tool, "initSDK", "{}", answers);
        assertAnswer("{\"code\":true,\"message\":\"SDK已经启动\"}");
        assertEquals(2, answers.answers.size());
    }

    @Test
    public void safeInsetFromTheRunningPage() throws ReflectiveOperationException {
        Activity page = (Activity) tool.mUniSDKInstance.getContext();
        int statusBar = page.getResources().getDimensionPixelSize(
                page.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        Host.call(tool, "getSafeInset", "{}", answers);
        assertEquals("null", answer().get("displayCutout"));
        assertEquals(statusBar, answer().get("SafeInsetTop"));
        assertEquals(0, answer().get("SafeInsetBottom"));
        Host.call(tool, "test", "{}", answers);
        assertEquals(answers.answers.get(0).toString(), answers.last());
    }

    @Test
    public void dramaHomeOpensForwardsEventsAndCloses() throws ReflectiveOperationException {
        Host.call(tool, "duanjuchang", "{\"tabbarheight\": 126, \"isShowBackBtn\": true}", answers);
        DialogFragment fragment = shown("DuanJuFragment");
        assertTrue(fragment.getDialog().isShowing());
        Fragment widget = fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(widget == DPSdk.lastWidget.getFragment());
        assertEquals("other", answer().get("type"));
        assertEquals("success", answer().get("func"));
        assertEquals(0, answer().get("code"));

        DPWidgetDramaHomeParams params = (DPWidgetDramaHomeParams) DPSdk.lastWidget.params;
        assertTrue(params.mShowBackBtn);
        params.mDetailConfig.mListener.onDPVideoPlay(Collections.singletonMap("drama_id", 7));
        assertAnswer("{\"code\":0,\"type\":\"IDPDramaListener\",\"func\":\"onDPVideoPlay\","
                + "\"data\":\"{\\\"drama_id\\\":7}\",\"msg\":\"\"}");
        params.mDetailConfig.mAdListener.onDPAdRequestFail(5, "no fill", null);
        assertEquals(5, answer().get("code"));
        assertEquals("no fill", answer().get("msg"));
        assertEquals("null", answer().get("data"));

        int before = answers.answers.size();
        Host.call(tool, "duanjuchang", "{}", answers);
        assertEquals(before, answers.answers.size());
        assertTrue(shown("DuanJuFragment") == fragment);

        Host.call(tool, "closeduanjuchang", "{}", answers);
        assertAnswer("{\"code\":0,\"message\":\"closeduanjuchang success!\"}");
        assertNull(shown("DuanJuFragment"));
        params.mDetailConfig.mListener.onDPClose();
        assertEquals(before + 1, answers.answers.size());
        Host.call(tool, "closeduanjuchang", "{}", answers);
        assertAnswer("{\"code\":0,\"message\":\"closeduanjuchang success!\"}");
    }

    @Test
    public void drawVideoOpensForwardsEventsAndCloses() throws ReflectiveOperationException {
        Host.call(tool, "showvideo", "{\"isHideChannelName\": false}", answers);
        DialogFragment fragment = shown("DuanJuFragment");
        assertTrue(fragment.getDialog().isShowing());
        assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container)
                == DPSdk.lastWidget.getFragment());
        assertEquals("success", answer().get("func"));

        DPWidgetDrawParams params = (DPWidgetDrawParams) DPSdk.lastWidget.params;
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
    public void requestPermissionAnswers() throws ReflectiveOperationException {
        Host.call(tool, "requestPermissionIfNecessary", "{}", answers);
        assertAnswer("{\"code\":0,\"message\":\"requestPermissionIfNecessary success!\"}");
    }
}
