// Stand-in for Meizu's push SDK status base: a code ("200" is success) and a message.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    final String code;
    final String message;

    BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + ", " + fields() + "}";
    }

    String fields() {
        return "";
    }
}
