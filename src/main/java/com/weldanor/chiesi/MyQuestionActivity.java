/*
 * Lets the current user ask a question: one field names the person asked, another holds the
 * question text, and the send button posts both with the user id through the application's Volley
 * queue. A first watcher on the recipient field cuts the text once its weighted length reaches 10.
 * A second watcher, added in initializeEvents, shows the clear button only while the field has
 * text. The stored user is reloaded in initializeViews and onResume because postQuestion reads its
 * id. Requests are tagged with the class name so onDestroy can cancel them.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MyQuestionActivity extends BaseActivity{
	private Button sendQuestion;
	private EditText toQuestion,qContent;
	private ImageView claer;
	private int num;
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.myquetion_layout);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// postQuestion reads getCurrentUser().getId(), so reload the stored user whenever the
		// application holds none.
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void initializeViews(Bundle savedInstanceState) {
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitle(R.string.wytw);
		setMenuTitleVisibility(true);
		
		toQuestion = getViewById(R.id.to_pquestion);
		toQuestion.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Chinese characters weigh 2 and all others 1; the weights come from the trimmed
				// text, while the cut below indexes the untrimmed text.
				int chinesenum = 0;
				int englishnum = 0;
				char[] chars = s.toString().trim().toCharArray();
				// For empty text the bound is -1, so nothing is counted and no cut happens.
				for (int i=0;i< chars.length-1;i++) {
					if(checkChinese(String.valueOf(chars[i]))){
						chinesenum ++;
					}else{
						englishnum ++;
					}
				}
				// The cut keeps 10 - chinesenum characters, e.g. 3 Chinese and 4 others weigh 10
				// and keep 7. The cut is always shorter than the text, because reaching 10 needs
				// at least 10 - chinesenum counted characters plus the uncounted last one. From 5
				// Chinese characters on, 5 characters are kept. Each setText runs this watcher again
				// on the shortened text.
				if(chinesenum*2 + englishnum>=10){
					showLongToast("请输入5个以内的汉字");
					switch (chinesenum) {
					// With no Chinese characters, 11 characters are needed to reach a weight of
					// 10, and the cut keeps the first 10.
					case 0:
						toQuestion.setText(s.toString().substring(0, 10));
						toQuestion.setSelection(10);
						break;
					case 1:
						toQuestion.setText(s.toString().substring(0, 9));
						toQuestion.setSelection(9);
						break;
					case 2:
						toQuestion.setText(s.toString().substring(0, 8));
						toQuestion.setSelection(8);
						break;
					case 3:
						toQuestion.setText(s.toString().substring(0, 7));
						toQuestion.setSelection(7);
						break;
					case 4:
						toQuestion.setText(s.toString().substring(0, 6));
						toQuestion.setSelection(6);
						break;
					case 5:
					default:
						toQuestion.setText(s.toString().substring(0, 5));
						toQuestion.setSelection(5);
						break;
					}
				}
			}
		});
		qContent = getViewById(R.id.question_content);
		sendQuestion = getViewById(R.id.send_question);
		claer = getViewById(R.id.clear_btn);
		mApplication.getInstance().addActivity(this);
	}
	/**
	 * Matches a single character in the range U+4E00 to U+9FA5; because find is used, any string
	 * containing one such character returns true.
	 */
	public boolean checkChinese(String text){
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
		return pattern.matcher(text).find();
	}
	protected void initializeEvents() {
		sendQuestion.setOnClickListener(this);
		claer.setOnClickListener(this);
		// This watcher runs in addition to the length watcher, so both fire on every change.
		toQuestion.addTextChangedListener(iWatcherListener);
	}

	protected void initializeData(Bundle savedInstanceState) {
		
	}
	
	@Override
	public void onClick(View v) {
		// The back icon calls both onBackPressed and finish.
		if(v == mLeftIcon){
			onBackPressed();
			finish();
		}else if(v == sendQuestion){
			postQuestion();
		}else if(v == claer){
			// Clearing the text also fires iWatcherListener, which hides the button as well.
			toQuestion.setText(null);
			claer.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交自己提出的问题
	 * */
	private void postQuestion() {
		Map<String, String> params = new HashMap<String, String>();
		// The user id is read before the field checks, and the map is simply dropped if a check
		// fails.
		params.put("userId", mApplication.getCurrentUser().getId() + "");
		// The recipient is checked first and the content second; each failed check shows its own
		// toast and sends nothing.
		if (isEmpty(toQuestion.getEditableText())) {
			showShortToast("被提问人不能为空");
		} else {
			params.put("disName", toQuestion.getText().toString());
			if (isEmpty(qContent.getEditableText())) {
				showShortToast("提问内容不能为空");
			} else {
				params.put("disContent", qContent.getText().toString());
				StringRequest request = new StringRequest(Request.Method.POST,
						ApiHelper.getPostAskQuestionUrl(),
						params, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								LoggerUtils.i("ii", "response:" + response);
								// Only a JSON reply with state 1 counts as success; state 0 or a
								// parse error shows the failure toast, and any other state or a
								// missing state does nothing.
								if (response != null) {
									try {
										JSONObject obj = new JSONObject(response);
										if (obj.has("state")) {
											switch (obj.getInt("state")) {
											case 0:
												showShortToast("提交提问失败");
												break;
											case 1:
												showShortToast("提交提问成功");
												toQuestion.setText(null);
												qContent.setText(null);
												// Result code 200 goes back to the starting activity
												// before this one finishes.
												setResult(200);
												finish();
												break;
											default:
												break;
											}
										}

									} catch (Exception e) {

										e.printStackTrace();
										showShortToast("提交提问失败");
									}
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								showShortToast("提交提问出错");

							}
						});

				// The class-name tag lets onDestroy cancel this request, so Volley delivers no
				// callback to the destroyed activity.
				request.setTag(MyQuestionActivity.class.getName());
				mApplication.getVolleyQueue().add(request);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.getVolleyQueue().cancelAll(MyQuestionActivity.class.getName());
	}
	
	private TextWatcher iWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The clear button follows the field's content, including changes made by the clear
			// click or by the length watcher's cut.
			if (isEmpty(s)) {
				claer.setVisibility(View.GONE);
			} else {
				claer.setVisibility(View.VISIBLE);
			}

		}
	};
}
