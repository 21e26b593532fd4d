/*
 * Searches articles by word and page. The word is URL-encoded into the query, and failures are
 * logged here instead of being passed to the caller. The data array is parsed with TitleRequest's
 * parser, so results carry titleFind and textFind when the server sends them.
 */
package com.zaldenix.voa.protocol;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Voa;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Articles whose title or text holds the word, with the matched title and text; page from 1.
 */
public class SearchRequest extends BaseRequest {
	public ArrayList<Voa> voasTemps = new ArrayList<Voa>();

	public SearchRequest(String word, int page, RequestCallBack callBack) {
		// encode has to be static because it runs inside the argument list of super, before this
		// object exists.
		super(Method.GET, "/search?word=" + encode(word) + "&page=" + page, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("SearchRequest", "search failed: " + error);
			}
		}, callBack);
	}

	private static String encode(String word) {
		try {
			return URLEncoder.encode(word, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		voasTemps = TitleRequest.parseVoas(json.getJSONArray("data"));
	}
}
