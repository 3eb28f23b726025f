// Stand-in for Alibaba's Baichuan trade callback.
package com.alibaba.alibcprotocol.callback;

public interface AlibcTradeCallback {
    void onSuccess(int code, Object result);

    void onFailure(int code, String msg);
}
