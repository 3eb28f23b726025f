// Stand-in for the Pangle ad SDK's ad manager (an ad service: not rebuilt).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    /** The real SDK asks for the phone-state and location permissions it may use; this asks nothing. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
