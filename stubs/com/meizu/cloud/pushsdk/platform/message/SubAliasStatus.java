// Stand-in for Meizu's push SDK SubAliasStatus: the code and message, and alias.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
    private final String alias;

    public SubAliasStatus(String code, String message, String alias) {
        super(code, message);
        this.alias = alias;
    }

    @Override
    String fields() {
        return "alias=" + alias;
    }
}
