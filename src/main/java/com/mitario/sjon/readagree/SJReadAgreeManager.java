/*
 * Answers the JavaScript action "checkClick" with the two static flags yinsi and yonghu as a JSON
 * object. Any other action returns false, which Cordova treats as unknown.
 */
package com.mitario.sjon.readagree;

import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SJReadAgreeManager extends CordovaPlugin {

	/**
	 * Static and false until other code changes it, so every plugin instance reads the same value.
	 */
	public static  Boolean yonghu = false;
	
	public static Boolean yinsi = false;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (args.length() < 0) {
			Toast.makeText(cordova.getActivity(), "ssss", Toast.LENGTH_LONG).show();
			return true;
		} else {
			// The first argument must exist and be an object even though checkClick reads none of
			// its fields. An empty args array throws JSONException here.
			JSONObject data = args.getJSONObject(0);
			if ("checkClick".equals(action)) {
				JSONObject dataobject = new JSONObject();
				dataobject.put("yinsi",SJReadAgreeManager.yinsi );
				dataobject.put("yonghu",SJReadAgreeManager.yonghu );
				callbackContext.success(dataobject);
				return true;
			}
		}
		return false;
	}
}
