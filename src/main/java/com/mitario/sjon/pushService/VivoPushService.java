/*
 * Maps each Cordova action to a PushClient or VUpsManager call. Synchronous queries
 * (isSupportPush, getTags, getAlias, getRegisterID) answer once with success. Actions that take an
 * SDK listener return true at once and report later, through callbackMsg, to the callback of the
 * call that started them. notificationClickListener is the only action that sets the static
 * sjCallbackContext, which VivoPushMessageReceiverImpl reads to forward received messages and
 * clicks.
 */
package com.mitario.sjon.pushService;

import android.widget.Toast;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.ups.TokenResult;
import com.vivo.push.ups.UPSRegisterCallback;
import com.vivo.push.ups.VUpsManager;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin for the Vivo push SDK. The listener result of an asynchronous action is delivered
 * later through callbackMsg to the callbackContext of its own call.
 */
public class VivoPushService extends CordovaPlugin {

    /**
     * Static and shared with VivoPushMessageReceiverImpl. It is null until
     * notificationClickListener runs, and each later call replaces it, so only the newest
     * JavaScript listener receives forwarded events.
     */
    public static CallbackContext sjCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(args.length() < 0) {
            Toast.makeText(cordova.getActivity(), "ssss", Toast.LENGTH_LONG).show();
            return  true;
        }
        // An empty args array reads as {}, so the actions that read no fields still run.
        JSONObject obj = args.length() > 0 ? args.getJSONObject(0) : new JSONObject();

        if("isSupportPush".equals(action)) {
            boolean status = PushClient.getInstance(cordova.getContext()).isSupport();
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("isSupportPush", status);
            } catch (JSONException e) {

            }
            callbackContext.success(returnObj);
            return true;

        }else if("turnOnPush".equals(action)) {

            // 开启Push
            PushClient.getInstance(cordova.getContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    String msg = "";
                    // State 0 counts as success; any other state is placed in the message, so
                    // state 101 gives a message ending in "code:101".
                    if (state == 0) {
                        msg = "打开成功 regID = ";
                    } else {
                        msg = "打开失败 code:" + state;
                    }

                    // callbackContext is captured from execute's parameter, so each listener
                    // answers the call that created it even when several calls overlap.
                    callbackMsg(callbackContext, "turnOnPush", msg);
                }
            });

            return true;
        }else if("turnOffPush".equals(action)) {

            // 关闭Push
            PushClient.getInstance(cordova.getContext()).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    String msg = "";
                    if (state == 0) {
                        msg = "关闭成功";
                    } else {
                        msg = "关闭失败 code:" + state;
                    }
                    callbackMsg(callbackContext, "turnOffPush", msg);

                }
            });

            return true;
        }else if("register".equals(action)) {

            // All three keys are required. A missing one throws JSONException out of execute
            // before registerToken is called, and this call then gets no listener result.
            String appId = obj.getString("appId");
            String appKey = obj.getString("appKey");
            String appSecret = obj.getString("appSecret");

            VUpsManager.getInstance().registerToken(
                cordova.getContext(),
                    appId,
                    appKey,
                    appSecret,
                    new UPSRegisterCallback(){
                        @Override
                        public void onResult(TokenResult result) {
                            String msg = "";
                            // Return code 0 puts the token in the message; otherwise only the code
                            // is sent and the token is not read.
                            if (result.getReturnCode() == 0) {
                                msg = "注册成功 regID = " + result.getToken();
                            } else {
                                msg = "注册失败 code:" + result.getReturnCode();
                            }

                            callbackMsg(callbackContext, "register", msg);
                        }
                    });

            return true;
        }else if("unRegister".equals(action)) {

            // The three values are read and discarded. Their only effect is that a missing key
            // throws JSONException before unRegisterToken runs.
            obj.getString("appId");
            obj.getString("appKey");
            obj.getString("appSecret");

            VUpsManager.getInstance().unRegisterToken(
                    cordova.getContext(),
                    new UPSRegisterCallback(){
                        @Override
                        public void onResult(TokenResult result) {
                            String msg = "";
                            if (result.getReturnCode() == 0) {
                                msg = "注销成功";
                            } else {
                                msg = "注销失败 code:" + result.getReturnCode();
                            }
                            callbackMsg(callbackContext, "unRegister", msg);
                        }
                    });

            return true;
        }else if("setAlias".equals(action)) {

            // A missing alias key throws before bindAlias runs. The alias is held in a final local
            // so the listener can echo it.
            final String alias = obj.getString("alias");

            PushClient.getInstance(cordova.getContext()).bindAlias(alias, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // Reports the raw state for every outcome, success or not; state 0 with alias
                    // u1 gives " setAlias= 0 alias = u1".
                    final String result = " setAlias= " + state + " alias = " + alias;
                    callbackMsg(callbackContext, "setAlias", result);
                }
            });

            return true;
        }else if("unsetAlias".equals(action)) {

            final String alias = obj.getString("alias");
            PushClient.getInstance(cordova.getContext()).unBindAlias(alias, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    final String result = " unsetAlias= " + state + " alias = " + alias;
                    callbackMsg(callbackContext, "unsetAlias", result);
                }
            });

            return true;
        }else if("setTag".equals(action)) {

            // Tags map to Vivo topics: setTag calls setTopic and delTag calls delTopic. As with
            // alias, the raw state is echoed together with the tag.
            final String tag = obj.getString("tag");
            PushClient.getInstance(cordova.getContext()).setTopic(tag, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    final String result = " setTag= " + state + " tag = " + tag;
                    callbackMsg(callbackContext, "setTag", result);
                }
            });
            return true;
        }else if("delTag".equals(action)) {

            final String tag = obj.getString("tag");
            PushClient.getInstance(cordova.getContext()).delTopic(tag, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    final String result = " delTag= " + state + " tag = " + tag;
                    callbackMsg(callbackContext, "delTag", result);
                }
            });

            return true;
        }else if("getTags".equals(action)) {

            List<String> tags = PushClient.getInstance(cordova.getContext()).getTopics();
            JSONObject returnObj = new JSONObject();
            try {
                // Stored as the list's toString() text, not as a JSON array, so a list of news and
                // sport arrives as the single string "[news, sport]".
                returnObj.put("tags", tags.toString());
            } catch (JSONException e) {
            }
            callbackContext.success(returnObj);
            return true;
        }else if("getAlias".equals(action)) {

            String alias = PushClient.getInstance(cordova.getContext()).getAlias();
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("alias", alias);
            } catch (JSONException e) {
            }
            callbackContext.success(returnObj);
            return true;
        }else if("getRegisterID".equals(action)) {

            String registerId = PushClient.getInstance(cordova.getContext()).getRegId();
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("registerID", registerId);
            } catch (JSONException e) {
            }
            callbackContext.success(returnObj);
            return true;
        }else if("notificationClickListener".equals(action)) {
            // This only records the listener for the receiver and does no SDK call. Its status keeps
            // the callback, so the results the receiver sends later still reach this context.
            sjCallbackContext = callbackContext;
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("status", true);
            } catch (JSONException e) {

            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        }

        // Unknown actions return false, which Cordova reports as an invalid action.
        return false;
    }

    /**
     * Sends {tag, msg} as an OK result to the callback of the call that started the SDK action and
     * keeps the callback open.
     */
    private void callbackMsg(CallbackContext callbackContext, String tag, String msg) {

        // tag is the action name, so each result shows which SDK call produced it.
        JSONObject data = new JSONObject();

        try {
            data.put("tag", tag);
            data.put("msg", msg);
        } catch (JSONException e) {

        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
        // Kept open so that any further result sent to the same context still reaches JavaScript.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);

    }
}
