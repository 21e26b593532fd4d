/*
 * Receives the Request object itself, not a separate result value.
 */
package com.zaldenix.voa.activity.listener;

import com.android.volley.Request;

/**
 * A request hands itself here, on the main thread, once its answer is parsed.
 */
public interface RequestCallBack {
	void requestResult(Request result);
}
