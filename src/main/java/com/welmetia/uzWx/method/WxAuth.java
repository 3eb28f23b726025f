/*
 * Drives WeChat sign-in for a uni-app module through the WeChat open SDK and two background web
 * calls. auth registers the app with its appid and sends an authorization request, while
 * getAccessToken and getUserInfo start tasks whose results reach the JS callback later. Every step
 * reads its inputs from mOptions via the shared JsParamsUtil, and every reply, including the
 * missing-appid error, goes to mModuleContext. setModuleContext therefore has to run before auth,
 * getAccessToken or getUserInfo, because mModuleContext is null until then.
 */
package com.welmetia.uzWx.method;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welmetia.uzWx.tasks.AccessTokenTask;
import com.welmetia.uzWx.tasks.GetUserInfoTask;
import com.welmetia.uzWx.utils.JsParamsUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class WxAuth {
    /**
     * Created in registApi. It stays null when no appid can be found, which is the signal auth
     * uses to skip sendAuth.
     */
    private IWXAPI mWXAPI;
    private Context mContext;
    private JsParamsUtil mJsParamsUtil;
    private UniModule mModule;

    private JSONObject mOptions;
    /**
     * Receives every reply for the current call. It is replaced on each setModuleContext call.
     */
    private UniJSCallback mModuleContext;

    public WxAuth(UniModule module, Context context, JSONObject options) {
        this.mModule = module;
        this.mContext = context;
        // The helper is a process-wide singleton, so every WxAuth reads options through the same
        // object.
        this.mJsParamsUtil = JsParamsUtil.getInstance();
        this.mOptions = options;
    }

    /**
     * Keeps the options and the callback of the latest call, so getToken reads its own code and
     * appsecret rather than those of the call that created this object.
     */
    public void setModuleContext(JSONObject options, UniJSCallback moduleContext) {
        this.mOptions = options;
        this.mModuleContext = moduleContext;
    }

    public void auth() {
        Log.e("jsmethod_auth", "auth");
        // Registration has to run first because sendAuth uses the IWXAPI instance created there.
        // Without a key there is none, and the failure has been answered.
        registApi();
        if (mWXAPI != null) {
            sendAuth();
        }
    }

    /**
     * The GET_TOKEN type sends appid, appsecret and code. Any other type takes the refresh path
     * with appid and the "dynamicToken" option.
     */
    public void getAccessToken(AccessTokenTask.AccessTokenType accessTokenType) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        AccessTokenTask task = new AccessTokenTask();
        try {
            if (accessTokenType == AccessTokenTask.AccessTokenType.GET_TOKEN) {
                getToken(accessTokenType, task);
            } else {
                refreshToken(accessTokenType, task);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts doInBackground on a worker thread. The outcome reaches mModuleContext from the
        // task's onPostExecute.
        task.execute();
    }

    private void getToken(AccessTokenTask.AccessTokenType accessTokenType, AccessTokenTask task) throws JSONException {
        String apiKey = mJsParamsUtil.apiKey(mOptions, mModule);
        String apiSecret = mJsParamsUtil.apiSecret(mOptions, mModule);
        String code = mJsParamsUtil.code(mOptions);
        task.initParams(mModuleContext, accessTokenType, apiKey, apiSecret, code);
    }

    private void refreshToken(AccessTokenTask.AccessTokenType accessTokenType, AccessTokenTask task) throws JSONException {
        String apiKey = mJsParamsUtil.apiKey(mOptions, mModule);
        String refreshToken = mJsParamsUtil.refreshToken(mOptions);
        task.initParams(mModuleContext, accessTokenType, apiKey, refreshToken);
    }

    /**
     * Reads "accessToken" and "openId", the same keys the token task puts in its success reply, so
     * JS can pass that reply's values straight back here.
     */
    public void getUserInfo() throws JSONException {
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
        String token = mJsParamsUtil.accessToken(mOptions);
        String openId = mJsParamsUtil.openId(mOptions);
        String lang = mJsParamsUtil.lang(mOptions);
        getUserInfoTask.initParams(mModuleContext, token, openId, lang);
        getUserInfoTask.execute();
    }



    private void sendAuth() {
        Log.e("jsmethod_auth", "sendAuth");
        SendAuth.Req req = new SendAuth.Req();
        // Starts as null so that a failed lookup still reaches the default below.
        String scope = null;
        try {
            // A missing "scope" leaves scope null, which selects the default below.
            scope = mOptions.getString("scope");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 未指定时默认使用 snsapi_userinfo
        req.scope = scope == null ? "snsapi_userinfo" : scope;
        // Every request carries the same fixed state value.
        req.state = "none";
        // The returned flag only says whether the SDK accepted the request. It is logged and never
        // passed to the JS callback.
        boolean status = mWXAPI.sendReq(req);  //请求授权
        Log.e("jsmethod_auth_status", String.valueOf(status));
    }


    /**
     * appid comes from the options first and from the app's manifest meta-data second. With
     * neither source, the call reports status false through the callback and resets mWXAPI so that
     * auth stops.
     */
    private void registApi() {
        JSONObject ret = new JSONObject();

        try {
            String apiKey = mJsParamsUtil.apiKey(mOptions, mModule);
            Log.e("jsmethod_auth", String.valueOf(apiKey));
            if (apiKey == null) {
                ret.put("status", false);
                ret.put("msg", "registApi apiKey null");
                mModuleContext.invokeAndKeepAlive(ret);
                mWXAPI = null;
                return;
            }
            mWXAPI = WXAPIFactory.createWXAPI(mContext, apiKey);
            // Registration uses the same appid the API instance was created with.
            mWXAPI.registerApp(apiKey);    //注册微信
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
