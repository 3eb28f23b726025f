// Stand-in for Vivo's unified push (UPS) manager: makes and keeps one token in memory and answers the
// callback at once with return code 0 (success).
package com.vivo.push.ups;

import android.content.Context;

import java.util.UUID;

public class VUpsManager {
    private static final VUpsManager instance = new VUpsManager();

    private String token;

    public static VUpsManager getInstance() {
        return instance;
    }

    public void registerToken(Context context, String appId, String appKey, String appSecret, UPSRegisterCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onResult(new TokenResult(0, token));
    }

    public void unRegisterToken(Context context, UPSRegisterCallback callback) {
        token = null;
        callback.onResult(new TokenResult(0, null));
    }
}
