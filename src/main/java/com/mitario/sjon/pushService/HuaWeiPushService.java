/*
 * Exposes HMS push controls to JavaScript: turning push and auto-init on or off, topic
 * subscription under the name alias, and fetching a token. register and notificationClickListener
 * store their callback in the static sjCallbackContext, which HuaWeiMessageService uses for every
 * incoming message, and send a kept result so that callback stays open. The other actions answer
 * once, straight after calling the SDK, without waiting to see whether the SDK call succeeded.
 */
package com.mitario.sjon.pushService;

import android.widget.Toast;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiPushService extends CordovaPlugin {

    CallbackContext mCallbackContext;
    /**
     * Static so the message service, a separate component, can reach it without this plugin
     * instance; each register or notificationClickListener replaces it, and the callback it
     * replaces gets no further messages.
     */
    public static CallbackContext sjCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (args.length() < 0){
            Toast.makeText(this.cordova.getActivity(), "ssss", Toast.LENGTH_LONG).show();
            return true;
        }

        // An empty args array reads as {}.
        JSONObject jsonObject = args.length() > 0 ? args.getJSONObject(0) : new JSONObject();

        // Answers status true without checking the device.
        if ("isSupportPush".equals(action)){
            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);
            return true;
        }else if ("register".equals(action)){
            sjCallbackContext = callbackContext;
            // Whatever turnOnPush returns is ignored, so status true is sent before push is known
            // to be on.
            HmsMessaging.getInstance(this.cordova.getActivity())
                    .turnOnPush();
            HmsMessaging.getInstance(this.cordova.getActivity()).setAutoInitEnabled(true);

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
            // Keeping the callback lets the same JavaScript callback later receive the messages
            // sent by HuaWeiMessageService.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            return true;
        } else if ("notificationClickListener".equals(action)){
            // Only stores the callback for incoming messages; unlike register it does not turn
            // push on.
            sjCallbackContext = callbackContext;

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            return true;
        } else if ("unRegister".equals(action)){

            // Only turns auto-init off; sjCallbackContext stays set, so any message that still
            // arrives is still passed to JavaScript.
            HmsMessaging.getInstance(this.cordova.getActivity()).setAutoInitEnabled(false);

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);

            return true;
        } else if ("setAlias".equals(action)){
            // getString throws when alias is missing; with an empty args array jsonObject is {},
            // so the JSONException leaves execute and nothing is subscribed.
            String alias = jsonObject.getString("alias");
            // The alias is used as an HMS topic name, and the subscription result is not awaited
            // before status true is sent.
            HmsMessaging.getInstance(this.cordova.getActivity()).subscribe(alias);

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);

            return true;
        } else if ("unsetAlias".equals(action)){
            String alias = jsonObject.getString("alias");
            HmsMessaging.getInstance(this.cordova.getActivity()).unsubscribe(alias);

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);

            return true;
        } else if ("getRegisterID".equals(action)){
            String appId = jsonObject.getString("appId");
            String token = null;
            try {
                // If getToken throws ApiException, token stays null, and put with null leaves the
                // key out, so JavaScript receives {} with no registerID.
                token = HmsInstanceId.getInstance(this.cordova.getContext()).getToken(appId, "HCM");
            } catch (ApiException e) {
                e.printStackTrace();
            }

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("registerID",token);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);

            return true;
        }
        return false;
    }
}
