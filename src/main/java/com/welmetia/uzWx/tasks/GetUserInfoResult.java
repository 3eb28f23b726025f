/*
 * Fills the user profile fields from WeChat's JSON reply to a user info request, using fastjson,
 * and records the outcome in the inherited code fields. It follows the same three-way split as the
 * token reply.
 */
package com.welmetia.uzWx.tasks;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** WeChat's reply to a user info request. */
public class GetUserInfoResult extends WxResult {

    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private JSONArray privilege;
    private String unionid;

    @Override
    public void parseFrom(String content) {
        try {
            JSONObject json = JSON.parseObject(content);
            // When the parser returns null, nothing is set and localRetCode keeps its previous
            // value, ERR_JSON by default.
            if (json == null) {
                return;
            }
            // getIntValue gives 0 for a missing errcode, so a reply without one is treated as
            // successful if it has openid.
            if (json.getIntValue("errcode") != 0) {
                errCode = json.getIntValue("errcode");
                localRetCode = LocalRetCode.ERR_WX;
            } else if (json.containsKey("openid")) {
                openid = json.getString("openid");
                nickname = json.getString("nickname");
                // sex is 0 when absent, and privilege stays null when the array is missing.
                sex = json.getIntValue("sex");
                province = json.getString("province");
                city = json.getString("city");
                country = json.getString("country");
                headimgurl = json.getString("headimgurl");
                privilege = json.getJSONArray("privilege");
                unionid = json.getString("unionid");
                localRetCode = LocalRetCode.ERR_OK;
            }
        } catch (RuntimeException e) {
            localRetCode = LocalRetCode.ERR_JSON;
        }
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public JSONArray getPrivilege() {
        return privilege;
    }

    public String getUnionid() {
        return unionid;
    }
}
