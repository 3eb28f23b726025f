// Stand-in for Meizu's push SDK RegisterStatus: the code and message, and pushId.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    private final String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        super(code, message);
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    String fields() {
        return "pushId=" + pushId;
    }
}
