// Stand-in for Xiaomi's push SDK message: its id, title, description and content.
package com.xiaomi.mipush.sdk;

/**
 * Keeps the values it is given; unlike the SDK's class, it has no getters, so only toString reads
 * them.
 */
public class MiPushMessage {
    private final String messageId;
    private final String title;
    private final String description;
    private final String content;

    public MiPushMessage(String messageId, String title, String description, String content) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", description=" + description
                + ", content=" + content + "}";
    }
}
