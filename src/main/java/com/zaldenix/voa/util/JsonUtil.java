/*
 * Serialises test records into an upload body: one JSON object per record, keyed by the field
 * names the server reads, gathered under datalist.
 */
package com.zaldenix.voa.util;

import com.zaldenix.voa.activity.sqlite.mode.TestRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JsonUtil {

	/** {"datalist":[{"uid":..,"BeginTime":..,..}]}, the body of a test-record upload. */
	public static String buildJsonForTestRecord(List<TestRecord> records) throws JSONException {
		JSONArray list = new JSONArray();
		// An empty list gives {"datalist":[]}.
		for (TestRecord r : records) {
			JSONObject o = new JSONObject();
			o.put("uid", r.uid);
			o.put("BeginTime", r.BeginTime);
			o.put("LessonId", r.LessonId);
			o.put("TestNumber", r.TestNumber);
			o.put("UserAnswer", r.UserAnswer);
			o.put("RightAnswer", r.RightAnswer);
			o.put("AnswerResult", r.AnswerResult);
			o.put("TestTime", r.TestTime);
			list.put(o);
		}
		return new JSONObject().put("datalist", list).toString();
	}
}
