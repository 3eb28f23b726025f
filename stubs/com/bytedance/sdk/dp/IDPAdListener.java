// Stand-in for the drama SDK's ad listener; empty defaults.
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPAdListener {
    public void onDPAdRequest(Map<String, Object> extraMap) {
    }

    public void onDPAdRequestSuccess(Map<String, Object> extraMap) {
    }

    public void onDPAdRequestFail(int code, String msg, Map<String, Object> extraMap) {
    }

    public void onDPAdFillFail(Map<String, Object> extraMap) {
    }

    public void onDPAdShow(Map<String, Object> extraMap) {
    }

    public void onDPAdPlayStart(Map<String, Object> extraMap) {
    }

    public void onDPAdPlayPause(Map<String, Object> extraMap) {
    }

    public void onDPAdPlayContinue(Map<String, Object> extraMap) {
    }

    public void onDPAdPlayComplete(Map<String, Object> extraMap) {
    }

    public void onDPAdClicked(Map<String, Object> extraMap) {
    }

    public void onRewardVerify(Map<String, Object> extraMap) {
    }

    public void onSkippedVideo(Map<String, Object> extraMap) {
    }
}
