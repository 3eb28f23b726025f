/*
 * Passes each data message from the push SDK's DataMessageCallbackService to JavaScript through
 * the static callback held by OppoPushService. The message's getContent goes under "content" and
 * its toString text under "data", sent with keep-callback so one callback receives them all. While
 * no callback is stored the message is dropped.
 */
package com.mitario.sjon.pushService;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class OppoAppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        Log.d("processMessage","processMessage2");
        String targetContent = dataMessage.getContent();
        String targetAppMessage = dataMessage.toString();

        final JSONObject resultJSON = new JSONObject();
        try {
            // If getContent returns null, put leaves out the key, and only "data" reaches
            // JavaScript.
            resultJSON.put("content",targetContent);
            resultJSON.put("data",targetAppMessage);
        } catch (JSONException e) { }
        // With no stored callback the built JSON is discarded, and the log line above is the only
        // trace of the message.
        if(OppoPushService.sjCallbackContext != null){
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
            pluginResult.setKeepCallback(true);
            OppoPushService.sjCallbackContext.sendPluginResult(pluginResult);
        }
    }
}
