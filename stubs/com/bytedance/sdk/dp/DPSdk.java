// Stand-in for the drama SDK's entry point (an ad and content service: not rebuilt). start answers
// success at once, unless a test's own call has set answerLater: then it keeps the listener in
// waiting for the test to answer. The factory makes widgets whose fragment is plain and empty and
// which keep the params they were made from, so their listeners can be fired as the SDK would.
package com.bytedance.sdk.dp;

import android.content.Context;

public class DPSdk {

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String msg);
    }

    private static boolean started;

    /** The widget the factory made last. */
    public static IDPWidget lastWidget;

    public static void init(Context context, String settingFile, DPSdkConfig config) {
    }

    public static boolean answerLater;
    public static StartListener waiting;

    public static void start(StartListener listener) {
        if (answerLater) {
            waiting = listener;
            return;
        }
        started = true;
        listener.onStartComplete(true, "start success");
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static Factory factory() {
        return new Factory();
    }

    public static class Factory {
        public IDPWidget createDramaHome(DPWidgetDramaHomeParams params) {
            return lastWidget = new IDPWidget(params);
        }

        public IDPWidget createDraw(DPWidgetDrawParams params) {
            return lastWidget = new IDPWidget(params);
        }
    }
}
