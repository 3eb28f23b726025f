// Stand-in for Meizu's push SDK PushSwitchStatus: the code and message, and switchNotificationMessage.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
    private final boolean switchNotificationMessage;

    public PushSwitchStatus(String code, String message, boolean switchNotificationMessage) {
        super(code, message);
        this.switchNotificationMessage = switchNotificationMessage;
    }

    @Override
    String fields() {
        return "switchNotificationMessage=" + switchNotificationMessage;
    }
}
