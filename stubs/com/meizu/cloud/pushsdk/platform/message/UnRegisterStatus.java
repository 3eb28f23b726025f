// Stand-in for Meizu's push SDK UnRegisterStatus: the code and message, and isUnRegisterSuccess.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
    private final boolean isUnRegisterSuccess;

    public UnRegisterStatus(String code, String message, boolean isUnRegisterSuccess) {
        super(code, message);
        this.isUnRegisterSuccess = isUnRegisterSuccess;
    }

    @Override
    String fields() {
        return "isUnRegisterSuccess=" + isUnRegisterSuccess;
    }
}
