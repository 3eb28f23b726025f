// Stand-in for the drama SDK's draw (short video) listener; empty defaults.
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public abstract class IDPDrawListener {
    public void onDPRequestSuccess(List<Map<String, Object>> list) {
    }

    public void onDPRequestFail(int code, String msg, Map<String, Object> extraMap) {
    }

    public void onDPRefreshFinish() {
    }

    public void onDPVideoPlay(Map<String, Object> extraMap) {
    }

    public void onDPVideoPause(Map<String, Object> extraMap) {
    }

    public void onDPVideoContinue(Map<String, Object> extraMap) {
    }

    public void onDPVideoCompletion(Map<String, Object> extraMap) {
    }

    public void onDPPageChange(int position, Map<String, Object> extraMap) {
    }

    public void onDPVideoOver(Map<String, Object> extraMap) {
    }

    public void onDPClose() {
    }

    public void onDPClickAvatar(Map<String, Object> extraMap) {
    }

    public void onDPClickAuthorName(Map<String, Object> extraMap) {
    }

    public void onDPClickLike(boolean like, Map<String, Object> extraMap) {
    }

    public void onDPClickComment(Map<String, Object> extraMap) {
    }

    public void onDPClickShare(Map<String, Object> extraMap) {
    }

    public void onDPRequestStart(Map<String, Object> extraMap) {
    }
}
