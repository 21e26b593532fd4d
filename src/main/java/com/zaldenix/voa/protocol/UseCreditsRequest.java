/*
 * Asks the server to charge a user's credits for one article; parse reads result, of which only 1
 * counts as success, and the remaining totalcredit.
 */
package com.zaldenix.voa.protocol;

import com.zaldenix.voa.activity.listener.RequestCallBack;

import org.json.JSONObject;

/**
 * Charges a user's credits for downloading an article; the server refuses when they are short.
 */
public class UseCreditsRequest extends BaseRequest {
	private boolean successful;
	public int totalcredit;

	public UseCreditsRequest(int uid, int voaid, RequestCallBack callBack) {
		super(Method.GET, "/usecredits?uid=" + uid + "&voaid=" + voaid, null, callBack);
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		// A missing result reads as 0, so an answer without it counts as refused.
		successful = json.optInt("result") == 1;
		totalcredit = json.optInt("totalcredit");
	}

	public boolean isRequestSuccessful() {
		return successful;
	}
}
