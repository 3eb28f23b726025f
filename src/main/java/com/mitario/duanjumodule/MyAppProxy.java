/*
 * Hooks uni-app's application startup for the main process and sub-processes; both hooks here are
 * empty.
 */
package com.mitario.duanjumodule;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class MyAppProxy implements UniAppHookProxy{
    @Override
    public void onCreate(Application application) {
        // 主进程创建时回调
    }

    @Override
    public void onSubProcessCreate(Application application) {
        // 子进程创建时回调
    }
}
