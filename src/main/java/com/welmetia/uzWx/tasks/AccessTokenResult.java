/*
 * Fills the token fields from WeChat's JSON reply to a token request, using org.json, and records
 * the outcome in the inherited code fields.
 */
package com.welmetia.uzWx.tasks;

import org.json.JSONException;
import org.json.JSONObject;

/** WeChat's reply to an access token request. */
public class AccessTokenResult extends WxResult {

    private String accessToken;
    private int expiresIn;
    private String refreshToken;
    private String openId;

    @Override
    public void parseFrom(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // A missing errcode, or errcode 0, falls through to the token check. A nonzero errcode
            // is stored and marked ERR_WX.
            if (json.has("errcode") && json.getInt("errcode") != 0) {
                errCode = json.getInt("errcode");
                localRetCode = LocalRetCode.ERR_WX;
            } else if (json.has("access_token")) {
                accessToken = json.getString("access_token");
                // The opt getters give 0 or an empty string when a field is absent, so only
                // access_token is required.
                expiresIn = json.optInt("expires_in");
                refreshToken = json.optString("refresh_token");
                openId = json.optString("openid");
                localRetCode = LocalRetCode.ERR_OK;
            }
        } catch (JSONException e) {
            localRetCode = LocalRetCode.ERR_JSON;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getOpenId() {
        return openId;
    }
}
