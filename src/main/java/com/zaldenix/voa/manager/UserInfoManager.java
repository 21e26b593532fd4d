/*
 * Asks the server for one user's info with a Volley JSON request and reports through a
 * CommonCallBack. onPositive gets a UserInfo built from the answer's uid and credits. onNegative
 * gets either the encoding exception or the Volley error. The request goes on the application's
 * shared queue, so the listeners run after this method has returned.
 */
package com.zaldenix.voa.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldenix.voa.activity.listener.CommonCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.UserInfo;
import com.zaldenix.voa.frame.crash.CrashApplication;

import org.json.JSONObject;

import java.net.URLEncoder;

public class UserInfoManager {

	/** Fetches the user's info: onPositive gets a UserInfo, onNegative the error. */
	public static void getUserInfo(String uid, final CommonCallBack callBack) {
		String url;
		try {
			url = Constant.getServerUrl() + "/userinfo?uid=" + URLEncoder.encode(uid, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			callBack.onNegative(e);
			return;
		}
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				UserInfo info = new UserInfo();
				// optString and optInt give "" and 0 for a missing field, so a partial answer
				// still reaches onPositive, not onNegative.
				info.uid = response.optString("uid");
				info.credits = response.optInt("credits");
				callBack.onPositive(info);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.onNegative(error);
			}
		});
		request.setShouldCache(false);
		CrashApplication.getInstance().getQueue().add(request);
	}
}
