/*
 * Receives results from the push SDK's PushManager and sends each one to JavaScript as JSON
 * through callbacks stored in MeiZuPushService. Register, unregister, push-switch, tag and alias
 * status events go to otherCallbackContext; notification arrival and click go to
 * sjCallbackContext. Each event is sent as the SDK object's toString text under "data", with the
 * event name under "content", and the result is kept open. Registration also records the push id
 * in MeiZuPushService.pushId, which unsetAlias and unsetTag read later.
 */
package com.mitario.sjon.pushService;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MeiZuPushMessageReceiver extends MzPushMessageReceiver {
    /**
     * callback from push platform
     *
     * @param context
     * @param registerStatus regiser status, contains pushId ，or error message
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The status is sent first and then getPushId overwrites the shared pushId, whatever value
        // the status object holds.
        callMsg(MeiZuPushService.otherCallbackContext,"onRegisterStatus", registerStatus.toString());
        MeiZuPushService.pushId = registerStatus.getPushId();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        callMsg(MeiZuPushService.otherCallbackContext,"onUnRegisterStatus", unRegisterStatus.toString());
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        callMsg(MeiZuPushService.otherCallbackContext,"onPushStatus", pushSwitchStatus.toString());
    }

    /**
     * tag status
     *
     * @param context
     * @param subTagsStatus tag status
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        callMsg(MeiZuPushService.otherCallbackContext,"onSubTagsStatus", subTagsStatus.toString());
    }

    /**
     * alias status
     *
     * @param context
     * @param subAliasStatus alias status
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        callMsg(MeiZuPushService.otherCallbackContext,"onSubAliasStatus", subAliasStatus.toString());
    }

    /**
     * callback from push platform
     *
     * @param context
     * @param mzPushMessage , pushMessage
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // Notification events use the listener callback, not the status callback that the other
        // events use.
        callMsg(MeiZuPushService.sjCallbackContext,"onNotificationClicked", mzPushMessage.toString());
    }

    /**
     * callback from push platform
     *
     * @param context
     * @param mzPushMessage , pushMessage
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        callMsg(MeiZuPushService.sjCallbackContext,"onNotificationArrived", mzPushMessage.toString());
    }

    /**
     * When callbackContext is null the JSON is built and then discarded; otherwise it is sent with
     * keep-callback so one JavaScript callback can receive repeated events.
     */
    private void callMsg(CallbackContext callbackContext,String content,String data){
        final JSONObject resultJSON = new JSONObject();
        try {
            resultJSON.put("content",content);
            resultJSON.put("data",data);
        } catch (JSONException e) { }
        if(callbackContext != null){
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

}
