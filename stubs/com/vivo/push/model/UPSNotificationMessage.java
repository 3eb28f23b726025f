// Stand-in for Vivo's push SDK notification message: its id, title and content.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final long msgId;
    private final String title;
    private final String content;

    public UPSNotificationMessage(long msgId, String title, String content) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{msgId=" + msgId + ", title=" + title + ", content=" + content + "}";
    }
}
