/*
 * Exposes WeChat sharing, login, mini-program, clipboard and system-share features to uni-app
 * JavaScript as module methods. Most WeChat calls follow one sequence. First they check that
 * WeChat is installed, replying status false, code 3 if not. Next they lazily create the WxShare
 * or WxAuth helper and hand it the new options and callback, then register the single process-wide
 * WxReceiver and point it at the latest callback. Only then is the request started. The outcome
 * arrives later as a broadcast handled by WxReceiver, not as a return value. Most entry points
 * also store their callback in the static miniToApp field.
 */
package com.welmetia.uzWx;

import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welmetia.share.AppKeysData;
import com.welmetia.uzWx.method.InstrumentationProxy;
import com.welmetia.uzWx.method.WxAuth;
import com.welmetia.uzWx.method.WxShare;
import com.welmetia.uzWx.tasks.AccessTokenTask;
import com.welmetia.uzWx.utils.JsParamsUtil;
import com.welmetia.uzWx.utils.ShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class UzWx extends UniModule {

    /**
     * Static, so one receiver is registered per process; later module instances reuse it and only
     * swap its callback.
     */
    private static WxReceiver mShareReceiver;
    /**
     * Shared by all module instances and overwritten by almost every call, so it always holds the
     * most recent caller's callback.
     */
    public static UniJSCallback miniToApp;
    /**
     * Created on first use and reused by this module instance; each WeChat call refreshes its
     * options and callback before using it.
     */
    private WxShare mWxShare;
    private WxAuth mWxAuth;

    /**
     * Stores the keys from the appkeys array so WXConfige.getExistAppkey prefers them over its
     * defaults. The callback is not invoked here, only kept in miniToApp.
     */
    @UniJSMethod(uiThread = true)
    public void initAppKeys(JSONObject options, UniJSCallback callBackFunction) {
        AppKeysData.initAppKeysForJsonArray(options.getJSONArray("appkeys"));
        this.miniToApp = callBackFunction;
    }
    @UniJSMethod(uiThread = true)
    public void initAppKey(JSONObject options, UniJSCallback callBackFunction) {
        AppKeysData.initAppKeysForJson(options.getJSONArray("appkeys"));
        this.miniToApp = callBackFunction;
    }

    @UniJSMethod(uiThread = true)
    public void openUrl(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        // Wraps the process Instrumentation before sharing. A reflection failure is only logged
        // and the share still goes ahead.
        try {
            attachContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The 6 is the type given to the not-installed reply, which sends status false, code 3
        // whatever the type.
        if (isInstalled(options, callBackFunction, true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(7);
        }

    }


    @UniJSMethod(uiThread = true)
    public void systemShare(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        //需要分享的文本内容
        String text = options.getString("shareTitle");
        //分享到指定的包名,如果不传则为空
        String  packageName = options.getString("name");
        // With a package name the text goes straight to that app; without one, the user picks from
        // a system chooser titled 分享. Neither branch replies to the callback.
        if (packageName != null) {
            //发送文本
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(packageName);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            mUniSDKInstance.getContext().startActivity(intent);
        }else {
            //弹出应用列表选择分享
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            mUniSDKInstance.getContext().startActivity(Intent.createChooser(intent,"分享"));
        }
    }

 /**
  * 系统分享图片
  * @param options {scene:"场景", imgUrl:"图片地址"}
  * @param callBackFunction callBack function
  */
    @UniJSMethod(uiThread = true)
    public void systemShareImg(JSONObject options, UniJSCallback callBackFunction){
        this.miniToApp = callBackFunction;
        final Context context = mUniSDKInstance.getContext();
        String imgUrl = options.getString("imgUrl");//图片路径
        String scene = options.getString("scene");
        // Skips the install check, receiver registration and setModuleContext. An existing WxShare
        // therefore keeps the options and callback from whichever call created or last refreshed
        // it.
        if (mWxShare == null) {
            mWxShare = new WxShare(options, this, context);
        }
        mWxShare.ShareSave(imgUrl,context,scene);
    }
    /**
     * 删除系统分享图片
     * @param options 参数
     * @param callBackFunction callBack function
     */
    @UniJSMethod(uiThread = true)
    public void deleteShareImg(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        Context context = mUniSDKInstance.getContext();
        if (mWxShare == null) {
            mWxShare = new WxShare(options, this, context);
        }
        mWxShare.deleteShareImg(context);
    }

    @UniJSMethod(uiThread = true)
    public void isInstalled(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        // Passing false makes the helper reply with installed and code 0 whether or not WeChat is
        // present.
        isInstalled(options, callBackFunction,false,-1);
    }
    /**
     * 判断是否安装这个APP
     */
    @UniJSMethod(uiThread = true)
    public void isInstallAPP(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        String packageName = options.getString("packageName");
        // getPackageInfo throws NameNotFoundException for an absent package. The catch leaves
        // packageInfo null, which is reported as isInstallAPP false.
        PackageInfo packageInfo= null;
        try {
            packageInfo = mUniSDKInstance.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callBackFunction != null) {
            JSONObject ret = new JSONObject();
            ret.put("isInstallAPP", packageInfo != null);
            // invokeAndKeepAlive leaves the JS callback usable, so the same callback can receive
            // later replies.
            callBackFunction.invokeAndKeepAlive(ret);
        }
    }

    @UniJSMethod(uiThread = true)
    public void shareText(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true,6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(JsParamsUtil.SHARE_TEXT);
        }
    }
    /**
     * 分享多张图片
     */
    @UniJSMethod(uiThread = true)
    public void shareMutableImg(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true,6)) {
            // Downloaded images go to a wxShare folder at the external storage root. The mkdirs
            // result is not checked; if the folder cannot be made, each save fails and that image
            // is skipped.
            String systemSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String shareFilePath = systemSDPath + File.separator + "wxShare";
            File shareFilesFolder = new File(shareFilePath);
            if (!shareFilesFolder.exists()) {
                shareFilesFolder.mkdirs();
            }
            String description = options.getString("description");
            List<String> urlArr = new ArrayList<>();
            JsParamsUtil jsParamsUtil = JsParamsUtil.getInstance();
            // When imgs is absent nothing is shared and the callback is never called. This method
            // also never registers the receiver.
            if (options.getJSONArray("imgs") != null) {
                JSONArray jsonArray = options.getJSONArray("imgs");
                for (int i = 0; i < jsonArray.size(); i++) {
                    String url = (String) jsonArray.get(i);
                    if (url.startsWith("fs://")) {
                        urlArr.add(url);
                    } else {
                        //将网络图片转为bitmap后保存到本地
                        String fileName = url.substring(url.lastIndexOf('/'));
                        String filePath = shareFilePath + File.separator + fileName;
                        // A failed download gives a null bitmap, and saveBitmapFile then returns
                        // null without creating a file.
                        File bitmapFile = saveBitmapFile(filePath, jsParamsUtil.getBitmap(url));

                        // 保存失败的图片不分享
                        if (bitmapFile != null) {
                            urlArr.add(bitmapFile.getAbsolutePath());
                        }
                    }
                }
                // Receives only the entries that were kept, so the list is empty if every download
                // failed.
                ShareUtils.share9PicsToWXCircle(mUniSDKInstance.getContext(), description, urlArr);

            }


        }
    }

    /**
     * 分享图片
     */
    @UniJSMethod(uiThread = true)
    public void shareImage(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(JsParamsUtil.SHARE_IMAGE);
        }
    }

    /**
     * 分享图片 base64编码的
     */
    @UniJSMethod(uiThread = true)
    public void shareBase64Image(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(8);
        }
    }

    @UniJSMethod(uiThread = true)
    public void shareMusic(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(JsParamsUtil.SHARE_MUSIC);
        }
    }

    @UniJSMethod(uiThread = true)
    public void shareVideo(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(JsParamsUtil.SHARE_VIDEO);
        }
    }

    @UniJSMethod(uiThread = true)
    public void shareWebpage(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(JsParamsUtil.SHARE_WEB_PAGE);
        }
    }

    @UniJSMethod(uiThread = true)
    public void shareProgram(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(JsParamsUtil.SHARE_MINI_PROGRAM);
        }
    }

    @UniJSMethod(uiThread = true)
    public void launchMiniProgram(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(JsParamsUtil.LAUNCHMINI_MINI_PROGRAM);
        }
    }

    @UniJSMethod(uiThread = true)
    public void subscribeMsg(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(9);
        }
    }

    @UniJSMethod(uiThread = true)
    public void subscribeMiniProgramMessage(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        if (isInstalled(options, callBackFunction,true, 6)) {
            initWxShare(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxShare.share(10);
        }
    }
    @UniJSMethod(uiThread = true)
    public void auth(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        // Passes type 3 instead of 6, but the not-installed reply is the same status false, code
        // 3.
        if (isInstalled(options, callBackFunction,true, 3)) {
            initWxAuth(options, callBackFunction);
            registReciver(options, callBackFunction);
            mWxAuth.auth();
        }
    }

    @UniJSMethod(uiThread = true)
    public void getToken(JSONObject options, UniJSCallback callBackFunction) {
        this.miniToApp = callBackFunction;
        // Unlike the other WeChat calls, no install check or receiver registration comes before
        // the token request.
        initWxAuth(options, callBackFunction);
        mWxAuth.getAccessToken(AccessTokenTask.AccessTokenType.GET_TOKEN);
    }
    /**
     * 复制文本到剪切板
     */
    @UniJSMethod(uiThread = true)
    public void clipData(JSONObject options, UniJSCallback callBackFunction) {
        // Leaves miniToApp untouched and always replies status true once the clip is set. The
        // label is fixed; only options.text varies.
        final ClipboardManager clipboard = (ClipboardManager) mUniSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", options.getString("text"));
        clipboard.setPrimaryClip(clip);
        if (callBackFunction != null) {
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            callBackFunction.invokeAndKeepAlive(ret);
        }
    }
    /**
     * 获取剪切板文本
     */
    @UniJSMethod(uiThread = true)
    public void getClipData(JSONObject options, UniJSCallback callBackFunction) {
        final ClipboardManager clipboard = (ClipboardManager) mUniSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        String texts = "";
        // Only the first clip item is read. A missing clip, an empty clip or a non-text item all
        // give an empty string, and status is still true.
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence itemText = item.getText();
            texts = itemText != null ? itemText.toString() : "";
        }
        if (callBackFunction != null) {
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            ret.put("text", texts);
            callBackFunction.invokeAndKeepAlive(ret);
        }
    }
    /**
     * 将base64数据保存为文件
     */
    @UniJSMethod(uiThread = true)
    public  void saveBase64Img(JSONObject options, UniJSCallback callBack){
        this.miniToApp = callBack;
        String contentUrl = null;

        try {
            contentUrl = options.getString("contentUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The millisecond clock names the file, e.g. 12345 gives
        // <externalCache>/shareData/12345.png. Two calls in the same millisecond write to the same
        // file.
        long time = System.currentTimeMillis();
        String url = mUniSDKInstance.getContext().getExternalCacheDir() + "/" + "shareData" + "/" + time + ".png";

        File shareFilesFolder = new File(mUniSDKInstance.getContext().getExternalCacheDir() + "/" + "shareData");
        if (!shareFilesFolder.exists()) {
            shareFilesFolder.mkdirs();
        }

        File file = new File(shareFilesFolder.toString(), time + ".png");
        if (!file.exists() && file.isFile()) {// 如果该文件不存在，则创建文件
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // A missing or malformed contentUrl fails here and is answered below.
            byte[] imgBytes = Base64.getDecoder().decode(contentUrl);
            // try-with-resources closes the stream even when the write throws. Any failure, from
            // decoding through writing, is answered by the catch with status false and the
            // exception message.
            try (OutputStream out = new FileOutputStream(url)) {
                out.write(imgBytes);
                out.flush();
            }
            JSONObject ret = new JSONObject();

            ret.put("status", true);
            ret.put("msg", "success!");
            ret.put("url", url);
            // On success url is the absolute path just written, ready for a later share call.
            callBack.invokeAndKeepAlive(ret);
        } catch (Exception ex) {
            ex.printStackTrace();
            JSONObject ret = new JSONObject();
            ret.put("status", false);
            ret.put("msg", "error:" + ex.getMessage());
            callBack.invokeAndKeepAlive(ret);
        }
    }

    /**
     * Uses reflection on the hidden ActivityThread to replace the process-wide Instrumentation
     * with an InstrumentationProxy built around the original. The instanceof check makes repeat
     * calls do nothing, so openUrl can call this on every request. Reflection errors propagate to
     * the caller.
     */
    public static void attachContext() throws Exception {
        //找到ActivityThread对象
        Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");
        //得到ActivityThread对象
        Method activityThreadMtd = activityThreadClz.getDeclaredMethod("currentActivityThread");
        activityThreadMtd.setAccessible(true);
        Object activityThreadObj = activityThreadMtd.invoke(null);
        //拿到原始的mInstrumentation字段
        Field mInstrumentationField = activityThreadClz.getDeclaredField("mInstrumentation");
        mInstrumentationField.setAccessible(true);
        //拿到原始的mInstrumentation对象
        Instrumentation originInstrumentation = (Instrumentation) mInstrumentationField.get(activityThreadObj);
        //已经替换过则不再包装
        if (originInstrumentation instanceof InstrumentationProxy) {
            return;
        }
        //创建代理对象
        InstrumentationProxy mInstrumentationProxy = new InstrumentationProxy(originInstrumentation);
        //用代理对象替换原始的mInstrumentation
        mInstrumentationField.set(activityThreadObj, mInstrumentationProxy);
        Log.i("MyApplication","has go in MyApplication attachContext method");
    }
    /**
     * 保存图片，失败时返回null
     */
    public File saveBitmapFile(String path,Bitmap bitmap){
        // A File object touches no disk, so returning on a null bitmap leaves nothing behind.
        File file=new File(path);//将要保存图片的路径
        if (bitmap == null) {//图片读取失败
            return null;
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            //路径以jpg结尾时保存为JPEG，否则保存为PNG
            if(path.endsWith("jpg")){
                // Quality 100 only affects JPEG; PNG output is lossless and ignores the value.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }else{
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Any open or write error yields null, which shareMutableImg treats as a signal to
            // skip that image.
            return null;
        }
        return file;
    }
    /**
     * 初始化WxShare
     */
    private void initWxShare(JSONObject options, UniJSCallback callBackFunction) {
        // Built once with the first call's options; setModuleContext then hands the instance each
        // later call's options and callback.
        if (mWxShare == null) {
            Context context = mUniSDKInstance.getContext();
            mWxShare = new WxShare(options, this, context);
        }
        mWxShare.setModuleContext(options, callBackFunction);
    }

    /**
     * 初始化WxAuth
     */
    private void initWxAuth(JSONObject options, UniJSCallback callBackFunction) {
        // Same lazy pattern as initWxShare. Unlike WxShare, the options here are passed as the
        // constructor's last argument.
        if (mWxAuth == null) {
            Context context = mUniSDKInstance.getContext();
            mWxAuth = new WxAuth(this, context, options);
        }
        mWxAuth.setModuleContext(options, callBackFunction);
    }

    /**
     * Unlike the methods above it has no UniJSMethod annotation; it only stores the callback in
     * miniToApp.
     */
    public void listenerMiniLanuchApp(JSONObject options, UniJSCallback callBackFunction){
        this.miniToApp = callBackFunction;
    }

    /**
     * 动态注册广播接收器
     */
    private void registReciver(JSONObject options, UniJSCallback callBackFunction) {
        // Registration happens once per process. Each later call only redirects the receiver to
        // the newest callback, so a WeChat result goes to whichever caller asked last.
        if (mShareReceiver == null) {
            mShareReceiver = new WxReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority orders this receiver within ordered broadcasts and does not affect normal
            // ones.
            intentFilter.setPriority(1000);
            //action为：包名+.weixinshare
            intentFilter.addAction(mUniSDKInstance.getContext().getPackageName() + ".weixinshare");
            //静态接收器注册在Application上，页面销毁后仍然有效
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 a receiver can declare its export status; RECEIVER_NOT_EXPORTED
                // stops other apps from delivering to it. Registering on the application context
                // keeps it alive beyond the current page.
                mUniSDKInstance.getContext().getApplicationContext().registerReceiver(mShareReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mUniSDKInstance.getContext().getApplicationContext().registerReceiver(mShareReceiver, intentFilter);
            }
        }
        mShareReceiver.setModuleContext(options, callBackFunction);
    }

    /**
     * 判断微信是否存在
     */
    private boolean isInstalled(JSONObject options, UniJSCallback callBackFunction, boolean isInstallWxNeedCallback, int mType) {
        Context context = mUniSDKInstance.getContext();
        // A throwaway API object with an empty app id is made only to ask whether WeChat is
        // installed; it is not registered or kept.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "");
        boolean installed = api.isWXAppInstalled();
        // With the flag true the callback fires only when WeChat is missing, leaving success to
        // the later broadcast. With false it always reports the install state.
        if (isInstallWxNeedCallback) {
            if (!installed) {
                try {
                    callBack(options, callBackFunction, mType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            callBack(options, callBackFunction, installed);
        }
        return installed;
    }

    /**
     * 判断微信是否存在的回调
     */
    private void callBack(JSONObject options, UniJSCallback callBackFunction, boolean installed) {
        // Code 0 marks a finished check, and installed carries the answer. The callback is invoked
        // without a null check, so callers must pass one.
        JSONObject ret = new JSONObject();
        try {
            ret.put("installed", installed);
            ret.put("code", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackFunction.invokeAndKeepAlive(ret);
    }

    /**
     * 微信未安装时的回调
     */
    private void callBack(JSONObject options, UniJSCallback callBackFunction, int mType) throws JSONException {
        // The reply is status false, code 3 whatever mType is, e.g. 6 from a share or 3 from auth.
        JSONObject ret = new JSONObject();
        ret.put("status", false);
        ret.put("code", 3);
        callBackFunction.invokeAndKeepAlive(ret);
    }

}
