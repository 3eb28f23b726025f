// Stand-in for Xiaomi's push SDK: keeps the register id, aliases, topics, user accounts, accept time
// and paused state in memory and answers the queries from them.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps all state in static fields shared by every caller and ignores each context and category
 * argument; registerPush makes a random register id only when none is held.
 */
public class MiPushClient {
    private static String regId;
    private static final Set<String> aliases = new LinkedHashSet<>();
    private static final Set<String> topics = new LinkedHashSet<>();
    private static final Set<String> accounts = new LinkedHashSet<>();
    private static String acceptTime;
    private static boolean paused;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static void setUserAccount(Context context, String account, String category) {
        accounts.add(account);
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        accounts.remove(account);
    }

    public static List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(accounts);
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }

    /**
     * Formats the window only, so 8, 0, 22, 30 gives "08:00-22:30"; the SDK also limits when
     * messages are shown.
     */
    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        acceptTime = String.format("%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
    }

    public static void pausePush(Context context, String category) {
        paused = true;
    }

    public static void resumePush(Context context, String category) {
        paused = false;
    }

    public static void clearNotification(Context context) {
    }
}
