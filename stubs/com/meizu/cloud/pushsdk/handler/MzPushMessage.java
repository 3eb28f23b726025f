// Stand-in for Meizu's push SDK notification message: its title, content and the app's own content.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private final String title;
    private final String content;
    private final String selfDefineContentString;

    public MzPushMessage(String title, String content, String selfDefineContentString) {
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{title=" + title + ", content=" + content + ", selfDefineContentString="
                + selfDefineContentString + "}";
    }
}
