// Stand-in for TopAuth's callback.
package com.randy.alibcextend.auth;

public interface AuthCallback {
    void onSuccess(String accessToken, String refreshToken);

    void onError(String code, String msg);
}
