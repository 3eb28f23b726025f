// Stand-in for Heytap's (OPPO) push SDK: keeps the register id, paused state and push time in memory
// and answers the register callback at once with success codes.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HeytapPushManager {
    private static ICallBackResultService callback;
    private static String registerId;
    private static boolean paused;
    private static List<Integer> pushDays = new ArrayList<>();
    private static String pushTime;

    public static void init(Context context, boolean debug) {
    }

    /**
     * Always true here; the real SDK answers false on phones without Heytap push.
     */
    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService resultService) {
        callback = resultService;
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onRegister(0, registerId);
    }

    /** Asks for the register id again; the answer comes to the register callback. */
    public static void getRegister() {
        callback.onRegister(0, registerId);
    }

    public static void unRegister() {
        registerId = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void pausePush() {
        paused = true;
    }

    public static void resumePush() {
        paused = false;
    }

    /** The status comes to the register callback: 0 running, 1 paused. */
    public static void getPushStatus() {
        if (callback != null) {
            callback.onGetPushStatus(0, paused ? 1 : 0);
        }
    }

    /**
     * A fixed number here; the real SDK reports its own version.
     */
    public static int getSDKVersionCode() {
        return 3100;
    }

    public static void setPushTime(List<Integer> weekDays, int startHour, int startMin, int endHour, int endMin) {
        pushDays = new ArrayList<>(weekDays);
        pushTime = String.format("%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
        if (callback != null) {
            callback.onSetPushTime(0, pushDays + " " + pushTime);
        }
    }

    public static void clearNotifications() {
    }

    public static void requestNotificationPermission() {
    }
}
