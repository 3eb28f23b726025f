/*
 * Bridges JavaScript calls from a Cordova web view to the MiPushClient SDK and sends each result
 * back as a JSON object. execute picks a branch by the action string, reads its inputs from the
 * first argument object and answers on the given callback, mostly with {"status": true}. Events
 * raised before JavaScript has stored a listener are queued in a static list through keepEvent.
 * The "register" and "notificationClickListener" actions store the listener in sjCallbackContext
 * and then flush that queue to it, so queued events always reach the listener before anything sent
 * later.
 */
package com.mitario.sjon.pushService;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMPushService extends CordovaPlugin {

	CallbackContext mCallbackContext;
	
	/**
	 * Static, so every plugin instance and any other code share one listener; each "register" or
	 * "notificationClickListener" call replaces it, and only the latest one receives later events.
	 */
	public static CallbackContext sjCallbackContext;
	
	/** Events that came before any listener, kept in order for the next one stored. */
	private static final List<JSONObject> keptEvents = new ArrayList<>();

	/**
	 * Appends without sending, even if a listener is already stored; the event waits until the
	 * next register or notificationClickListener call flushes the queue.
	 */
	public static void keepEvent(JSONObject event) {
		keptEvents.add(event);
	}

	/** Hands the kept events to the listener just stored, in the order they came, then forgets them. */
	private static void sendKeptEvents() {
		// Callers assign sjCallbackContext just before this call, so the loop never sends to an
		// empty listener.
		for (JSONObject event : keptEvents) {
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, event);
			// Keeping the callback open lets the same JavaScript callback go on receiving the next
			// kept event and any later events.
			pluginResult.setKeepCallback(true);
			sjCallbackContext.sendPluginResult(pluginResult);
		}
		// Clearing after the loop stops the same events from being sent again when another
		// listener is stored later.
		keptEvents.clear();
	}
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {

		super.initialize(cordova, webView);

	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		if (args.length() < 0) {

			Toast.makeText(cordova.getActivity(), "ssss", Toast.LENGTH_LONG).show();

			return true;

		} else {
			
		// Every action reads the first argument as an object, even actions that use none of its
		// fields. An empty args array reads as {}.
		JSONObject data = args.length() > 0 ? args.getJSONObject(0) : new JSONObject();
		if ("isSupportPush".equals(action)) {
			JSONObject resultJSON = new JSONObject();
			try {
				// Reports whether the calling code runs in the app's main process; see shouldInit.
				resultJSON.put("status", shouldInit());
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("register".equals(action)) {
			// The listener is stored before the queue is flushed, because sendKeptEvents sends to
			// sjCallbackContext.
			XMPushService.sjCallbackContext = callbackContext;
			sendKeptEvents();
			// getString throws JSONException out of execute if "appId" or "appKey" is missing, and
			// then registerPush is never reached.
			String appID = data.getString("appId");
			String appKey = data.getString("appKey");
			MiPushClient.registerPush(cordova.getContext(), appID, appKey);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			return true;

		} else if ("notificationClickListener".equals(action)) {
			// Same order as register: store the listener first, then flush the kept events into
			// it.
			XMPushService.sjCallbackContext = callbackContext;
			sendKeptEvents();
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultJSON);
			// The status reply arrives after any flushed events, and the callback stays open for
			// events that come later.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			return true;
		} else if ("unRegister".equals(action)) {
			MiPushClient.unregisterPush(cordova.getContext());
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("setAlias".equals(action)) {
			// A missing "alias" key throws JSONException before the SDK is called; the other
			// single-field actions below behave the same way with their own keys.
			String alias = data.getString("alias");
			MiPushClient.setAlias(cordova.getContext(), alias, alias);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("unsetAlias".equals(action)) {
			String alias = data.getString("alias");
			MiPushClient.unsetAlias(cordova.getContext(), alias, null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("setUserAccount".equals(action)) {
			String account = data.getString("account");
			MiPushClient.setUserAccount(cordova.getContext(), account, null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("unsetUserAccount".equals(action)) {
			String account = data.getString("account");
			MiPushClient.unsetUserAccount(cordova.getContext(), account, null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("setTag".equals(action)) {
			String tag = data.getString("tag");
			MiPushClient.subscribe(cordova.getContext(), tag, null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("delTag".equals(action)) {
			String tag = data.getString("tag");
			MiPushClient.unsubscribe(cordova.getContext(), tag, null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("setPushTime".equals(action)) {
			// All four fields are required ints. A missing key, or a value that cannot be read as
			// an int, throws JSONException.
			int startHour = data.getInt("startHour");
			int endHour = data.getInt("endHour");
			int startMin = data.getInt("startMin");
			int endMin = data.getInt("endMin");
			// The SDK takes start hour, start minute, end hour and end minute, which is not the
			// order the fields are read in. For example, {startHour: 22, startMin: 30, endHour: 7,
			// endMin: 0} is passed as 22, 30, 7, 0.
			MiPushClient.setAcceptTime(cordova.getContext(),  startHour,  startMin, endHour, endMin, null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("pausePush".equals(action)) {
			MiPushClient.pausePush(cordova.getContext(), null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("resumePush".equals(action)) {
			MiPushClient.resumePush(cordova.getContext(), null);
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("getRegisterID".equals(action)) {
			// The ID is put into the reply as the SDK returns it, without any check.
			String registerID = MiPushClient.getRegId(cordova.getContext());
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("registerID", registerID);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("getAllAlias".equals(action)) {
			List<String> allAlias = MiPushClient.getAllAlias(cordova.getContext());
			JSONObject resultJSON = new JSONObject();
			try {
				// toString gives a single string, not a JSON array. For example, the aliases a and
				// b arrive as "[a, b]", and JavaScript has to parse that string itself.
				resultJSON.put("allAlias", allAlias.toString());
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("getAllTag".equals(action)){
			List<String> allTag = MiPushClient.getAllTopic(cordova.getContext());
			JSONObject resultJSON = new JSONObject();
			try {
				// As with the aliases, the topics arrive as one "[x, y]" style string under
				// "allTag".
				resultJSON.put("allTag", allTag.toString());
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
			
		} else if ("getUserAccount".equals(action)){
			// The user accounts are returned under the "account" key.
			List<String> allUserAccount = MiPushClient.getAllUserAccount(cordova.getContext());
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("account", allUserAccount.toString());
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
			
		} else if ("clearNotification".equals(action)) {
			MiPushClient.clearNotification(cordova.getContext());
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		} else if ("requestNotificationPermission".equals(action)){
			// No permission is requested here; the reply is always {"status": true}.
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("status", true);
			} catch (JSONException e) {
			}
			callbackContext.success(resultJSON);
			return true;
		}
		
		}

		return false;

	}
	
	/**
	 * Finds the running process whose pid equals this one and returns true only if that process is
	 * named exactly after the package. For example, running in "com.app:pushservice" gives false,
	 * because the name differs from "com.app".
	 */
	private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) cordova.getActivity().getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = cordova.getContext().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
