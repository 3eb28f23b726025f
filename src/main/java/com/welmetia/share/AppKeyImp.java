package com.welmetia.share;

/**
 * The default app keys, used until JavaScript hands over its own: WeChat's package and the app's
 * WeChat app id, which is set here when the app is registered with WeChat.
 */
public enum AppKeyImp {
    /**
     * The package name comes first, then the app id, in the same order as AppKeyBean's name and
     * appkey.
     */
    WECHAT("com.tencent.mm", "WECHAT_APP_ID");

    private final String kayName;
    private final String kayValue;

    AppKeyImp(String kayName, String kayValue) {
        this.kayName = kayName;
        this.kayValue = kayValue;
    }

    public String getKayName() {
        return kayName;
    }

    public String getKayValue() {
        return kayValue;
    }
}
