// Stand-in for Vivo's push SDK client: keeps the register id, alias and topics in memory and answers
// each action listener at once with state 0 (success), or, when a test's own call has set waiting,
// adds the listener there for the test to answer.
package com.vivo.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushClient {
    private static PushClient instance;

    public static List<IPushActionListener> waiting;

    private String regId;
    private String alias;
    private final List<String> topics = new ArrayList<>();

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    /**
     * Always true here; the real SDK gives false on devices without Vivo push.
     */
    public boolean isSupport() {
        return true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        answer(listener);
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        answer(listener);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        this.alias = alias;
        answer(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        if (alias.equals(this.alias)) {
            this.alias = null;
        }
        answer(listener);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        answer(listener);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        topics.remove(topic);
        answer(listener);
    }

    public List<String> getTopics() {
        return new ArrayList<>(topics);
    }

    public String getAlias() {
        return alias;
    }

    public String getRegId() {
        return regId;
    }

    private static void answer(IPushActionListener listener) {
        if (waiting != null) {
            waiting.add(listener);
        } else {
            listener.onStateChanged(0);
        }
    }
}
