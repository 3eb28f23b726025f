/*
 * Receives Xiaomi push SDK callbacks for pass-through messages, notification arrivals and clicks,
 * command and registration results, and permission requests. Each of the six overrides builds the
 * same two-field object and follows the same delivery route, so a change to the wrapping or
 * delivery must be repeated in every method. Events sent to the listener keep the callback open,
 * so one JavaScript callback collects the whole stream.
 */
package com.mitario.sjon.pushService;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xiaomi SDK receiver. Every event is wrapped as {content: event name, data: toString() text}. It
 * is sent to XMPushService.sjCallbackContext when that is set, and otherwise handed to
 * XMPushService.keepEvent.
 */
public class XMPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        JSONObject returnObj = new JSONObject();
        // data is the SDK message's toString() text, so JavaScript receives one string rather than
        // structured fields.
        String data = miPushMessage.toString();
        try {
            returnObj.put("content", "onReceivePassThroughMessage");
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (XMPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            // Keeping the callback lets the same listener receive every later event; without it
            // the first event would close the callback.
            pluginResult.setKeepCallback(true);
            XMPushService.sjCallbackContext.sendPluginResult(pluginResult);
        } else {
            // With no listener registered yet, the event goes to keepEvent instead of being
            // dropped.
            XMPushService.keepEvent(returnObj);
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Only click events are logged, under the literal tag "DemoApplication.TAG".
        Log.d("DemoApplication.TAG", "onNotificationMessageClicked is called. " + miPushMessage.toString());

        JSONObject returnObj = new JSONObject();
        String data = miPushMessage.toString();
        try {
            returnObj.put("content", "onNotificationMessageClicked");
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (XMPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            XMPushService.sjCallbackContext.sendPluginResult(pluginResult);
        } else {
            XMPushService.keepEvent(returnObj);
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {


        JSONObject returnObj = new JSONObject();
        String data = miPushMessage.toString();
        try {
            // Arrivals and clicks both carry a MiPushMessage, so only this content value tells
            // them apart.
            returnObj.put("content", "onNotificationMessageArrived");
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (XMPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            XMPushService.sjCallbackContext.sendPluginResult(pluginResult);
        } else {
            XMPushService.keepEvent(returnObj);
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        JSONObject returnObj = new JSONObject();
        // Command results and register results are both MiPushCommandMessage, so only the content
        // value distinguishes them.
        String data = miPushCommandMessage.toString();
        try {
            returnObj.put("content", "onCommandResult");
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (XMPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            XMPushService.sjCallbackContext.sendPluginResult(pluginResult);
        } else {
            XMPushService.keepEvent(returnObj);
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        JSONObject returnObj = new JSONObject();
        String data = miPushCommandMessage.toString();
        try {
            returnObj.put("content", "onReceiveRegisterResult");
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (XMPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            XMPushService.sjCallbackContext.sendPluginResult(pluginResult);
        } else {
            XMPushService.keepEvent(returnObj);
        }

    }

    @Override
    public void onRequirePermissions(Context context, String[] strings) {

        JSONObject returnObj = new JSONObject();
        // Arrays.toString renders the permission names, so two names a and b give "[a, b]", and a
        // null array gives "null" rather than throwing.
        String data = Arrays.toString(strings);
        try {
            returnObj.put("content", "onRequirePermissions");
            returnObj.put("data", data);
        } catch (JSONException e) {

        }

        if (XMPushService.sjCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            XMPushService.sjCallbackContext.sendPluginResult(pluginResult);
        } else {
            XMPushService.keepEvent(returnObj);
        }

    }
}
