package com.welmetia.share;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welmetia.uzWx.AppKeyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app keys JavaScript hands over, as {name, appkey} objects, in the order given.
 */
public class AppKeysData {

    /**
     * A shared, unsynchronized static list. getKeyBeanList hands out this same list, so callers
     * see later changes.
     */
    private static final List<AppKeyBean> keyBeanList = new ArrayList<>();

    /** Replaces the stored keys with the array's. */
    public static void initAppKeysForJsonArray(JSONArray appkeys) {
        keyBeanList.clear();
        initAppKeysForJson(appkeys);
    }

    /** Adds the array's keys to the stored ones. */
    public static void initAppKeysForJson(JSONArray appkeys) {
        for (int i = 0; i < appkeys.size(); i++) {
            JSONObject key = appkeys.getJSONObject(i);
            // A missing name or appkey is stored as null. Duplicates are kept, and the order of
            // the array is the stored order.
            keyBeanList.add(new AppKeyBean(key.getString("name"), key.getString("appkey")));
        }
    }

    public static List<AppKeyBean> getKeyBeanList() {
        return keyBeanList;
    }
}
