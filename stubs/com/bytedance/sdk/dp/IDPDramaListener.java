// Stand-in for the drama SDK's drama player listener; empty defaults.
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public abstract class IDPDramaListener {
    public void onDPRequestSuccess(List<Map<String, Object>> list) {
    }

    public void onDPRequestFail(int code, String msg, Map<String, Object> extraMap) {
    }

    public void onDPClose() {
    }

    public void onDPVideoOver(Map<String, Object> extraMap) {
    }

    public void onDPVideoPlay(Map<String, Object> extraMap) {
    }

    public void onDPRequestStart(Map<String, Object> extraMap) {
    }

    public void onDPVideoPause(Map<String, Object> extraMap) {
    }

    public void onDPVideoContinue(Map<String, Object> extraMap) {
    }

    public void onDPVideoCompletion(Map<String, Object> extraMap) {
    }

    public void onDramaSwitch(Map<String, Object> extraMap) {
    }

    public void onDramaGalleryShow(Map<String, Object> extraMap) {
    }

    public void onDramaGalleryClick(Map<String, Object> extraMap) {
    }

    public void onRewardDialogShow(Map<String, Object> extraMap) {
    }

    public void onUnlockDialogAction(String action, Map<String, Object> extraMap) {
    }
}
