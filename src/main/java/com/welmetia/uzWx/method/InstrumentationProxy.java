/*
 * Wraps a given Instrumentation and forwards every lifecycle and creation call to it unchanged.
 * The single change is in execStartActivity: an intent started from a Context that is not an
 * Activity gets FLAG_ACTIVITY_NEW_TASK added before it is handed on, so activities can be started
 * from the application or a service context. The proxy keeps no state of its own beyond the
 * wrapped instance.
 */
package com.welmetia.uzWx.method;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Wraps the process's Instrumentation: an activity started from a context that is no Activity gets
 * FLAG_ACTIVITY_NEW_TASK; everything else goes to the original.
 */
public class InstrumentationProxy extends Instrumentation {
    /**
     * The wrapped Instrumentation; every call, including the one changed below, ends up here.
     */
    private final Instrumentation mBase;

    public InstrumentationProxy(Instrumentation base) {
        this.mBase = base;
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        // Starting an activity from a non-Activity context without NEW_TASK makes the framework
        // throw. The flag is added to the caller's own Intent object, so the caller sees the
        // change too.
        if (!(who instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Passes the target, the request code and the options on unchanged, so results and
        // transitions behave as they would without the proxy.
        return mBase.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return mBase.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        mBase.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        mBase.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        mBase.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        mBase.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        mBase.callActivityOnDestroy(activity);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        mBase.callApplicationOnCreate(app);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        mBase.finish(resultCode, results);
    }
}
