/*
 * Receives HMS data messages and passes each one to JavaScript through the static callback that
 * HuaWeiPushService stores on register or notificationClickListener. Each message is sent as its
 * whole toString text under "data", with the fixed content "onReceivePassThroughMessage". The
 * result is kept open, so one JavaScript callback gets every message, and messages are dropped
 * while no callback is stored.
 */
package com.mitario.sjon.pushService;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiMessageService extends HmsMessageService {
    @Override
    public void onNewToken(String token, Bundle bundle) {
        if(!TextUtils.isEmpty(token)){
            // 其它处理
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        final JSONObject resultJSON = new JSONObject();
        String data = message.toString();
        try {
            resultJSON.put("content","onReceivePassThroughMessage");
            resultJSON.put("data",data);
        } catch (JSONException e) {}
        // The field is only set once JavaScript calls register or notificationClickListener, so
        // messages arriving before that are built and then discarded.
        if(HuaWeiPushService.sjCallbackContext != null){
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
            pluginResult.setKeepCallback(true);
            HuaWeiPushService.sjCallbackContext.sendPluginResult(pluginResult);
        }

    }
}
