/*
 * Receives the app-local broadcast that carries a WeChat result and turns it into a JSON reply on
 * the JavaScript callback it was last given. The intent's type extra selects login, return from a
 * mini program, or, for every other type, sharing. For login and sharing, errCode is then mapped
 * to the module's status and code values. One instance serves the whole process and its callback
 * is replaced before each request, so setModuleContext must have run before a broadcast arrives.
 */
package com.welmetia.uzWx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class WxReceiver extends BroadcastReceiver {

    private static final String TAG = "WxReceiver";
    /**
     * Overwritten by each request; a broadcast is answered through whichever callback was set
     * last.
     */
    public UniJSCallback jsCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        //微信分享触发，分回调成功与失败
        int type = intent.getIntExtra("type", -100);
        int errCode = intent.getIntExtra("errCode", -100);
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            //授权
            onAuth(errCode,intent);
        }else if( type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            //小程序直接启动app的handler
            onMiniProgram(intent);
        }else {
            //分享
            onShare(errCode);
        }
        showLog(errCode);
    }
    private void onMiniProgram(Intent intent){
        // Any failure here, including no callback being set, is swallowed and no reply is sent.
        try {
            JSONObject ret = new JSONObject();
            ret.put("extMsg", intent.getStringExtra("extMsg"));
            ret.put("eventType", "back");
            jsCallback.invokeAndKeepAlive(ret);
        }catch (Exception e){

        }
    }
    /**
     * Login codes: success sends code, lang and country; cancel gives 1, denial 2, anything else
     * -1. Cancel and denial use different numbers than in onShare.
     */
    private void onAuth(int errCode,Intent intent) {
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                try {
                    authSuccessCallBack(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callBack(false, 1);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                callBack(false, 2);
                break;
            default:
                callBack(false, -1);
                break;
        }
    }

    private void authSuccessCallBack(Intent intent) throws JSONException {
        JSONObject ret = new JSONObject();
        String code = intent.getStringExtra("code");
        String lang = intent.getStringExtra("lang");
        String country = intent.getStringExtra("country");
        ret.put("status", true);
        ret.put("code", code);
        ret.put("lang", lang);
        ret.put("country", country);
        jsCallback.invokeAndKeepAlive(ret);
    }

    /**
     * Share codes: 0 for success, 2 for cancel, 4 for denied, 5 for unsupported, 3 for send
     * failed, and -1 for a general or unknown error. For example, a cancelled share replies with
     * status false, code 2.
     */
    private void onShare(int errCode) {
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                callBack(true, 0);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callBack(false, 2);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                callBack(false, 4);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                callBack(false, 5);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                callBack(false, -1);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                callBack(false, 3);
                break;
            default:
                callBack(false, -1);
                break;
        }
    }

    private void showLog(int errCode) {
        Log.e(TAG, "errCode:" + errCode);
    }

    /**
     * 设置返回给前端的回调函数
     */
    public void setModuleContext(JSONObject options, UniJSCallback callBackFunction) {
        this.jsCallback = callBackFunction;
    }

    private void callBack(boolean success, int code) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", success);
            ret.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Needs jsCallback to be set. invokeAndKeepAlive keeps the JS callback usable for the next
        // result.
        jsCallback.invokeAndKeepAlive(ret);
    }

}
