package com.welmetia.uzWx;

/**
 * One app key handed over by JavaScript: the package name of the app it belongs to and its key.
 */
public class AppKeyBean {
    /**
     * Both fields are set once; either may be null when JavaScript left it out.
     */
    private final String name;
    private final String appkey;

    public AppKeyBean(String name, String appkey) {
        this.name = name;
        this.appkey = appkey;
    }

    public String getName() {
        return name;
    }

    public String getAppkey() {
        return appkey;
    }
}
