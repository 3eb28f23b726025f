// Stand-in for the Pangle ad SDK's entry point (an ad service: not rebuilt). init answers success at
// once, unless a test's own call has set answerLater: then it keeps the callback in waiting for the
// test to answer. The ad manager asks for nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static boolean answerLater;
    public static InitCallback waiting;

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (answerLater) {
            waiting = callback;
            return;
        }
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
