/*
 * Handles data messages through the SDK's CompatibleDataMessageCallbackService and forwards them
 * exactly as OppoAppPushMessageService does: getContent under "content", toString under "data", on
 * OppoPushService's stored callback with keep-callback. Messages are dropped while no callback is
 * stored.
 */
package com.mitario.sjon.pushService;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class OppoPushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        String targetContent = dataMessage.getContent();
        String targetAppMessage = dataMessage.toString();

        final JSONObject resultJSON = new JSONObject();
        try {
            resultJSON.put("content",targetContent);
            resultJSON.put("data",targetAppMessage);
        } catch (JSONException e) { }
        // Both message services share this one callback, so JavaScript cannot tell from the
        // payload which service delivered a message.
        if(OppoPushService.sjCallbackContext != null){
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
            pluginResult.setKeepCallback(true);
            OppoPushService.sjCallbackContext.sendPluginResult(pluginResult);
        }
        // Logged after forwarding, with a tag string that differs from the other service's, so the
        // log shows which path handled a message.
        Log.d("processMessage","processMessage1");
    }
}
