// Stand-in for Huawei's push SDK pass-through message: its id, sender and data.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String messageId;
    private final String from;
    private final String data;

    public RemoteMessage(String messageId, String from, String data) {
        this.messageId = messageId;
        this.from = from;
        this.data = data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{messageId=" + messageId + ", from=" + from + ", data=" + data + "}";
    }
}
