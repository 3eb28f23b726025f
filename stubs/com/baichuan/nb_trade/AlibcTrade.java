// Stand-in for Alibaba's Baichuan trade SDK (opens the Taobao app: not rebuilt). openByUrl keeps what
// it was given, for a test to read, and answers success.
package com.baichuan.nb_trade;

import android.app.Activity;

import com.alibaba.alibcprotocol.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    public static String lastUrl;
    public static AlibcShowParams lastShowParams;
    public static AlibcTaokeParams lastTaokeParams;

    public static void openByUrl(Activity activity, String url, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        lastUrl = url;
        lastShowParams = showParams;
        lastTaokeParams = taokeParams;
        callback.onSuccess(0, null);
    }
}
