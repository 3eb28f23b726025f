// Stand-in for Huawei's push SDK instance id: gives each app id one push token, made on first request
// and kept in memory.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HmsInstanceId {
    private static final Map<String, String> tokens = new HashMap<>();

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /**
     * Never throws, unlike the real SDK.
     */
    public String getToken(String appId, String scope) throws ApiException {
        synchronized (tokens) {
            return tokens.computeIfAbsent(appId, id -> UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
