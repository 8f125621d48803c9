/*
 * Shows a paged list of question-and-answer entries fetched by POST from the discussion list URL,
 * five rows per page. initializeData loads page 1, pull-down reloads page 1, and pull-up asks for
 * pageIndex + 1. The response listener either replaces or extends mEntities and then refreshes the
 * adapter. pageIndex advances only after a page parses with a non-null result, so a failed pull-up
 * asks for the same page again. Tapping a row opens CatMoreAnswer with that entity, and a result
 * code of 200 from MyQuestionActivity restarts paging. Requests carry NoticeActivity's class name
 * as their tag, and onDestroy cancels that tag.
 */
package com.weldanor.chiesi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldanor.chiesi.base.BaseListActivity;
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

public class QuestionAndAnswerMeeting extends BaseListActivity {
	/**
	 * Caches the row's text views on the row view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView toNname;
		public TextView byName;
		public TextView time;
		public TextView moreMsg;
		public TextView content;
	}

	/**
	 * Last page that loaded successfully; the pull-up handler reads it and the response listener
	 * writes it.
	 */
	private int pageIndex = 1;
	/**
	 * Page size, sent as the "row" parameter on every request.
	 */
	private static final int row = 5;

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
		initActionbar();
		this.setLeftIcon(R.drawable.back_notice);
		this.setMenuTitle(R.string.meeting_answer);
		this.setRightIcon(R.drawable.search_ico_little, "");
		this.setMenuTitleVisibility(true);
		this.setRightIconVisibility(false, true, true);
		// A user id of -1 hides the question button, so that user has no way from this screen to
		// open MyQuestionActivity.
		if (mApplication.getCurrentUser().getId() == -1) {
			question.setVisibility(View.GONE);
		} else {
			question.setVisibility(View.VISIBLE);
		}
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		getData(pageIndex);
	}

	/**
	 * pager is the requested page; it is captured by the listener so the result is merged against
	 * the page that was asked for, not the current pageIndex.
	 */
	private void getData(final int pager) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", pager + "");
		params.put("row", row + "");
		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getDiscussListUrl(), params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Both listeners end the pull-to-refresh state, so the spinner stops
						// whether the call succeeds, fails or returns nothing usable.
						listView.onRefreshComplete();
						LoggerUtils.i("ii", "response:" + response);
						if (!isEmpty(response)) {
							CommonEntity common = JsonUtils
									.parseJson(CommonEntity.class, response);
							if (common != null && common.getResult() != null) {
								// Example: pull-down calls getData(1) and clears the list first;
								// with pageIndex at 2, pull-up calls getData(3), appends, and only
								// then sets pageIndex to 3.
								if (pager <= 1) {
									mEntities.clear();
								}
								pageIndex = pager;
								mEntities.addAll(common.getResult());
								mBaseListAdapter.notifyDataSetChanged();
								// Only fires when the list is still empty after merging, which in
								// practice means page 1 came back with no rows.
								if(mEntities.size()==0){
								showShortToast(getString(R.string.no_data));}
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
		// This tag must match the one passed to cancelAll in onDestroy, or pending requests
		// outlive the activity.
		request.setTag(NoticeActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.getVolleyQueue().cancelAll(NoticeActivity.class.getName());
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this).inflate(
					R.layout.question_metting_item_layout, null);

			holder.toNname = (TextView) convertView
					.findViewById(R.id.answer_to_name);
			holder.byName = (TextView) convertView
					.findViewById(R.id.answer_by_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.answer_time);
			holder.moreMsg = (TextView) convertView
					.findViewById(R.id.anser_more);
			holder.content = (TextView) convertView
					.findViewById(R.id.answer_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast relies on every entry in mEntities being a QuestionAndAnswer, as filled from
		// the parsed result list.
		QuestionAndAnswer entity = (QuestionAndAnswer) mEntities.get(position);
		holder.toNname.setText(entity.getTrueName());
		holder.byName.setText(getString(R.string.question_fromat, (entity.getDisName())));
		holder.content.setText(entity.getDisContent());
		// Long.valueOf throws NumberFormatException if either time string is null or non-numeric,
		// so both fields must hold plain numbers.
		holder.time.setText(Utils.getLastUpdatedText(
				Long.valueOf(entity.getCreateTime()), Long.valueOf(entity
						.getNowTime())));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The entity is taken from the parent's adapter, so position is resolved against that
		// adapter rather than mEntities directly.
		QuestionAndAnswer entity = (QuestionAndAnswer) parent.getAdapter()
				.getItem(position);
		Bundle bundle=new Bundle();
		bundle.putSerializable("bundle", entity);
		startActivity(CatMoreAnswer.class,bundle);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks the result code, not the request code; only 200 clears the list and reloads page
		// 1.
		if(resultCode==200){
			mEntities.clear();
			pageIndex = 1;
			getData(1);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
			finish();
		} else if (v == mRightImgIcon) {
			startActivity(SeachActivity.class);
		} else if(v==question){
			Intent intent=new Intent();
			intent.setClass(this, MyQuestionActivity.class);
			startActivityForResult(intent,200);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the next page without changing pageIndex; the response listener moves it
		// forward only on success.
		getData(pageIndex + 1);
	}
}
