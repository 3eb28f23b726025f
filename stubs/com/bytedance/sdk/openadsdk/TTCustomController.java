// Stand-in for the Pangle ad SDK's privacy controller: the app overrides what the SDK may use.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }
}
