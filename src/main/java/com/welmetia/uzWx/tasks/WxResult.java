package com.welmetia.uzWx.tasks;

/** What a reply from WeChat's servers came to: the local code and WeChat's errcode. */
public abstract class WxResult {

    public enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_WX
    }

    /**
     * Stays ERR_JSON until parseFrom recognizes a reply, so an unrecognized reply reads as
     * unparsable.
     */
    LocalRetCode localRetCode = LocalRetCode.ERR_JSON;
    /**
     * Stays 0 unless the reply carried a nonzero errcode.
     */
    int errCode;

    /** Parses a reply: ERR_OK when it carries the data, ERR_WX with its errcode, ERR_JSON when it is no JSON. */
    public abstract void parseFrom(String content);

    public LocalRetCode getLocalRetCode() {
        return localRetCode;
    }

    public void setLocalRetCode(LocalRetCode localRetCode) {
        this.localRetCode = localRetCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
