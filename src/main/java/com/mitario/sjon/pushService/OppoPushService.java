/*
 * Bridges Cordova action calls to the Heytap push SDK: execute matches the action string, reads
 * parameters from the first argument object, calls HeytapPushManager and answers with a small JSON
 * object. Most actions reply once with success, but init and notificationClickListener reply with
 * a kept callback and store it in the static sjCallbackContext. The register action stores its
 * callback in mCallbackContext and gives the SDK a listener whose every event goes through
 * showResult to that context. So register must run before any SDK event reaches showResult,
 * including the status requested by getPushState.
 */
package com.mitario.sjon.pushService;

import android.util.Log;
import android.widget.Toast;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OppoPushService extends CordovaPlugin{

    /**
     * Static, so it is shared by all instances. It holds the callback of the latest init or
     * notificationClickListener call, and each of those sends a kept OK result so later results
     * can still reach it.
     */
    public static CallbackContext sjCallbackContext;
    /**
     * Callback of the latest register call. showResult writes every SDK listener event here, so a
     * new register call redirects all later events to the new context.
     */
    CallbackContext mCallbackContext;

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
        // Only "register" and "setPushTime" read fields from this object. An empty args array
        // reads as {}.
        JSONObject obj = args.length() > 0 ? args.getJSONObject(0) : new JSONObject();

        // 初始化推送
        if ("init".equals(action)) {
            sjCallbackContext = callbackContext;
            // The same init call is repeated by register and notificationClickListener, so those
            // actions initialize the SDK themselves before using it.
            HeytapPushManager.init(cordova.getContext(), false);
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("init", true);
            } catch (JSONException e) {

            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            // Keeping the callback leaves this context open after the first OK result; without it
            // Cordova would drop the context after this reply, and later sends to
            // sjCallbackContext would not reach JavaScript.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return true;

        }else if("isSupportPush".equals(action)) {
            boolean status = HeytapPushManager.isSupportPush(cordova.getContext());
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("isSupportPush", status);
            } catch (JSONException e) {

            }
            callbackContext.success(returnObj);
            return true;

        }else if("register".equals(action)) {

            mCallbackContext = callbackContext;
            // 初始化推送
            HeytapPushManager.init(cordova.getContext(), false);
            // getString throws JSONException if appKey or appSecret is missing, so execute exits
            // before register is called, though the init just above has already run.
            String appKey = obj.getString("appKey");
            String appSecret = obj.getString("appSecret");
            // The listener does not answer this call directly; each of its methods only formats a
            // tag and message for showResult. For example, onRegister with code 0 and id abc sends
            // msg "registerId:abc" under the success tag.
            HeytapPushManager.register(cordova.getContext(), appKey, appSecret, new ICallBackResultService() {
                @Override
                public void onRegister(int code, String registerId) {
                    if (code == 0) {
                        showResult("注册成功", "registerId:" + registerId);
                    } else {
                        // On failure the second argument is reported as msg, and getRegister is
                        // also called on the SDK.
                        showResult("注册失败", "code=" + code + ",msg=" + registerId);
                        HeytapPushManager.getRegister();
                    }
                }

                @Override
                public void onUnRegister(int code) {
                    if (code == 0) {
                        showResult("注销成功", "code=" + code);
                    } else {
                        showResult("注销失败", "code=" + code);
                    }
                }

                @Override
                public void onGetPushStatus(int code, int status) {
                    // Reported as normal only when both code and status are 0; code 0 with status
                    // 1 goes to the error tag.
                    if (code == 0 && status == 0) {
                        showResult("Push状态正常", "code=" + code + ",status=" + status);
                    } else {
                        showResult("Push状态错误", "code=" + code + ",status=" + status);
                    }
                }

                @Override
                public void onGetNotificationStatus(int code, int status) {
                    if (code == 0 && status == 0) {
                        showResult("通知状态正常", "code=" + code + ",status=" + status);
                    } else {
                        showResult("通知状态错误", "code=" + code + ",status=" + status);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    showResult("onError", "onError code : " + code + "   message : " + message);
                }


                @Override
                public void onSetPushTime(int code, String result) {
                    showResult("SetPushTime", "code=" + code + ",result:" + result);
                }
            });


            // Requested after register is submitted, and execute returns true with no immediate
            // result; the answer to this call arrives only through the listener.
            HeytapPushManager.requestNotificationPermission();
            return true;
        }else if("unRegister".equals(action)) {
            HeytapPushManager.unRegister();

            JSONObject returnObj = new JSONObject();

            try {
                returnObj.put("status", true);
            } catch (JSONException e) {

            }

            callbackContext.success(returnObj);

            return true;

        }else if("getRegisterID".equals(action)) {

            String registerID = HeytapPushManager.getRegisterID();

            JSONObject returnObj = new JSONObject();

            try {
                returnObj.put("registerID", registerID);
            } catch (JSONException e) {

            }

            callbackContext.success(returnObj);

            return true;
        }else if("pausePush".equals(action)) {

            HeytapPushManager.pausePush();

            JSONObject returnObj = new JSONObject();

            try {
                returnObj.put("status", true);
            } catch (JSONException e) {

            }

            callbackContext.success(returnObj);
            return true;
        }else if("resumePush".equals(action)) {
            // 恢复 Push 服务
            HeytapPushManager.resumePush();
            JSONObject returnObj = new JSONObject();

            try {
                returnObj.put("status", true);
            } catch (JSONException e) {

            }

            callbackContext.success(returnObj);
            return true;
        }else if("getPushState".equals(action)) {
            // 获取Push服务状态，结果经注册回调返回
            HeytapPushManager.getPushStatus();

            // This call's own callbackContext never receives a result; the status is delivered on
            // mCallbackContext through onGetPushStatus and showResult.
            return true;
        }else if("getSDKVersion".equals(action)) {

            int version = HeytapPushManager.getSDKVersionCode();
            JSONObject returnObj = new JSONObject();

            try {
                returnObj.put("version", version);
            } catch (JSONException e) {

            }

            callbackContext.success(returnObj);
            return true;
        }else if("setPushTime".equals(action))  {
            // 设置Push服务的工作时间

            JSONArray weekDays = obj.getJSONArray("weekDays");
            // Fields are read in start hour, end hour, start minute, end minute order, but they
            // are passed to setPushTime as start hour, start minute, end hour, end minute.
            int startHour = obj.getInt("startHour");
            int endHour = obj.getInt("endHour");
            int startMin = obj.getInt("startMin");
            int endMin = obj.getInt("endMin");

            // Copies each weekDays entry with getInt, so a non-numeric entry throws before
            // setPushTime runs. For example, weekDays [1,5] with startHour 9, startMin 0, endHour
            // 18 and endMin 30 becomes setPushTime([1, 5], 9, 0, 18, 30). An empty array gives an
            // empty list.
            List<Integer> weekList = new LinkedList<>();
            for (int i = 0; i < weekDays.length();i++){
                weekList.add(weekDays.getInt(i));
            }
            HeytapPushManager.setPushTime(weekList, startHour, startMin, endHour, endMin);

            JSONObject returnObj = new JSONObject();

            try {
                returnObj.put("version", true);
            } catch (JSONException e) {

            }

            callbackContext.success(returnObj);
            return true;

        }else if("notificationClickListener".equals(action)) {

            // Same effect as init apart from the reply key: it replaces sjCallbackContext with
            // this call's callback and sends status true as a kept result.
            sjCallbackContext = callbackContext;
            HeytapPushManager.init(cordova.getContext(), false);
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("status", true);
            } catch (JSONException e) {

            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnObj);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        }else if("clearNotification".equals(action)) {
            // 清除通知栏消息
            HeytapPushManager.clearNotifications();
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("status", true);
            } catch (JSONException e) {

            }
            callbackContext.success(returnObj);
            return true;
        }else if("requestNotificationPermission".equals(action))  {
            // 申请通知权限
            HeytapPushManager.requestNotificationPermission();
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("status", true);
            } catch (JSONException e) {

            }
            callbackContext.success(returnObj);
            return true;
        }
        // Unmatched actions return false, which Cordova reports to JavaScript as an invalid
        // action.
        return false;
    }

    /**
     * Logs msg under tag as the log tag, then sends {tag, msg} as a kept OK result to
     * mCallbackContext. It relies on register having set that field, and repeated events all
     * arrive on the same JavaScript callback.
     */
    private void showResult(String tag, String msg) {
        Log.d(tag, msg);

        JSONObject data = new JSONObject();

        try {
            data.put("tag", tag);
            data.put("msg", msg);
        } catch (JSONException e) {

        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
        pluginResult.setKeepCallback(true);
        mCallbackContext.sendPluginResult(pluginResult);

    }

}
