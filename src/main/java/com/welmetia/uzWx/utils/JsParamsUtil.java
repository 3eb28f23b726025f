/*
 * Reads call parameters out of fastjson option objects for the WeChat module. appid and appsecret
 * fall back to the app's manifest meta-data when the options lack them. The helper also turns
 * share scene and type strings into SDK or local constants and loads bitmaps from file paths.
 * WxAuth reaches all of this through the single shared instance.
 */
package com.welmetia.uzWx.utils;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.dcloud.feature.uniapp.common.UniModule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsParamsUtil {
    /**
     * shareType returns only the values 0 to 4. The mini-program constants are not produced by it.
     */
    public static final int SHARE_TEXT = 0;
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_MUSIC = 2;
    public static final int SHARE_VIDEO = 3;
    public static final int SHARE_WEB_PAGE = 4;
    public static final int SHARE_MINI_PROGRAM = 5;
    public static final int LAUNCHMINI_MINI_PROGRAM=6;

    private static JsParamsUtil instance;

    /**
     * The instance is created on the first call and returned on every later one.
     */
    public static JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    /**
     * Looks the key up in the application's manifest meta-data. Any exception, for example when
     * the app has no meta-data bundle, yields null.
     */
    public static String getFeatureValue(UniModule module, String key) {
        String value;
        try {
            value = module.mUniSDKInstance.getContext().getPackageManager()
                    .getApplicationInfo(module.mUniSDKInstance.getContext().getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString(key,null);
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Reading "appid" is guarded, so a bad or absent options object still reaches the fallback. A
     * null or empty value falls back to the meta-data entry "appid", which may itself be null.
     */
    public String apiKey(JSONObject options, UniModule module) throws JSONException {
        String apiKey = null;
        try {
            apiKey = options.getString("appid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = getFeatureValue(module, "appid");
        }
        return apiKey;
    }

    /**
     * Unlike apiKey, this lookup is not guarded, so an exception from reading options propagates.
     * A null or empty value falls back to the meta-data entry "appsecret".
     */
    public String apiSecret(JSONObject options, UniModule module) throws JSONException {
        String apiSecret = options.getString("appsecret");
        if (TextUtils.isEmpty(apiSecret)) {
            apiSecret = getFeatureValue(module, "appsecret");
        }
        return apiSecret;
    }

    /**
     * These plain lookups return null when the key is absent.
     */
    public String code(JSONObject options) throws JSONException {
        return options.getString("code");
    }

    public String accessToken(JSONObject options) throws JSONException {
        return options.getString("accessToken");
    }

    public String refreshToken(JSONObject options) throws JSONException {
        return options.getString("dynamicToken");
    }

    public String openId(JSONObject options) throws JSONException {
        return options.getString("openId");
    }

    public String lang(JSONObject options) throws JSONException {
        return options.getString("lang");
    }

    /**
     * options must hold a "scene" string. "favorite" and "session" map to their SDK scenes, and
     * any other text maps to the timeline scene.
     */
    public int scene(JSONObject options) throws JSONException {
        String scene = options.getString("scene");
        if (scene.equals("favorite")) {
            return SendMessageToWX.Req.WXSceneFavorite;
        } else if (scene.equals("session")) {
            return SendMessageToWX.Req.WXSceneSession;
        }
        return SendMessageToWX.Req.WXSceneTimeline;
    }

    /**
     * options must hold a "type" string. For example, "web_page" gives 4, while "text" or any
     * unknown value gives SHARE_TEXT.
     */
    public int shareType(JSONObject options) throws JSONException {
        String type = options.getString("type");
        if (type.equals("image")) {
            return SHARE_IMAGE;
        } else if (type.equals("music")) {
            return SHARE_MUSIC;
        } else if (type.equals("video")) {
            return SHARE_VIDEO;
        } else if (type.equals("web_page")) {
            return SHARE_WEB_PAGE;
        }
        return SHARE_TEXT;
    }

    public String shareTitle(JSONObject options) throws JSONException {
        return options.getString("title");
    }

    public String shareText(JSONObject options) throws JSONException {
        return options.getString("text");
    }

    public String shareDescription(JSONObject options) throws JSONException {
        return options.getString("description");
    }

    public String shareThumb(JSONObject options) throws JSONException {
        return options.getString("thumb");
    }

    public String shareContentUrl(JSONObject options) throws JSONException {
        return options.getString("contentUrl");
    }

    public String musicDataUrl(JSONObject options) throws JSONException {
        return options.getString("musicDataUrl");
    }


    /**
     * A missing file throws FileNotFoundException, which is caught here, and an undecodable stream
     * makes decodeStream return null. Either way the caller receives null.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        InputStream is=null;
        try {
            is = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is closed after decoding, whether or not decoding succeeded.
        if(is!=null){
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

}
