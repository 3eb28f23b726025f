/*
 * Exposes the push SDK's PushManager to JavaScript. register, unRegister, setAlias, unsetAlias,
 * setTag and unsetTag send no direct answer: they store their callback in otherCallbackContext,
 * and the answer arrives later from MeiZuPushMessageReceiver. State shared with the receiver is
 * held in static fields: two callbacks, the pushId it records, and the appId and appKey saved by
 * register. unsetAlias and unsetTag read those saved values, so until register has run and its
 * status has arrived in this process they pass null.
 */
package com.mitario.sjon.pushService;

import android.widget.Toast;

import com.meizu.cloud.pushsdk.PushManager;
import com.tencent.mm.opensdk.utils.Log;

import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeiZuPushService extends CordovaPlugin {

    CallbackContext mCallbackContext;
    /**
     * Set by notificationClickListener; receives notification arrival and click events from the
     * receiver.
     */
    public static CallbackContext sjCallbackContext;
    /**
     * Replaced by each status-producing action, so only the most recently invoked one of those
     * actions receives status events.
     */
    public static CallbackContext otherCallbackContext;
    /**
     * Written by the receiver on each register status and read by unsetAlias and unsetTag.
     */
    public static String pushId;
    /**
     * Both values are saved by register and reused by unsetAlias and unsetTag, which take no
     * credentials of their own.
     */
    static String appIdString;
    static String appKeyString;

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
        // Only the actions that the receiver answers replace the status callback. Status events
        // therefore go to whichever of them was invoked last.
        if (Arrays.asList("register", "unRegister", "setAlias", "unsetAlias", "setTag", "unsetTag").contains(action)) {
            otherCallbackContext = callbackContext;
        }

        // Answers status true without checking the device.
        if ("isSupportPush".equals(action)){
            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);
            return true;
        } else if ("register".equals(action)){
            // getString throws when appId or appKey is missing, so execute fails before
            // PushManager.register is called or anything is saved.
            String appId = jsonObject.getString("appId");
            String appKey = jsonObject.getString("appKey");
            appIdString = appId;
            appKeyString = appKey;
            // No answer is sent here; the register status arrives later through the receiver's
            // onRegisterStatus on the callback stored above.
            PushManager.register(cordova.getContext(), appId, appKey);
            return true;
        } else if ("notificationClickListener".equals(action)){
            // This callback stays open so the receiver can send every later notification event on
            // it.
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
            String appId = jsonObject.getString("appId");
            String appKey = jsonObject.getString("appKey");
            // Uses the appId and appKey from the arguments, not the saved ones; the answer arrives
            // through onUnRegisterStatus.
            PushManager.unRegister(cordova.getContext(), appId, appKey);

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }

            return true;
        } else if ("setAlias".equals(action)){
            String alias = jsonObject.getString("alias");
            String appId = jsonObject.getString("appId");
            String appKey = jsonObject.getString("appKey");
            // This local pushId hides the static field and is read fresh from PushManager, not
            // taken from the value the receiver recorded.
            String pushId = PushManager.getPushId(cordova.getContext());
            Log.d("fffffffff", alias+pushId);
            // The outcome arrives later through the receiver's onSubAliasStatus.
            PushManager.subScribeAlias(cordova.getContext(),appId,appKey,pushId,alias);
            return true;
        } else if ("unsetAlias".equals(action)){
            String alias = jsonObject.getString("alias");
            // Every value here except alias comes from static fields, so without an earlier
            // register in this process null credentials and push id are passed.
            PushManager.unSubScribeAlias(cordova.getContext(),appIdString,appKeyString,pushId,alias);
            return true;
        } else if ("setTag".equals(action)){
            // The single "tag" string is passed on unchanged as the tags argument.
            String tags = jsonObject.getString("tag");
            String appId = jsonObject.getString("appId");
            String appKey = jsonObject.getString("appKey");
            String pushId = PushManager.getPushId(cordova.getContext());
            PushManager.subScribeTags(cordova.getContext(),appId,appKey,pushId,tags);
            return true;
        } else if ("unsetTag".equals(action)){
            String tags = jsonObject.getString("tag");
            // Like unsetAlias, this relies on the credentials saved by register and the pushId
            // recorded by the receiver.
            PushManager.unSubScribeTags(cordova.getContext(),appIdString,appKeyString,pushId,tags);
            return true;
        } else if ("clearNotification".equals(action)){
            PushManager.clearNotification(cordova.getContext());

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("status",true);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);

            return true;
        } else if ("getRegisterID".equals(action)){

            // If getPushId returns null, put leaves the key out and the answer is {}.
            String pid = PushManager.getPushId(cordova.getContext());

            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("registerID",pid);
            } catch (JSONException e) { }
            callbackContext.success(resultJSON);

            return true;
        }

        // false makes Cordova report the action as invalid.
        return false;
    }
}
