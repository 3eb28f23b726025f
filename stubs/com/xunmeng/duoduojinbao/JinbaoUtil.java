// Stand-in for Pinduoduo's Jinbao SDK (not served): init ends at once with success; no Pinduoduo app
// is here, so openPdd opens nothing.
package com.xunmeng.duoduojinbao;

import android.content.Context;

public class JinbaoUtil {

    public interface IOnInitCallback {
        void onInitEnd(boolean success);
    }

    public static void init(Context context, IOnInitCallback callback) {
        callback.onInitEnd(true);
    }

    public static void openPdd(String url) {
    }

    public static void openPdd(String url, String backUrl) {
    }
}
