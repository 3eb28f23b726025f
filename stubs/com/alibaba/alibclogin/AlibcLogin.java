// Stand-in for Alibaba's Baichuan login SDK (a sign-in service: not rebuilt). No Taobao sign-in is
// here: it is logged out and showLogin fails, unless a test's own call has set a signed-in user.
package com.alibaba.alibclogin;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;

import java.util.Map;

public class AlibcLogin {
    public static final int NO_LOGIN_CODE = 10003;
    private static final AlibcLogin instance = new AlibcLogin();

    private Map<String, Object> userInfo;

    public static AlibcLogin getInstance() {
        return instance;
    }

    /** For tests only: the signed-in user (nick, userId, topAuthCode, topAccessToken), or null. */
    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLogin() {
        return userInfo != null;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (userInfo == null) {
            callback.onFailure(NO_LOGIN_CODE, "no Taobao sign-in is available here");
        } else {
            callback.onSuccess((String) userInfo.get("userId"), (String) userInfo.get("nick"));
        }
    }

    public void logout(AlibcLoginCallback callback) {
        String userId = userInfo == null ? null : (String) userInfo.get("userId");
        String nick = userInfo == null ? null : (String) userInfo.get("nick");
        userInfo = null;
        callback.onSuccess(userId, nick);
    }
}
