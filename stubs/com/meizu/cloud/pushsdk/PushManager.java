// Stand-in for Meizu's push SDK: keeps the push id, aliases and tags in memory. The real SDK answers
// through the app's MzPushMessageReceiver; this one sends nothing.
package com.meizu.cloud.pushsdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the push id, aliases and tags in static fields; register makes a random id only when none
 * is held, and the app id, key and push id arguments are ignored.
 */
public class PushManager {
    private static String pushId;
    private static final Set<String> aliases = new LinkedHashSet<>();
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void register(Context context, String appId, String appKey) {
        if (pushId == null) {
            pushId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void unRegister(Context context, String appId, String appKey) {
        pushId = null;
    }

    public static String getPushId(Context context) {
        return pushId;
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        aliases.add(alias);
    }

    public static void unSubScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        aliases.remove(alias);
    }

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        PushManager.tags.add(tags);
    }

    public static void unSubScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        PushManager.tags.remove(tags);
    }

    public static void clearNotification(Context context) {
    }
}
