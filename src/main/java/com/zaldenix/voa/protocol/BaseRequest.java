/*
 * Base of the app's Volley requests. The constructor prefixes the path with the server URL and
 * turns caching off. parseNetworkResponse decodes the body as UTF-8 JSON and calls the subclass's
 * parse. deliverResponse then passes the request itself to the callback, which reads the parsed
 * fields from it.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;

import org.json.JSONObject;

/**
 * A request to the app's server: its answer is JSON, parsed into the subclass's fields on the
 * network thread; then the request hands itself to its RequestCallBack on the main thread.
 */
public abstract class BaseRequest extends Request<JSONObject> {
	private final RequestCallBack callBack;

	protected BaseRequest(int method, String path, Response.ErrorListener errorListener, RequestCallBack callBack) {
		super(method, Constant.getServerUrl() + path, errorListener);
		this.callBack = callBack;
		setShouldCache(false);
	}

	protected abstract void parse(JSONObject json) throws Exception;

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			parse(json);
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Bad JSON and any exception from parse both become a ParseError, so Volley reports it
			// to the error listener and never calls deliverResponse.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// With no callback, a successful answer is still parsed, but nobody is told.
		if (callBack != null) {
			callBack.requestResult(this);
		}
	}
}
