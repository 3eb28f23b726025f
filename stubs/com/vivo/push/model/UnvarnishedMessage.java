// Stand-in for Vivo's push SDK pass-through message: its id and message text.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private final long msgId;
    private final String message;

    public UnvarnishedMessage(long msgId, String message) {
        this.msgId = msgId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "UnvarnishedMessage{msgId=" + msgId + ", message=" + message + "}";
    }
}
