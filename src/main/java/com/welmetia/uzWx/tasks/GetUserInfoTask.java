/*
 * Fetches a WeChat user's profile on a worker thread, using an access token and openid set through
 * initParams before execute. The response body becomes a GetUserInfoResult. On the main thread,
 * either the profile fields or a plugin error code is sent to the stored JS callback, and the
 * callback is kept alive for further use.
 */
package com.welmetia.uzWx.tasks;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welmetia.uzWx.utils.Util;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class GetUserInfoTask extends AsyncTask<Void, Void, GetUserInfoResult> {
    /**
     * The placeholders are filled in the order access token, openid, lang.
     */
    private static final String URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=%s";

    private UniJSCallback mcallback;
    private String mAccessToken;
    private String mOpenId;
    private String mLang;

    public void initParams(UniJSCallback mcallback, String accessToken, String openId, String lang) {
        this.mcallback = mcallback;
        this.mAccessToken = accessToken;
        this.mOpenId = openId;
        this.mLang = lang;

    }

    @Override
    protected GetUserInfoResult doInBackground(Void... voids) {
        GetUserInfoResult result = new GetUserInfoResult();

        byte[] buffer = Util.httpGet(String.format(URL, mAccessToken, mOpenId, mLang));
        // A null or empty body becomes ERR_HTTP and is never parsed.
        if (buffer == null || buffer.length == 0) {
            result.setLocalRetCode(GetUserInfoResult.LocalRetCode.ERR_HTTP);
            return result;
        }

        String content = new String(buffer);
        result.parseFrom(content);
        return result;
    }

    @Override
    protected void onPostExecute(GetUserInfoResult result) {
        // Only ERR_OK is treated as success. Any other local code, including ERR_HTTP, goes to
        // failCallBack.
        if (result.getLocalRetCode() == GetUserInfoResult.LocalRetCode.ERR_OK) {
            successCallBack(result);
        } else {
            failCallBack(result);
        }
        super.onPostExecute(result);
    }

    /**
     * The profile is copied field by field under the same names the getters use, and status true
     * with code 0 is added.
     */
    private void successCallBack(GetUserInfoResult result) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("openid", result.getOpenid());
            ret.put("nickname", result.getNickname());
            ret.put("sex", result.getSex());

            ret.put("province", result.getProvince());
            ret.put("city", result.getCity());
            ret.put("country", result.getCountry());

            ret.put("headimgurl", result.getHeadimgurl());
            ret.put("privilege", result.getPrivilege());

            ret.put("unionid", result.getUnionid());

            ret.put("status", true);
            ret.put("code",0);
            mcallback.invokeAndKeepAlive(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void failCallBack(GetUserInfoResult result) {
        JSONObject ret = new JSONObject();
        // The WeChat error code is taken from the result and mapped before it is sent.
        int errCode = result.getErrCode();

        try {
            ret.put("status", false);
            ret.put("code", parseErrCode(errCode));
            mcallback.invokeAndKeepAlive(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 将微信接口错误码映射为插件错误码
    private int parseErrCode(int errCode) {
        int wXError = -1;
        switch (errCode) {

            case 42001:
                wXError = 1;
                break;
            case 40014:
                wXError = 5;
                break;
            case 41001:
                wXError = 4;
                break;
            case 40003:
                wXError = 2;
                break;
            case 41009:
                wXError = 3;
                break;

        }
        return wXError;
    }

}
