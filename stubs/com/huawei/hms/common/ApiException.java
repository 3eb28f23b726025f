// Stand-in for Huawei's SDK error: an HMS call that failed.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
