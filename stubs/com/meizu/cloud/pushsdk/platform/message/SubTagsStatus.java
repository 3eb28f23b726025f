// Stand-in for Meizu's push SDK SubTagsStatus: the code and message, and tags.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
    private final String tags;

    public SubTagsStatus(String code, String message, String tags) {
        super(code, message);
        this.tags = tags;
    }

    @Override
    String fields() {
        return "tags=" + tags;
    }
}
