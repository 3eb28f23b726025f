/*
 * Shows a short-drama SDK's Draw video feed in a translucent dialog pinned to the top of the
 * screen, leaving a strip at the bottom for the host's tab bar, and passes its player and ad
 * events to a uni-app JS callback. newInstance stores options, callback and tool in static fields.
 * onCreateDialog sizes the window from those options, and onCreateView inflates a container.
 * onViewCreated either builds the feed at once or first initialises the ad SDK and then starts the
 * drama SDK. showDrawVideo adds the SDK's fragment as a child and wires its listeners to callback,
 * which wraps each event as JSON.
 */
package com.mitario.duanjumodule;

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
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.Map;

public class DrawVideoFragment extends DialogFragment {
    /**
     * The host activity, captured in onCreate; the dialog, getDisplaySize and SDK initialisation
     * all need it, so none of them can run before onCreate.
     */
    private Activity mContext;
    /**
     * These are static, so they hold the values from the latest newInstance call and are shared by
     * every instance. After the process is recreated they are null, and onCreateDialog then
     * dismisses.
     */
    private static JSONObject myOptions;
    private static DuanJuTool moduleTool;
    private static UniJSCallback myUniJSCallback;

    /**
     * Per instance and set only by showDrawVideo after its commit, so a widget is added at most
     * once to each fragment.
     */
    private boolean isInited=false;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        // The framework writes the child fragments' state after onSaveInstanceState, so it is
        // dropped here before it would be restored.
        if(savedInstanceState!=null){
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setStyle(STYLE_NORMAL,android.R.style.Theme_Translucent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Null is put under this key, but the framework writes the child fragments' state there
        // after this hook; onCreate drops it, so they are not restored after the process is
        // recreated. The Draw widget is then built fresh in onViewCreated.
        outState.putParcelable("android:support:fragments", null );

    }

    /**
     * The Bundle stays empty; options, callback and tool live only in the static fields, so a
     * later call replaces them for any instance still showing.
     */
    public static DrawVideoFragment newInstance(JSONObject options, UniJSCallback uniJSCallback,DuanJuTool tool) {
        myOptions=options;
        myUniJSCallback=uniJSCallback;
        moduleTool=tool;
        Bundle args = new Bundle();
        DrawVideoFragment fragment = new DrawVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

        Window window = dialog.getWindow();
        // The density is read before the options check, and it turns the dp height in options into
        // pixels.
        float scale = getResources().getDisplayMetrics().density;
        // Without options there is nothing to size or show, so the dialog is dismissed and
        // returned unconfigured.
        if(myOptions==null){
            dismiss();
            return dialog;
        }
        // Height in raw pixels comes from "tabbarheight" in dp (default 208) times density,
        // rounded half up. At density 2.0 the default gives 208*2 + 0.5 = 416.5, truncated to 416.
        // A value in options that is not an Integer makes the cast throw.
        int tabbarheight=(int) (((Integer)myOptions.getOrDefault("tabbarheight",208))*scale + 0.5f);
        // When there is a window, it gets the full display width and the height less the tab bar.
        // setFlags sets NOT_TOUCH_MODAL, and because NOT_FOCUSABLE is in the mask but not in the
        // flags, it is cleared, so the window keeps focus for key events.
        if (window != null) {
            Point p = getDisplaySize();

            WindowManager.LayoutParams params = window.getAttributes();

            // 让Dialog 宽度充满整个屏幕，高度减去底部tabbar
            params.windowAnimations = android.R.style.Animation_Dialog;
            params.width = p.x;
            // With gravity TOP and x and y 0, the uncovered strip is at the bottom. For example, a
            // 1080x2340 display with the 416 px default gives a 1080x1924 window.
            params.height = p.y-tabbarheight;
            params.gravity = Gravity.TOP;  //顶部显示
            params.x=0;
            params.y=0;
            //设置属性: key events reach the listener below, touches outside reach the tab bar beneath
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        //监听按键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back and Home are consumed, so the Back key does not close the dialog even
                // though it is cancelable; it ends through close, dismiss or destruction in code.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    return true;//不执行父类点击事件
                }
                return false;//继续执行父类其他点击事件
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Dialog的标题

        dialog.setCancelable(true);
        // A touch outside does not cancel the dialog; together with NOT_TOUCH_MODAL such touches
        // go to what lies beneath.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
    /**
     * 获取屏幕尺寸
     */
    public Point getDisplaySize() {
        // Fills the point with the pixel size of the activity's default display; onCreateDialog
        // uses both x and y.
        WindowManager windowManager = mContext.getWindowManager();
        Point p = new Point();
        windowManager.getDefaultDisplay().getSize(p);

        return p;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies R.id.fragment_container, into which showDrawVideo later adds the
        // SDK's Draw fragment.
        return inflater.inflate(R.layout.activity_fragment_container, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

            //初始化穿山甲

        if(DPSdk.isStartSuccess()){
            // When a drama SDK is already started, for example by an earlier show, it is reused
            // and the widget is built straight away without reinitialising anything.
            showDrawVideo(myOptions);
        }else{
            // Notification prompts from the ad SDK are allowed only when the manufacturer string
            // is exactly "Huawei" or "HONOR".
            boolean isHuawei = "Huawei".equals(Build.MANUFACTURER)||"HONOR".equals(Build.MANUFACTURER);
            // The ad SDK is configured and initialised first. Its custom controller refuses
            // location and audio recording and allows phone state. The drama SDK is set up only
            // inside the success callback, so the two always start in that order.
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId("YOUR_APP_ID")// 穿山甲 appid
                    .useTextureView(true) //使用TextureView控件播放视频
                    .appName("示例应用")   //APP的名称
                    .titleBarTheme(1)//落地页主题
                    .allowShowNotify(isHuawei)  //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                    .debug(false)  //是否打开调试日志
                    .directDownloadNetworkType(4,3) //允许直接下载的网络状态集合
                    .supportMultiProcess(true)   //是否支持多进程
                    .needClearTaskReset()
                    .customController(new TTCustomController() {
                        @Override
                        public boolean isCanUseLocation() {

                            return false;

                        }
                        @Override
                        public boolean isCanUsePhoneState() {

                            return true;

                        }



                        @Override

                        public boolean isCanUsePermissionRecordAudio() {

                            return false;

                        }

                    })
                    .build();
            //初始化sdk
            TTAdSdk.init(mContext,config,new TTAdSdk.InitCallback() {
                // Runs once the ad SDK is ready; the drama SDK is then initialised from the named
                // settings asset with logging on, and started.
                @Override
                public void success() {
                    //初始化短剧sdk
                    DPSdkConfig dpConfig = new DPSdkConfig.Builder()
                            .debug(true) // 是否打印日志
                            .build();
                    // 初始化SDK
                    DPSdk.init(mContext, "SDK_Setting_5286101.json", dpConfig);
                    // 启动短剧SDK
                    DPSdk.start(new DPSdk.StartListener() {
                        @Override
                        public void onStartComplete(boolean isSuccess, String errorMsg) {
                            // Log.d needs a non-null message, so errorMsg being null on a
                            // successful start would make this line throw before the widget is
                            // built.
                            Log.d("233333",errorMsg);
                            // The Draw widget is built only when the start succeeded; a failure
                            // goes to JS.
                            if(isSuccess){
                                showDrawVideo(myOptions);
                            }else{
                                // Start failures carry no numeric code here, so -1 is sent with
                                // the SDK's message under type "other" and func "fail".
                                callback(-1,"other","fail",null,errorMsg);
                            }
                        }});
                }

                @Override
                public void fail(int code, String msg) {
                    Log.d("233333",msg);
                    // Ad SDK init failure reaches JS with the SDK's own code, and the drama SDK is
                    // then never initialised or started.
                    callback(code,"other","fail",null,msg);
                }
            });



        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the fragment here means a destroy started by the system also takes it out of
        // its manager, not only an explicit close.
        this.finish();
    }
    public void finish()
    {
        // The manager is null once the fragment is no longer attached, so removal is skipped then.
        // commitAllowingStateLoss lets removal run even after state was saved.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null)
            return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes and dismisses, then drops the static callback, so events the SDK sends afterwards
     * are not delivered to JS by callback or by the success notice.
     */
    public void close(){
        this.finish();
        this.dismiss();
        if(myUniJSCallback!=null){
            myUniJSCallback=null;
        }
    }



    // 显示穿山甲小视频
    private void showDrawVideo(JSONObject options){
        // This guard keeps the Draw fragment from being added twice, for example when the view is
        // created again, and builds nothing without options or once the fragment has left its
        // manager (the SDK start answered late).
        if(this.isInited||options==null||!isAdded()){
            return;
        }
        DPWidgetDrawParams dpWidgetDrawParams = DPWidgetDrawParams.obtain();
        // 设置关闭按钮是否隐藏
        dpWidgetDrawParams.mIsHideClose = (Boolean) options.getOrDefault("isHideClose",true);
        dpWidgetDrawParams.mIsShowGuide = false;
        // 设置顶部tab类型
        dpWidgetDrawParams.drawChannelType(1);
        // 隐藏顶部tab
        dpWidgetDrawParams.hideChannelName((Boolean) options.getOrDefault("isHideChannelName",true));
        // 添加自己的监听器
        dpWidgetDrawParams.mListener = new IDPDrawListener() {
            @Override
            public void onDPRequestSuccess(@NonNull List<Map<String, Object>> data) {
                // 数据请求成功
            }

            @Override
            public void onDPRequestFail(int code, String msg, Map<String, Object> extraInfo) {
                // 数据请求失败
                callback(code,"IDPDrawListener","onDPRequestFail",extraInfo,msg);
            }

            @Override
            public void onDPRefreshFinish() {
                // Draw刷新完成
                callback(0,"IDPDrawListener","onDPRefreshFinish",null,"");
            }

            @Override
            public void onDPVideoPlay(@NonNull Map<String, Object> data){
                // 视频开始播放
                callback(0,"IDPDrawListener","onDPVideoPlay",data,"");

            }

            @Override
            public void onDPVideoPause(@NonNull Map<String, Object> data) {
                // 视频暂停播放
                callback(0,"IDPDrawListener","onDPVideoPause",data,"");
            }

            @Override
            public void onDPVideoContinue(@NonNull Map<String, Object> data) {
                // 视频继续播放
                callback(0,"IDPDrawListener","onDPVideoContinue",data,"");
            }

            @Override
            public void onDPVideoCompletion(@NonNull Map<String, Object> data) {
                // 视频播放完毕
                callback(0,"IDPDrawListener","onDPVideoCompletion",data,"");
            }

            @Override
            public void onDPPageChange(int position, @NonNull Map<String, Object> data) {
                // 页面切换
                callback(position,"IDPDrawListener","onDPPageChange",data,"");
            }

            @Override
            public void onDPVideoOver(@NonNull Map<String, Object> data) {
                // 视频播放结束
                callback(0,"IDPDrawListener","onDPVideoOver",data,"");
            }

            @Override
            public void onDPClose() {
                // 用户点击Draw页面的关闭按钮
                callback(0,"IDPDrawListener","onDPClose",null,"");
            }

            @Override
            public void onDPClickAvatar(@NonNull Map<String, Object> data) {
                // 用户点击头像
                callback(0,"IDPDrawListener","onDPClickAvatar",data,"");
            }

            @Override
            public void onDPClickAuthorName(@NonNull Map<String, Object> data) {
                // 用户点击用户名
                callback(0,"IDPDrawListener","onDPClickAuthorName",data,"");
            }

            @Override
            public void onDPClickLike(boolean like,@NonNull Map<String, Object> data) {
                // 用户点击喜欢
                callback(0,"IDPDrawListener","onDPClickLike",data,"");
            }

            @Override
            public void onDPClickComment(@NonNull Map<String, Object> data) {
                // 用户点击评论
                callback(0,"IDPDrawListener","onDPClickComment",data,"");
            }

            @Override
            public void onDPClickShare(@NonNull Map<String, Object> data) {
                // 用户点击分享
                callback(0,"IDPDrawListener","onDPClickShare",data,"");
            }

            @Override
            public void onDPRequestStart(@NonNull Map<String, Object> data) {
                // 开始请求数据
                callback(0,"IDPDrawListener","onDPRequestStart",data,"");
            }

        };
        dpWidgetDrawParams.mAdListener = new IDPAdListener() {

            @Override
            public void onDPAdRequest(@NonNull Map<String, Object> extraInfo) {
                // 广告开始请求
                callback(0,"IDPAdListener","onDPAdRequest",extraInfo,"");
            }

            @Override
            public void onDPAdRequestSuccess(@NonNull Map<String, Object> extraInfo) {
                // 广告请求成功
                callback(0,"IDPAdListener","onDPAdRequestSuccess",extraInfo,"");
            }

            @Override
            public void onDPAdRequestFail(int code, String msg, @NonNull Map<String, Object> extraInfo) {
                // 广告请求失败
                callback(code,"IDPAdListener","onDPAdRequestFail",extraInfo,msg);
            }

            @Override
            public void onDPAdFillFail(@NonNull Map<String, Object> extraInfo) {
                // 广告填充失败
                callback(-1,"IDPAdListener","onDPAdFillFail",extraInfo,"");
            }

            @Override
            public void onDPAdShow(@NonNull Map<String, Object> extraInfo) {
                // 广告展示
                callback(0,"IDPAdListener","onDPAdShow",extraInfo,"");
            }

            @Override
            public void onDPAdPlayStart(@NonNull Map<String, Object> extraInfo) {
                // 广告播放开始
                callback(0,"IDPAdListener","onDPAdPlayStart",extraInfo,"");
            }

            @Override
            public void onDPAdPlayPause(@NonNull Map<String, Object> extraInfo) {
                // 广告播放暂停
                callback(0,"IDPAdListener","onDPAdPlayPause",extraInfo,"");
            }

            @Override
            public void onDPAdPlayContinue(@NonNull Map<String, Object> extraInfo) {
                // 广告播放继续
                callback(0,"IDPAdListener","onDPAdPlayContinue",extraInfo,"");
            }

            @Override
            public void onDPAdPlayComplete(@NonNull Map<String, Object> extraInfo) {
                // 广告播放结束
                callback(0,"IDPAdListener","onDPAdPlayComplete",extraInfo,"");
            }

            @Override
            public void onDPAdClicked(@NonNull Map<String, Object> extraInfo) {
                // 广告被点击
                callback(0,"IDPAdListener","onDPAdClicked",extraInfo,"");
            }

        };

        // 调用SDK接口获取Draw视频页Fragment
        IDPWidget widget = DPSdk.factory().createDraw(dpWidgetDrawParams);
        // Draw Fragment
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        // The widget's fragment becomes a child of this dialog fragment inside the inflated
        // container, so it is removed along with this fragment.
        transaction.add(R.id.fragment_container,widget.getFragment());
        // The start can answer after the host's state was saved; the child is not kept in it.
        transaction.commitAllowingStateLoss();
        // Set only after the commit, so any later call to showDrawVideo returns at the guard.
        isInited=true;
        if(myUniJSCallback!=null){
            // The load notice uses the same code, type, func and msg keys as callback but carries
            // no data key.
            JSONObject resJson=new JSONObject();
            resJson.put("code",0);
            resJson.put("type","other");
            resJson.put("func","success");
            resJson.put("msg","\u52a0\u8f7d\u5c0f\u89c6\u9891ing...");
            myUniJSCallback.invokeAndKeepAlive(resJson);

        }
    }

    /**
     * All listeners and both start failures report through this method. The data map is turned
     * into a JSON string by fastjson, so JS receives data as text inside the result.
     * invokeAndKeepAlive keeps the JS callback usable for the next event. Nothing is sent once
     * close has cleared the callback.
     */
    private static void callback(int code,String type,String func,Map<String, Object> data,String msg){
        if(myUniJSCallback!=null){
            JSONObject resJson=new JSONObject();
            resJson.put("code",code);
            resJson.put("type",type);
            resJson.put("func",func);
            resJson.put("data",JSON.toJSONString(data));
            resJson.put("msg",msg);
            myUniJSCallback.invokeAndKeepAlive(resJson);
        }
    }


}
