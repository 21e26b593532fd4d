/*
 * POSTs a prepared JSON string to the testrecords path as a UTF-8 body with a JSON content type;
 * the answer only has to parse as JSON.
 */
package com.zaldenix.voa.protocol;

import com.zaldenix.voa.activity.listener.RequestCallBack;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Uploads test records, as made by JsonUtil.buildJsonForTestRecord.
 */
public class RequestUpdateTestRecords extends BaseRequest {
	private final String json;

	public RequestUpdateTestRecords(String json, RequestCallBack callBack) {
		super(Method.POST, "/testrecords", null, callBack);
		// The string is sent exactly as given; nothing here checks that it is JSON.
		this.json = json;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return json.getBytes(Charset.forName("UTF-8"));
	}

	@Override
	protected void parse(JSONObject json) {
		// the callers ignore the answer
	}
}
