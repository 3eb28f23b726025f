/*
 * Gives a uni-app page JS-callable methods to start the ad SDK and DPSdk, open and close the
 * short-drama dialog and a draw-video fragment, read screen safe insets and ask for the ad SDK's
 * permissions. Each open method keeps its fragment in a static field and adds it only while that
 * field is null. The matching close method closes the fragment and clears the field, so each kind
 * is open at most once at a time. Answers reach JS through the given callback with
 * invokeAndKeepAlive, so one callback can receive several messages.
 */
package com.mitario.duanjumodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.DisplayCutout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class DuanJuTool extends UniModule {
        /**
         * Static, so every module instance shares it. Set by duanjuchang and cleared only by
         * closeduanjuchang.
         */
        private static DuanJuFragment duanjuFragment;
        /**
         * Static and shared in the same way. Set by showvideo and cleared only by closevideo.
         */
        private static DrawVideoFragment drawVideoFragment;
        // 初始化广告 SDK，成功后再初始化并启动短剧 SDK
        public static void initSDK(Context c) {
            // 仅华为/荣耀设备允许通知栏提示
            String brand = Build.MANUFACTURER;
            boolean isHuawei = ("Huawei".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand));
            // Uses the same ad config as the JS initSDK below. This path sends no result back to
            // the caller, so DPSdk.isStartSuccess is the way to find out later whether startup
            // worked.
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId("YOUR_APP_ID") //必填：appId
                    .useTextureView(true)
                    .appName("示例应用")
                    .titleBarTheme(1)
                    .allowShowNotify(isHuawei)
                    .allowShowPageWhenScreenLock(false)
                    .debug(false)
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(true)
                    .needClearTaskReset()
                    .customController(new TTCustomController() {
                        @Override
                        public boolean isCanUsePermissionRecordAudio() {
                            return false;
                        }
                        @Override
                        public boolean isCanUsePhoneState() {
                            return true;
                        }
                        @Override
                        public boolean isCanUseLocation() {
                            return false;
                        }
                    })
                    .build();

            // DPSdk is initialized and started only from the ad SDK's success callback, so it
            // never starts when ad init fails.
            TTAdSdk.init(c, config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    DPSdkConfig dpConfig = new DPSdkConfig.Builder().debug(false).build();
                    DPSdk.init(c, "SDK_Setting_5286101.json", dpConfig);
                    DPSdk.start(new DPSdk.StartListener() {
                        @Override
                        public void onStartComplete(boolean isSuccess, String msg) {
                        }
                    });
                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        }

        @UniJSMethod(uiThread = true)
        public void initSDK(JSONObject options, UniJSCallback callback) {
            // If DPSdk is already running, nothing is initialized again and the callback gets code
            // true at once.
            if(DPSdk.isStartSuccess()){
                if(callback!=null){
                    JSONObject data = new JSONObject();
                    data.put("code", true);
                    data.put("message","SDK已经启动");
                    callback.invokeAndKeepAlive(data);
                }
            }else{
                // 仅华为/荣耀设备允许通知栏提示
                String brand = Build.MANUFACTURER;
                boolean isHuawei = ("Huawei".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand));
                TTAdConfig config = new TTAdConfig.Builder()
                        .appId("YOUR_APP_ID") //必填：appId
                        .useTextureView(true)
                        .appName("示例应用")
                        .titleBarTheme(1)
                        .allowShowNotify(isHuawei)
                        .allowShowPageWhenScreenLock(false)
                        .debug(false)
                        .directDownloadNetworkType(4, 3)
                        .supportMultiProcess(true)
                        .needClearTaskReset()
                        .customController(new TTCustomController() {
                            @Override
                            public boolean isCanUsePermissionRecordAudio() {
                                return false;
                            }
                            @Override
                            public boolean isCanUsePhoneState() {
                                return true;
                            }
                            @Override
                            public boolean isCanUseLocation() {
                                return false;
                            }
                        })
                        .build();

                // The uni-app instance's context is used to initialize both SDKs.
                TTAdSdk.init(mUniSDKInstance.getContext(), config, new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        DPSdkConfig dpConfig = new DPSdkConfig.Builder().debug(false).build();
                        DPSdk.init(mUniSDKInstance.getContext(), "SDK_Setting_5286101.json", dpConfig);
                        DPSdk.start(new DPSdk.StartListener() {
                            @Override
                            public void onStartComplete(boolean isSuccess, String msg) {
                                // Here code holds the boolean start result, while the fail path
                                // below puts the ad SDK's integer error code in the same key, so
                                // JS receives either type.
                                if(callback!=null){
                                    JSONObject data = new JSONObject();
                                    data.put("code", isSuccess);
                                    data.put("message",msg);
                                    callback.invokeAndKeepAlive(data);
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String msg) {
                        if(callback!=null){
                            JSONObject data = new JSONObject();
                            data.put("code", code);
                            data.put("message",msg);
                            callback.invokeAndKeepAlive(data);
                        }
                    }
                });
            }
        }
        //test
        @UniJSMethod(uiThread = true)
        public void test(JSONObject options, UniJSCallback uniJSCallback) {
            // Passes its arguments straight to getSafeInset.
            getSafeInset(options, uniJSCallback);
        }
        @UniJSMethod(uiThread = true)
        public void getSafeInset(JSONObject options, UniJSCallback uniJSCallback) {
            // Below API 28 there is no cutout to read, and the status-bar fallback answers.
            // getRootWindowInsets returns null until the decor view is attached, so this call
            // assumes the page is already showing.
            DisplayCutout displayCutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ((Activity) mUniSDKInstance.getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() : null;
            // Both insets start at 0. Without a cutout only the top is filled from the status bar
            // height, and the bottom stays 0.
            int safeInsetBottom = 0;
            int safeInsetTop = 0;
            JSONObject json = new JSONObject();
            if (displayCutout != null) {
                safeInsetTop = displayCutout.getSafeInsetTop();
                safeInsetBottom = displayCutout.getSafeInsetBottom();
                // The displayCutout key is a marker telling JS where the numbers came from:
                // "displayCutout" or "null".
                json.put("displayCutout", "displayCutout");
            } else {
                // Looks up the system status_bar_height dimension by name. getIdentifier returns 0
                // when no such resource exists, and the top inset then stays 0.
                int resourceId = mUniSDKInstance.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    safeInsetTop = mUniSDKInstance.getContext().getResources().getDimensionPixelSize(resourceId);
                }
                json.put("displayCutout", "null");
            }
            // Both values are in pixels. The JSON is built in every case but sent only when a
            // callback was given.
            if (uniJSCallback != null) {
                json.put("SafeInsetBottom", safeInsetBottom);
                json.put("SafeInsetTop", safeInsetTop);
                uniJSCallback.invokeAndKeepAlive(json);
            }
        }

        @UniJSMethod(uiThread = true)
        public void duanjuchang(JSONObject options, UniJSCallback callback) {
            // Only one drama dialog at a time. Further calls are ignored, along with their options
            // and callback, until closeduanjuchang clears the field.
            if (duanjuFragment==null){
                Point size = new Point();
                ((Activity) mUniSDKInstance.getContext()).getWindowManager().getDefaultDisplay().getSize(size);
                // The uni-app context must be a FragmentActivity, or the cast throws
                // ClassCastException.
                FragmentTransaction fragmentTransaction = ((FragmentActivity) mUniSDKInstance.getContext()).getSupportFragmentManager().beginTransaction();
                duanjuFragment = DuanJuFragment.newInstance(options,callback,this);
                // Added with a tag but no container, so the DialogFragment shows as its own dialog
                // window. commitAllowingStateLoss lets the add go through after the activity has
                // saved its state.
                fragmentTransaction.add(duanjuFragment,"DuanJuFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        @UniJSMethod(uiThread = true)
        public void closeduanjuchang(JSONObject options, UniJSCallback callback){
            if (duanjuFragment!=null) {
                // close removes and dismisses the fragment and clears its static JS callback.
                // Clearing the field here lets duanjuchang open a new one.
                duanjuFragment.close();
                duanjuFragment=null;
            }
            // The success answer is sent whether or not a dialog was open.
            if(callback!=null){
                JSONObject data = new JSONObject();
                data.put("code", 0);
                data.put("message","closeduanjuchang success!");
                callback.invokeAndKeepAlive(data);
            }
        }

        @UniJSMethod(uiThread = true)
        public void showvideo(JSONObject options, UniJSCallback callback) {
            if (drawVideoFragment==null){
                FragmentTransaction fragmentTransaction = ((FragmentActivity) mUniSDKInstance.getContext()).getSupportFragmentManager().beginTransaction();
                // Created the same way as the drama dialog, with the options, the callback and
                // this module.
                drawVideoFragment = DrawVideoFragment.newInstance(options,callback,this);
                fragmentTransaction.add(drawVideoFragment,"DuanJuFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        @UniJSMethod(uiThread = true)
        public void closevideo(JSONObject options, UniJSCallback callback){
            if (drawVideoFragment!=null) {
                // Clearing the field lets showvideo add a new fragment.
                drawVideoFragment.close();
                drawVideoFragment=null;
            }
            if(callback!=null){
                JSONObject data = new JSONObject();
                data.put("code", 0);
                data.put("message","closevideo success!");
                callback.invokeAndKeepAlive(data);
            }
        }
        @UniJSMethod(uiThread = true)
        public void requestPermissionIfNecessary(JSONObject options, UniJSCallback callback){
            // Asks the ad SDK to request the permissions it needs from the uni-app context. The
            // success answer is sent as soon as the call returns, so it says nothing about what
            // the user granted.
            TTAdSdk.getAdManager().requestPermissionIfNecessary(mUniSDKInstance.getContext());
            if(callback!=null){
                JSONObject data = new JSONObject();
                data.put("code", 0);
                data.put("message","requestPermissionIfNecessary success!");
                callback.invokeAndKeepAlive(data);
            }
        }
}
