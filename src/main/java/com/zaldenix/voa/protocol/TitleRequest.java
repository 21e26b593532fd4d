/*
 * Fetches one page of article titles and parses them into Voa objects. parseVoas is shared with
 * SearchRequest, so both lists are built the same way.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Voa;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Article titles older than maxid ("0": the newest), in a category (0: all), one page of 20.
 */
public class TitleRequest extends BaseRequest {
	public ArrayList<Voa> voasTemps = new ArrayList<Voa>();

	public TitleRequest(String maxid, int pages, int category, Response.ErrorListener errorListener,
			RequestCallBack callBack) throws UnsupportedEncodingException {
		// Only maxid is encoded; pages and category are ints, so they go into the query as plain
		// digits.
		super(Method.GET, "/titles?maxid=" + URLEncoder.encode(maxid, "UTF-8") + "&pages=" + pages
				+ "&category=" + category, errorListener, callBack);
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		voasTemps = parseVoas(json.getJSONArray("data"));
	}

	/**
	 * getJSONArray, getJSONObject and getInt("voaid") throw on a missing or mistyped value, which
	 * fails the whole page as a ParseError. The other fields use opt, falling back to "" or 0, and
	 * readcount to "0".
	 */
	static ArrayList<Voa> parseVoas(JSONArray data) throws Exception {
		ArrayList<Voa> list = new ArrayList<Voa>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			Voa voa = new Voa();
			voa.voaid = o.getInt("voaid");
			voa.category = o.optInt("category");
			voa.title = o.optString("title");
			voa.title_cn = o.optString("title_cn");
			voa.pic = o.optString("pic");
			voa.creattime = o.optString("creattime");
			voa.readcount = o.optString("readcount", "0");
			voa.sound = o.optString("sound");
			// has() leaves titleFind and textFind null, not "", when absent, which separates plain
			// title rows from search answers that include them.
			voa.titleFind = o.has("titleFind") ? o.getString("titleFind") : null;
			voa.textFind = o.has("textFind") ? o.getString("textFind") : null;
			list.add(voa);
		}
		return list;
	}
}
