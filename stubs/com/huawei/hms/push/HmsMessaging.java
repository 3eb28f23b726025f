// Stand-in for Huawei's push SDK (HMS Core push, not served): keeps in memory whether push is on,
// whether auto-init is enabled and which topics are subscribed.
package com.huawei.hms.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class HmsMessaging {
    private static HmsMessaging instance;

    boolean pushOn;
    boolean autoInitEnabled;
    final Set<String> topics = new LinkedHashSet<>();

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    /**
     * Returns no Task, unlike the real SDK.
     */
    public void turnOnPush() {
        pushOn = true;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public void subscribe(String topic) {
        topics.add(topic);
    }

    public void unsubscribe(String topic) {
        topics.remove(topic);
    }

}
