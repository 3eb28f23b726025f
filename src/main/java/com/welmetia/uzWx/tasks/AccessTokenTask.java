/*
 * Exchanges a sign-in code for a token, or refreshes a token, using WeChat's OAuth web API.
 * initParams has to be called before execute, because doInBackground builds the request URL from
 * the fields that initParams sets. The HTTP GET runs on a worker thread and fills an
 * AccessTokenResult. onPostExecute then sends either the token fields or a mapped error code to
 * the stored JS callback.
 */
package com.welmetia.uzWx.tasks;

import android.os.AsyncTask;

import com.welmetia.uzWx.utils.Util;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenTask extends AsyncTask<Void, Void, AccessTokenResult> {
    /**
     * The placeholders are filled in the order appid, secret, code.
     */
    private static final String GET_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * The placeholders are filled in the order appid, then refresh token.
     */
    private static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";
    /**
     * Only GET_TOKEN selects the code URL. Any other value, including null, selects the refresh
     * URL.
     */
    private AccessTokenType mAccessTokenType;
    private String mCode;

    private String mAppId;
    private String mSecret;
    private String mRefreshToken;

    private UniJSCallback mcallback;

    public enum AccessTokenType {
        GET_TOKEN, REFRESH_TOKEN
    }

    /**
     * This overload is for GET_TOKEN. The four-argument one below, used for refresh, leaves
     * mSecret and mCode unset.
     */
    public void initParams(UniJSCallback mcallback, AccessTokenType type, String appid, String secret, String code) {
        this.mcallback = mcallback;
        this.mAccessTokenType = type;
        this.mAppId = appid;
        this.mSecret = secret;
        this.mCode = code;
    }

    public void initParams(UniJSCallback mcallback, AccessTokenType type, String appid, String refreshToken) {
        this.mcallback = mcallback;
        this.mAccessTokenType = type;
        this.mAppId = appid;
        this.mRefreshToken = refreshToken;
    }

    @Override
    protected AccessTokenResult doInBackground(Void... voids) {
        AccessTokenResult result = new AccessTokenResult();
        String url = null;
        if (mAccessTokenType == AccessTokenType.GET_TOKEN) {
            url = String.format(GET_TOKEN_URL, mAppId, mSecret, mCode);
        } else {
            url = String.format(REFRESH_TOKEN_URL, mAppId, mRefreshToken);
        }

        byte[] buffer = Util.httpGet(url);

        // A null or empty body is marked as an HTTP failure without being parsed.
        if (buffer == null || buffer.length == 0) {
            result.setLocalRetCode(AccessTokenResult.LocalRetCode.ERR_HTTP);
            return result;
        }

        String content = new String(buffer);
        // onPostExecute later reads the result's local return code, not the raw content.
        result.parseFrom(content);
        return result;
    }

    @Override
    protected void onPostExecute(AccessTokenResult accessTokenResult) {
        // This runs on the main thread. Only ERR_OK counts as success, so an HTTP failure also
        // goes through the error-code mapping below.
        if (accessTokenResult.getLocalRetCode() == AccessTokenResult.LocalRetCode.ERR_OK) {
            successCallBack(accessTokenResult);
        } else {
            int errCode = accessTokenResult.getErrCode();
            System.out.println("getTokenErrcode:" + errCode);
            failCallBack(parseErrCode(errCode));
        }
        super.onPostExecute(accessTokenResult);
    }

    // 将微信接口错误码映射为插件错误码
    private int parseErrCode(int errCode) {
        int wXError = -1;
        switch (errCode) {
            case -1:
                wXError = 1;
                break;
            case 40013:
                wXError = 1;
                break;
            case 40125:
                wXError = 2;
                break;
            case 40029:
                wXError = 3;
                break;
            case 40030:
                wXError = 3;
                break;
            case 41003:
                wXError = 2;
                break;
            case 41008:
                wXError = 3;
                break;
            case 42002:
                wXError = 4;
                break;
            case 42003:
                wXError = 3;
                break;
        }
        return wXError;
    }

    private void successCallBack(AccessTokenResult accessTokenResult) {
        JSONObject ret = new JSONObject();
        String accessToken = accessTokenResult.getAccessToken();
        String refreshToken = accessTokenResult.getRefreshToken();
        int expires = accessTokenResult.getExpiresIn();
        String openId = accessTokenResult.getOpenId();

        try {
            ret.put("accessToken", accessToken);
            // The refresh token is sent under "dynamicToken", the key that
            // JsParamsUtil.refreshToken reads back for a later refresh.
            ret.put("dynamicToken", refreshToken);
            ret.put("openId", openId);
            ret.put("expires", expires);

            ret.put("status", true);
            // Code 0 marks success. Failures carry the mapped codes, which here are 1 to 4 or -1.
            ret.put("code", 0);
            // Keep-alive lets the same JS callback be invoked again by later calls.
            mcallback.invokeAndKeepAlive(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Failure replies hold only status false and the mapped code.
     */
    private void failCallBack(int errCode) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", false);
            ret.put("code", errCode);
            mcallback.invokeAndKeepAlive(ret);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
