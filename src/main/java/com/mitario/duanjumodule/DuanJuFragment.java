/*
 * Shows a DPSdk short-drama home page inside a full-width translucent dialog anchored to the top
 * of the screen, leaving a strip at the bottom for the host page's tab bar. DuanJuTool calls
 * newInstance, which stores the options, the JS callback and the module in static fields shared by
 * every instance, and then adds the fragment. onCreateDialog sizes the window and onCreateView
 * inflates a container. onViewCreated either builds the drama widget at once or first starts the
 * ad SDK and DPSdk and builds it from the start callback. SDK events are forwarded to JS as JSON
 * objects, and close removes the fragment and drops the callback.
 */
package com.mitario.duanjumodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDramaHomeParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDramaHomeListener;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.Map;

public class DuanJuFragment extends DialogFragment {
    /**
     * Host activity captured in onCreate and used for the dialog, the display size and SDK init,
     * so it is null until onCreate has run.
     */
    private Activity mContext;
    /**
     * Becomes true once the drama widget's fragment has been queued in the child manager, so a
     * second call to showDuanJuChang adds nothing. It is an instance field, so a new fragment
     * instance starts at false and builds again.
     */
    private boolean isInited = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework writes the child fragments' state after onSaveInstanceState, so it is
        // dropped here before it would be restored.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity returns the host here.
        mContext = getActivity();
        // setStyle only takes effect when it is called before the dialog is created, which doing
        // it in onCreate ensures.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The framework state is saved first, and then the child-fragment entry is replaced with
        // null; the framework writes it again after this hook, and onCreate drops it. On restore,
        // the SDK's child fragment is not recreated, and the content is rebuilt only through
        // onViewCreated.
        super.onSaveInstanceState(outState);
        // 不保存子 Fragment 的状态
        outState.putParcelable("android:support:fragments", null);
    }

    /**
     * These fields are static, so every instance shares them for the life of the process.
     * newInstance overwrites them, and a later instance therefore also redirects an earlier one's
     * events to the newer callback. close sets the callback to null, after which callback() and
     * the listeners send nothing.
     */
    private static UniJSCallback myUniJSCallback;
    /**
     * Read by onCreateDialog for tabbarheight and by showDuanJuChang for the widget options. Both
     * treat null as nothing to show, which is the case when a restored fragment runs in a fresh
     * process.
     */
    private static JSONObject myOptions;
    private static DuanJuTool moduleTool;
    /**
     * Must be called before the fragment is shown, because the dialog and the widget read the
     * static fields set here and not the arguments Bundle, which stays empty.
     */
    public static DuanJuFragment newInstance(JSONObject options, UniJSCallback uniJSCallback,DuanJuTool modTool) {
        myOptions = options;
        myUniJSCallback = uniJSCallback;
        moduleTool = modTool;
        Bundle args = new Bundle();
        DuanJuFragment fragment = new DuanJuFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is built on the activity captured in onCreate and uses its own no-title
        // translucent theme, separate from the one passed to setStyle.
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        // Pixels per dp, used to turn the tabbarheight option into pixels.
        float density = getResources().getDisplayMetrics().density;
        // With no options (the fragment was restored after the process died) there is nothing to
        // show: the dialog is dismissed at once and returned undecorated.
        if (myOptions == null) {
            dismiss();
            return dialog;
        }
        // The "tabbarheight" value must be an Integer, or the cast throws ClassCastException. It
        // is in dp, multiplied by the density and rounded to whole pixels: 126 at density 3.0
        // gives 126*3 + 0.5 = 378.5, which truncates to 378.
        int tabBarHeight = (int) ((int)myOptions.getOrDefault("tabbarheight",126)*density + 0.5f);
        if (window != null) {
            // Full size of the default display in pixels, taken from getDisplaySize.
            Point size = getDisplaySize();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置弹出动画
            params.windowAnimations = android.R.style.Animation_Dialog;
            // 设置对话框的宽高
            params.width = size.x;
            // The dialog stops tabBarHeight pixels short of the bottom. A 2400 px tall display
            // with the default 126 dp at density 3.0 gives 2400 - 378 = 2022 px.
            params.height = size.y-tabBarHeight;
            // 设置Dialog的重心
            params.gravity = Gravity.TOP;
            // 设置X轴和Y轴的偏移
            params.x = 0;
            params.y = 0;
            // The window takes key events, so the handler below gets them, while touches outside
            // it (the tab bar below) still reach the page beneath.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // 拦截返回键和Home键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // BACK and HOME are reported as consumed, so back does not cancel the dialog even
                // though it is cancelable. Every other key returns false and gets the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    result = true;
                }
                return result;
            }
        });
        // requestWindowFeature only works before any content is set on the dialog, and the
        // fragment sets its view later, after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back is consumed by the key listener and outside touches do not cancel, so in practice
        // the dialog goes away only through close or the removal of the fragment.
        dialog.setCancelable(true);
        // 设置点击屏幕Dialog不消失
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @SuppressWarnings("ReplaceWithKtxCall")
    public Point getDisplaySize() {
        WindowManager manager = mContext.getWindowManager();
        Point size = new Point();
        manager.getDefaultDisplay().getSize(size);
        return size;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout supplies R.id.fragment_container, into which showDuanJuChang adds
        // the SDK's fragment.
        return inflater.inflate(R.layout.activity_fragment_container, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // When DPSdk has already started, for example through DuanJuTool.initSDK, the widget is
        // built at once. Otherwise the ad SDK is started here with its own config, which differs
        // from DuanJuTool's in allowing pages on the lock screen and in starting DPSdk with debug
        // on.
        if (DPSdk.isStartSuccess()) {
            showDuanJuChang(myOptions);
        }else{
            // 仅华为/荣耀设备允许通知栏提示
            String brand = Build.MANUFACTURER;
            boolean isHuawei = ("Huawei".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand));
            TTAdConfig config = new TTAdConfig.Builder()
                    //必填：appId
                    .appId("YOUR_APP_ID")
                    .useTextureView(true)
                    //必填：appName
                    .appName("示例应用")
                    .titleBarTheme(1)
                    .allowShowNotify(isHuawei)
                    .allowShowPageWhenScreenLock(true)
                    .debug(false)
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(true)
                    .needClearTaskReset()
                    .customController(new TTCustomController() {
                        // The ad SDK may read phone state but may not use location or record
                        // audio.
                        @Override
                        public boolean isCanUsePhoneState() {
                            return true;
                        }
                        @Override
                        public boolean isCanUseLocation() {
                            return false;
                        }
                        @Override
                        public boolean isCanUsePermissionRecordAudio() {
                            return false;
                        }
                    })
                    .build();
            // The drama SDK is started only after ad init succeeds. On fail nothing is shown, and
            // the JS side receives a "fail" event with the SDK's code.
            TTAdSdk.init(mContext, config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    DPSdkConfig dpConfig = new DPSdkConfig.Builder().debug(true).build();
                    // DPSdk takes its settings from the named JSON config file, and it is
                    // initialized before start is called.
                    DPSdk.init(mContext, "SDK_Setting_5286101.json", dpConfig);
                    DPSdk.start(new DPSdk.StartListener() {
                        @Override
                        public void onStartComplete(boolean isSuccess, String msg) {
                            Log.d("233333", msg);
                            // Built only on success. showDuanJuChang itself stops repeat builds
                            // through isInited.
                            if (isSuccess) {
                                showDuanJuChang(myOptions);
                            } else {
                                // The start listener gives only a success flag and a message, so
                                // -1 is sent as the code for a DPSdk start failure.
                                callback(-1, "other", "fail", null, msg);
                            }
                        }
                    });
                }

                @Override
                public void fail(int code, String msg) {
                    Log.d("233333", msg);
                    // The ad SDK's own error code and message are passed through unchanged.
                    callback(code, "other", "fail", null, msg);
                }
            });
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // close also calls finish. Calling it here as well removes the fragment from its manager
        // however it was destroyed, and removing a fragment that is already gone does nothing.
        finish();
    }
    public void finish() {
        // Null when the fragment is no longer attached to a manager, in which case there is
        // nothing to remove.
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes the fragment, dismisses the dialog and clears the static JS callback, so SDK events
     * that arrive later are dropped by callback() and the listeners' null checks.
     */
    public void close() {
        finish();
        dismiss();
        if (myUniJSCallback != null) {
            myUniJSCallback = null;
        }
    }

    @SuppressLint("RestrictedApi")
    private void showDuanJuChang(JSONObject options) {
        // Nothing is built without options, or once the fragment has left its manager (the SDK
        // start answered late).
        if (isInited || options == null || !isAdded()) {
            return;
        }
        // The home-page listener sends only a fixed onItemClick event. Neither the clicked drama
        // nor its extra map is forwarded to JS.
        DPWidgetDramaHomeParams params = DPWidgetDramaHomeParams.obtain().listener(new

                                                                           IDPDramaHomeListener() {
                                                                               @Override
                                                                               public void onItemClick(DPDrama dpDrama, Map<String, Object> extraMap) {
                                                                                   if (myUniJSCallback != null) {
                                                                                       JSONObject data = new JSONObject();
                                                                                       data.put("code", 0);
                                                                                       data.put("type", "IDPDramaHomeListener");
                                                                                       data.put("func", "onItemClick");
                                                                                       myUniJSCallback.invokeAndKeepAlive(data);
                                                                                   }
                                                                               }
                                                                           });
        // Each option is cast to a boxed type, so a value of another JSON type throws
        // ClassCastException. Defaults apply only when the key is absent; for example,
        // isShowBackBtn defaults to false and isHideMore to true.
        params.mShowBackBtn = (Boolean) options.getOrDefault("isShowBackBtn", false);
        params.mTopDramaId = (Integer) options.getOrDefault("mTopDramaId", 0);
        params.mTopDramaIds = (List) options.getOrDefault("mTopDramaIds", null);
        // freeSet and lockSet default to -1 and are handed to the SDK's detail config as given.
        params.mDetailConfig.freeSet = (Integer) options.getOrDefault("freeSet", -1);
        params.mDetailConfig.lockSet = (Integer) options.getOrDefault("lockSet", -1);
        params.mDetailConfig.mIsHideMore = (Boolean) options.getOrDefault("isHideMore", true);
        // Each drama-player event is sent through callback() with type IDPDramaListener and the
        // SDK's extra map serialized to a JSON string. onDPRequestSuccess sends nothing.
        params.mDetailConfig.mListener = new IDPDramaListener() {
            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> list) {
            }

            @Override
            public void onDPRequestFail(int code, String msg, Map<String, Object> extraMap) {
                callback(code, "IDPDramaListener", "onDPRequestFail", extraMap, msg);
            }

            @Override
            public void onDPClose() {
                callback(0, "IDPDramaListener", "onDPClose", null, "");
            }

            @Override
            public void onDPVideoOver(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDPVideoOver", extraMap, "");
            }

            @Override
            public void onDPVideoPlay(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDPVideoPlay", extraMap, "");
            }

            @Override
            public void onDPRequestStart(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDPRequestStart", extraMap, "");
            }

            @Override
            public void onDPVideoPause(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDPVideoPause", extraMap, "");
            }

            @Override
            public void onDPVideoContinue(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDPVideoContinue", extraMap, "");
            }

            @Override
            public void onDPVideoCompletion(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDPVideoCompletion", extraMap, "");
            }

            // 单集切换
            @Override
            public void onDramaSwitch(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDramaSwitch", extraMap, "");
            }

            //打开选集面板
            @Override
            public void onDramaGalleryShow(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDramaGalleryShow", extraMap, "");
            }

            //选集面板项点击
            @Override
            public void onDramaGalleryClick(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onDramaGalleryClick", extraMap, "");
            }

            @Override
            public void onRewardDialogShow(Map<String, Object> extraMap) {
                callback(0, "IDPDramaListener", "onRewardDialogShow", extraMap, "");
            }

            @Override
            public void onUnlockDialogAction(String action, Map<String, Object> extraMap) {
                // Built by hand instead of through callback() because it also carries the unlock
                // action string next to the serialized map.
                if (myUniJSCallback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", 0);
                    data.put("type", "IDPDramaListener");
                    data.put("func", "onUnlockDialogAction");
                    data.put("action", action);
                    data.put("data", JSON.toJSONString(extraMap));
                    data.put("msg", "");
                    myUniJSCallback.invokeAndKeepAlive(data);
                }
            }

        };
        // Ad events go out the same way with type IDPAdListener. A request failure carries the
        // SDK's code and message, and a fill failure, which gives no code, is sent with -1.
        params.mDetailConfig.mAdListener =
                new IDPAdListener() {
                    @Override
                    public void onDPAdRequest(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdRequest", map, "");
                    }

                    @Override
                    public void onDPAdRequestSuccess(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdRequestSuccess", map, "");
                    }

                    @Override
                    public void onDPAdRequestFail(int code, String msg, Map<String, Object> map) {
                        callback(code, "IDPAdListener", "onDPAdRequestFail", map, msg);
                    }

                    @Override
                    public void onDPAdFillFail(Map<String, Object> map) {
                        callback(-1, "IDPAdListener", "onDPAdFillFail", map, "");
                    }

                    @Override
                    public void onDPAdShow(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdShow", map, "");
                    }

                    @Override
                    public void onDPAdPlayStart(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdPlayStart", map, "");
                    }

                    @Override
                    public void onDPAdPlayPause(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdPlayPause", map, "");
                    }

                    @Override
                    public void onDPAdPlayContinue(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdPlayContinue", map, "");
                    }

                    @Override
                    public void onDPAdPlayComplete(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdPlayComplete", map, "");
                    }

                    @Override
                    public void onDPAdClicked(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onDPAdClicked", map, "");
                    }

                    @Override
                    public void onRewardVerify(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onRewardVerify", map, "");
                    }

                    @Override
                    public void onSkippedVideo(Map<String, Object> map) {
                        callback(0, "IDPAdListener", "onSkippedVideo", map, "");
                    }
                };
        // The SDK returns the drama home as a widget. Its fragment is hosted in this fragment's
        // child manager, so it lives inside the dialog's view.
        IDPWidget dramaHome = DPSdk.factory().createDramaHome(params);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The fragment goes into the container from the inflated layout, so this only works after
        // onCreateView, which is why it is called from onViewCreated or later.
        transaction.add(R.id.fragment_container, dramaHome.getFragment());
        // The SDK start callback can arrive after the host's state has been saved; the child
        // fragment is not kept in that state anyway.
        transaction.commitAllowingStateLoss();
        // Set once the add is queued, so any later call to showDuanJuChang returns at once.
        isInited = true;
        // Tells JS that the widget is queued for display. Unlike callback(), this message has no
        // data key.
        if (myUniJSCallback != null) {
            JSONObject data = new JSONObject();
            data.put("code", 0);
            data.put("type", "other");
            data.put("func", "success");
            data.put("msg", "加载短剧场ing...");
            myUniJSCallback.invokeAndKeepAlive(data);
        }
    }

    /**
     * Shared sender for SDK events. It builds {code, type, func, data, msg} with the map
     * serialized by fastjson, where a null map becomes the string "null". It keeps the JS callback
     * alive for further events and sends nothing once the callback has been cleared.
     */
    private static void callback(int code, String type, String func, Map<String, Object> map, String msg) {
        if (myUniJSCallback != null) {
            JSONObject data = new JSONObject();
            data.put("code", code);
            data.put("type", type);
            data.put("func", func);
            data.put("data", JSON.toJSONString(map));
            data.put("msg", msg);
            myUniJSCallback.invokeAndKeepAlive(data);
        }
    }
}
