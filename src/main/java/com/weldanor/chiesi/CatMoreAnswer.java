/*
 * Shows one question-and-answer discussion taken from the intent's "bundle" extra, lists its
 * answers five at a time from a POST endpoint, and lets a user post a new answer. The entity field
 * set in initializeViews is read by the header, the page loads and commit. A pull-down reloads
 * from page one and a pull-up asks for pageIndex + 1. A successful post reloads page one. Every
 * request is tagged with the class name, so onDestroy cancels list loads and posts alike.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldanor.chiesi.base.BaseCommentListActivity;
import com.weldanor.chiesi.entity.CommonEntity;
import com.weldanor.chiesi.entity.QuestionAndAnswer;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CatMoreAnswer extends BaseCommentListActivity {
	/**
	 * Last page that actually arrived; only the response handler moves it forward.
	 */
	private int pageIndex = 1;
	private int type = 0;
	private QuestionAndAnswer entity;
	private ImageView trumpet;

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		// getCurrentUser() is dereferenced just below, so a missing user is restored from readUser()
		// first.
		if(MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitleVisibility(true);
		setMenuTitle("学术问答");
		
		// The send bar with the input and send button is hidden when the current user's id is -1.
		if (MyApplication.getInstance().getCurrentUser().getId() != -1) {
			sendLayout.setVisibility(View.VISIBLE);
		} else {
			sendLayout.setVisibility(View.GONE);
		}
		anserSend.setTextSize(24);
		
		// When the extra holds no entity, no header is added and initializeData loads nothing.
		entity = (QuestionAndAnswer) getIntent().getExtras().getSerializable("bundle");
		
		if(entity != null){
			addHeader(getHeaderView());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private View getHeaderView() {
		View view = getLayoutInflater().inflate(R.layout.answer_more_header_layout, null);
		view.setFocusable(false);
		TextView toName = (TextView) view.findViewById(R.id.answer_to_nameh);
		TextView byName = (TextView) view.findViewById(R.id.answer_by_nameh);
		TextView time = (TextView) view.findViewById(R.id.answer_timeh);
		TextView more = (TextView) view.findViewById(R.id.anser_moreh);
		TextView conttent = (TextView) view.findViewById(R.id.answer_contenth);
		
		//去除点击“更多”
		more.setVisibility(View.GONE);
		
		toName.setText(entity.getTrueName());
		byName.setText(getString(R.string.question_fromat, entity.getDisName()));
		
		// Both strings are parsed as longs; if either is not numeric, Long.valueOf throws and the
		// header falls back to the raw create time, e.g. a create time "abc" is shown as "abc".
		try {
			time.setText(Utils.getLastUpdatedText(
					Long.valueOf(entity.getCreateTime()),
					Long.valueOf(entity.getNowTime())));
		} catch (Exception e) {
			time.setText(entity.getCreateTime());
		}
		
		conttent.setText(entity.getDisContent());
		return view;
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);

		if(entity != null){
			setComment(1);
		}
	}

	private void setComment(final int page) {
		// A load of page one resets the counter before sending, so if that refresh fails a later
		// pull-up asks for page 2.
		if (page <= 1) pageIndex = 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + page);
		// Five answers per page; pages are numbered from 1.
		params.put("row", "5");
		params.put("discussId", "" + entity.getDiscussId());
		
		StringRequest request = new StringRequest(Request.Method.POST, ApiHelper.getAnswerList(), params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The refresh indicator is stopped on every reply, even one that parses to
				// nothing.
				listView.onRefreshComplete();
				LoggerUtils.i("ii", "response:" + response);
				if (!isEmpty(response)) {
					// This local entity shadows the activity's entity field for the rest of the
					// handler.
					CommonEntity entity = JsonUtils.parseJson(CommonEntity.class, response);
					if (entity != null && entity.getResult() != null) {
						// Page one replaces the list and later pages append. Example: with pages 1
						// and 2 loaded, a pull-up sends page 3, and on arrival pageIndex becomes 3
						// and its rows are appended. A parsed but empty page still advances
						// pageIndex.
						if (page <= 1) {
							mEntities.clear();
						}
						pageIndex = page;
						mEntities.addAll(entity.getResult());
						mBaseListAdapter.notifyDataSetChanged();
						// Since later pages append, this toast appears only when no answer has
						// been loaded at all.
						if (mEntities.size() == 0) {
							showShortToast("暂无回答");
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				showShortToast(getString(R.string.no_internet));
			}
		});
		request.setTag(CatMoreAnswer.class.getName());
		// Only the list load enables Volley's response cache; the post below does not.
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.comment_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.username = (TextView) convertView.findViewById(R.id.username);
			viewHolder.creattime= (TextView) convertView.findViewById(R.id.creattime);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The rows come from CommonEntity.getResult(), so each is cast to QuestionAndAnswer. Here
		// the creation time is shown raw, unlike the relative time in the header.
		QuestionAndAnswer entity = (QuestionAndAnswer) mEntities.get(position);
		viewHolder.username.setText(entity.getTrueName());
		viewHolder.creattime.setText(entity.getCreateTime());
		viewHolder.content.setText(entity.getAnswerContent());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
			finish();
		} else if(v == anserSend){
				// Empty input shows a prompt instead of posting. The input is cleared as soon as
				// the request is queued, before any reply arrives.
				if(!TextUtils.isEmpty(anserInput.getText().toString())){
					commit(anserInput.getText().toString());
					anserInput.setText(null);
				}else{
					showShortToast("说两句");
				}
		}
	}

	/**
	 * Holds a row's three text views on the recycled view's tag, so findViewById runs once per
	 * inflated row.
	 */
	static class ViewHolder {
		private TextView username;
		private TextView creattime;
		private TextView content;
	}

	private void commit(String content) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("discussId", String.valueOf(entity.getDiscussId()));
		// The user id is read from the current user at the moment of posting.
		params.put("userId",String.valueOf(MyApplication.getInstance().getCurrentUser().getId()));
		params.put("answerContent",content);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiHelper.getCreateAnswerUrl(),params, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				hideSoftKeyboard();
				// A "state" key reports the outcome: 1 shows success and reloads, 0 is only
				// logged. Without it, a "level" key names a rejected field, and only level 3
				// (empty content) reaches the user. Unparsable replies are printed and dropped.
				if(response!=null){
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("state")) {
							int state = json.getInt("state");
							switch (state) {
							case 0:
								Log.i("zz", "提交评论出错");
								break;
							case 1:
								showShortToast("提交评论成功");
								// Reloading page one replaces the list, so the new answer appears
								// in the server's order.
								setComment(1);
								break;
							}
						} else if (json.has("level")) {
							int level = json.getInt("level");
							switch (level) {
							case 1:
								Log.i("zz", "userId无效");
								break;
							case 2:
								Log.i("zz", "topicId无效");
								break;
							case 3:
								Log.i("zz", "content内容为空");
								showShortToast("评论内容不能为空");
								break;
							}
						}
					} catch (Exception e) {
						 e.printStackTrace();
					}
				}
			}
		},new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	showShortToast("提交评论出错");
	        }
	    });
		stringRequest.setTag(CatMoreAnswer.class.getName());
		mApplication.getVolleyQueue().add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag covers both page loads and posts, so no reply is delivered to this
		// destroyed activity.
		mApplication.getVolleyQueue().cancelAll(CatMoreAnswer.class.getName());
	}

	/**
	 * Tapping an answer row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		setComment(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageIndex is advanced once the page has arrived, so a failed page is asked again.
		setComment(pageIndex + 1);
	}
}
