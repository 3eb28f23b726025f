/*
 * Forwards Vivo SDK receiver events to JavaScript through the static
 * VivoPushService.sjCallbackContext, which that plugin's notificationClickListener action sets.
 * Pass-through messages and notification clicks are wrapped as {content, data} and sent as kept OK
 * results. When no listener is set, the event is only logged and then dropped. Received
 * registration ids are only logged.
 */
package com.mitario.sjon.pushService;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage msg) {
        super.onTransmissionMessage(context, msg);
        Log.d("onNewIntent", " onTransmissionMessage= " + msg.getMessage());

        JSONObject returnObj = new JSONObject();
        // content is the message text, while data is the whole message's toString() text.
        String content = msg.getMessage();
        String data = msg.toString();
        try {
            returnObj.put("content", content);
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (VivoPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            VivoPushService.sjCallbackContext.sendPluginResult(pluginResult);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        super.onNotificationMessageClicked(context, msg);
        Log.d("onNewIntent2", " onTransmissionMessage= " + msg.toString());

        JSONObject returnObj = new JSONObject();
        String data = msg.toString();
        try {
            // Clicks carry no separate body here, so content is the fixed event name and the
            // clicked message appears only inside data.
            returnObj.put("content", "onNotificationMessageClicked");
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (VivoPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            VivoPushService.sjCallbackContext.sendPluginResult(pluginResult);
        }
    }


    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Not forwarded to JavaScript; the token reaches JavaScript through the register action's
        // own callback in VivoPushService instead.
        Log.d("onNewIntent", " onReceiveRegId= " + regId);

    }
}
