/*
 * Requests the quiz of one article; on the network thread it fills bbcExam from the answer's data
 * object, for the RequestCallBack to read.
 */
package com.zaldenix.voa.protocol;

import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;

import org.json.JSONObject;

/**
 * The quiz question of an article; bbcExam stays null when the article has none.
 */
public class BBCExamRequest extends BaseRequest {
	public VoaExam bbcExam;

	public BBCExamRequest(String voaid, RequestCallBack callBack) {
		// parseInt throws NumberFormatException for a non-numeric voaid here in the constructor,
		// before any request exists.
		super(Method.GET, "/exam?voaid=" + Integer.parseInt(voaid), null, callBack);
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		JSONObject o = json.optJSONObject("data");
		if (o != null) {
			bbcExam = new VoaExam();
			// getInt and getString throw on a missing field; BaseRequest turns that into a
			// ParseError, so a partial quiz is never passed to the callback.
			bbcExam.voaid = o.getInt("voaid");
			bbcExam.question = o.getString("question");
			bbcExam.answer1 = o.getString("answer1");
			bbcExam.answer2 = o.getString("answer2");
			bbcExam.answer3 = o.getString("answer3");
			bbcExam.answer = o.getString("answer");
		}
	}
}
