/*
 * Shows one listening question for the current lesson and saves the user's single answer. After
 * the views are bound, the exercises are looked up locally by lesson id. The handler either fills
 * the screen (message 0) or, when nothing is stored, fetches the question over the network, saves
 * it and posts message 0 again (message 1). Tapping an answer checks its letter against the first
 * exercise, shows tick marks, fills the TestRecord and locks the choices. When the fragment is
 * destroyed after an answer, that record is turned into JSON and queued for upload.
 */
package com.zaldenix.voa.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.TestRecord;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;
import com.zaldenix.voa.activity.sqlite.op.VoaExamOp;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaDataManager;
import com.zaldenix.voa.protocol.BBCExamRequest;
import com.zaldenix.voa.protocol.RequestUpdateTestRecords;
import com.zaldenix.voa.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * BBC听力节目测试题
 */

public class StudyBBCTestFragment extends StudyBaseFragment {
	
	/** UI相关 */
	private Context mContext;
	private View root;	
	private TextView question;	
	/**
	 * Index 0, 1 and 2 of both arrays stand for answer letters a, b and c.
	 */
	private TextView answer[] = new TextView[3];
	private ImageView tick[] = new ImageView[3];
	
	/** 业务相关 */
	private VoaExamOp veop;
	/**
	 * Only element 0 is ever read: it supplies the question text, the three choices and the right
	 * letter.
	 */
	private List<VoaExam> bbcExercise = new ArrayList<VoaExam>();
	
	/** 日志参数及数据 */
	private static final String TAG = StudyBBCTestFragment.class.getSimpleName();
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Created only when the question is shown (message 0); testFinishFlag becomes true only once
	 * an answer is recorded, and it gates the upload in onDestroy.
	 */
	private TestRecord record;
	private boolean testFinishFlag = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		
		// Created once per fragment instance and reused if the fragment is attached again.
		if (null == veop){
			veop = new VoaExamOp();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.bbctest_layout, container, false);
		initView();
		// Must run after initView, because message 0 writes into the views that initView looks up.
		initBBCTestData();
		return root;
	}

	/** initialize the view control */
	private void initView(){
		question = (TextView) root.findViewById(R.id.textView_answer_question_info);
		answer[0] = (TextView) root.findViewById(R.id.textView_answer_answer1_info);
		answer[1] = (TextView) root.findViewById(R.id.textView_answer_answer2_info);
		answer[2] = (TextView) root.findViewById(R.id.textView_answer_answer3_info);
		
		tick[0] = (ImageView) root.findViewById(R.id.answer1_tick);
		tick[1] = (ImageView) root.findViewById(R.id.answer2_tick);
		tick[2] = (ImageView) root.findViewById(R.id.answer3_tick);
		
		answer[0].setOnClickListener(ocl);
		answer[1].setOnClickListener(ocl);
		answer[2].setOnClickListener(ocl);
		// setOnClickListener makes them clickable: they wait for the question
		changeClickable(false);
	}
	
	/** BBC听力内容数据 */
	private void initBBCTestData(){
		// voaTemp holds the current lesson; its voaid is the key for the local lookup.
		this.bbcExercise = veop.findDataByVoaId(VoaDataManager.getInstance().voaTemp.voaid);
		if (bbcExercise == null || bbcExercise.size() == 0){
			// Posted to the handler instead of run inline, so the screen is filled on a later loop
			// turn, after root has been returned.
			answerHandler.sendEmptyMessage(1);
		} else {
			answerHandler.sendEmptyMessage(0);
		}
	}

	/** 点击控件处理事件监听 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			// The letter is compared with the stored answer, and the index picks which tick and
			// text view to mark.
			if (viewId == R.id.textView_answer_answer1_info){
				checkAnswer("a", 0);
			} else if (viewId == R.id.textView_answer_answer2_info){
				checkAnswer("b", 1);
			} else if (viewId == R.id.textView_answer_answer3_info){
				checkAnswer("c", 2);
			}
		}		
	};

	/**
	 * 检查答案，显示结果；答案显示颜色
	 * @param userAnswer
	 * @param ansPos
	 */
	private void checkAnswer(String userAnswer, int ansPos){
		// Locking the choices first allows only one answer per question.
		changeClickable(false);
		
		// 检查答案
		String rightAnswer = getRightAnswer();
		// Used only in the wrong-answer branch, to mark where the right answer was.
		final int rightPosition = getRightAnswerPosition(rightAnswer);
		if (rightAnswer.equals(userAnswer)){
			// 答对
			tick[ansPos].setImageDrawable(getResources().getDrawable(R.drawable.tickright));
			tick[ansPos].setVisibility(View.VISIBLE);
			answer[ansPos].setTextColor(Color.RED);
		} else {
			// 答错：错误位置打叉，正确位置打勾并设置为红色
			tick[ansPos].setImageDrawable(getResources().getDrawable(R.drawable.tickwrong));
			tick[ansPos].setVisibility(View.VISIBLE);
			tick[rightPosition].setImageDrawable(getResources().getDrawable(R.drawable.tickright));
			tick[rightPosition].setVisibility(View.VISIBLE);
			answer[rightPosition].setTextColor(Color.RED);
		}
		record.UserAnswer = userAnswer;
		record.RightAnswer = rightAnswer;
		// For example, a stored answer "B" becomes "b"; tapping the second choice sends "b", so
		// the result is 1.
		record.AnswerResult = rightAnswer.equals(userAnswer)?1:0;
		record.TestTime = sdf.format(new Date());
		testFinishFlag = true;
	}

	/** 设置三个按钮可点击属性 */
	private void changeClickable(boolean clickable){
		answer[0].setClickable(clickable);
		answer[1].setClickable(clickable);
		answer[2].setClickable(clickable);
	}

	/** 获取听力题的正确答案（a，b，c） */
	private String getRightAnswer(){
		// Lowercased so that stored letters such as "A" match the lowercase letters passed from
		// onClick.
		return bbcExercise.get(0).answer.toLowerCase();
	}

	/** 获取正确答案的位置（0，1，2） */
	private int getRightAnswerPosition(String right){
		// Any letter other than a, b or c falls back to position 0.
		int rightPosition = 0;
		if (right.equals("a")){
			rightPosition = 0;
		} else if (right.equals("b")){
			rightPosition = 1;
		} else if (right.equals("c")){
			rightPosition = 2;
		}
		return rightPosition;
	}
	
	// 用户答案显示Handler
	Handler answerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A fresh record is made each time the question is shown; TestNumber stays 1
				// because only one question is tested.
				record = new TestRecord();
				record.uid = AccountManager.getInstance().userId;
				record.BeginTime = sdf.format(new Date());
				record.LessonId = VoaDataManager.getInstance().voaTemp.voaid;
				record.TestNumber = 1;
				question.setText(bbcExercise.get(0).question);
				answer[0].setText(bbcExercise.get(0).answer1);
				answer[1].setText(bbcExercise.get(0).answer2);
				answer[2].setText(bbcExercise.get(0).answer3);
				// Clicks are enabled only here, after record is set, so checkAnswer never sees a
				// missing record.
				changeClickable(true);
				break;
			case 1:
				// The single exam in the response replaces the list, is saved locally so later
				// visits find it, and is then shown through message 0.
				BBCExamRequest answerRequest = new BBCExamRequest(String.valueOf(VoaDataManager.getInstance().voaTemp.voaid), new RequestCallBack() {
					@Override
					public void requestResult(Request result) {
						BBCExamRequest answerResponse = (BBCExamRequest) result;
						bbcExercise.clear();
						bbcExercise.add(answerResponse.bbcExam);
						if (null == bbcExercise || bbcExercise.size() <= 0) {
							return;
						}
						veop.saveData(bbcExercise);
						answerHandler.sendEmptyMessage(0);
					}
				});
				// Sent through the application-wide request queue; the callback above runs when
				// the response arrives.
				CrashApplication.getInstance().getQueue().add(answerRequest);
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Upload happens only if an answer was given; the list holds just this one record.
		if(testFinishFlag){
			// The server's reply is ignored.
			RequestCallBack rc = new RequestCallBack() {
				@Override
				public void requestResult(Request result) {
				}
			};
			
			List<TestRecord> list = new ArrayList<TestRecord>();
			list.add(record);
			String jsonStr = "";
			try{ jsonStr = JsonUtil.buildJsonForTestRecord(list); } catch (JSONException e){ }
			RequestUpdateTestRecords answerRequest = new RequestUpdateTestRecords(jsonStr, rc);
			CrashApplication.getInstance().getQueue().add(answerRequest);
		}
	}

	@Override
	public void refresh() {
		// do nothing
	}
}
