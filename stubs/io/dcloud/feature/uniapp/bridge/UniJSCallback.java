// Stand-in for the uni-app runtime's JavaScript callback: the runtime hands each answer to the page.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers JavaScript and keeps the callback for further answers. */
    void invokeAndKeepAlive(Object data);
}
