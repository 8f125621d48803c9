/*
 * Shows the comments on one meeting report, which arrives in the intent under "bundle". A list
 * header is filled from the report's fields. The comment list is fetched from the report's topic
 * URL ten rows at a time. When the current user's id is not -1, a send bar is shown; it posts a
 * comment and then reloads page 1. Pull-down reloads page 1, and pull-up asks for the page after
 * pageIndex. Every request is tagged with this class's name so that onDestroy can cancel any still
 * in flight.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldanor.chiesi.base.BaseCommentListActivity;
import com.weldanor.chiesi.entity.Comment;
import com.weldanor.chiesi.entity.CommentEntity;
import com.weldanor.chiesi.entity.Report;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeetingCommentsActivity extends BaseCommentListActivity {
	/**
	 * Last page that arrived. Pull-down resets it to 1 and pull-up asks for the next one.
	 */
	private int pageIndex = 1;
	private int type = 0;
	private View headerView;
	private ImageView trumpet;
	private TextView title, time, source;
	private View line;
	private LinearLayout bottom_layout;
	/**
	 * Rows per page passed to getTopicUrl, so page 3 covers comments 21 to 30.
	 */
	private static final int row = 10;
	private Report report;

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		// Restored here because the send-bar check below calls getCurrentUser().getId() and would throw
		// on null.
		if (MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitleVisibility(true);
		setMenuTitle(R.string.ct);
		// The header is inflated without a parent and added to the list, so it scrolls with the
		// comments.
		headerView = getLayoutInflater().inflate(R.layout.meeting_comment, null);
		trumpet = (ImageView) headerView.findViewById(R.id.trumpet);
		title = (TextView) headerView.findViewById(R.id.document_title);
		time = (TextView) headerView.findViewById(R.id.document_date);
		source = (TextView) headerView.findViewById(R.id.document_source);
		line = headerView.findViewById(R.id.line);
		bottom_layout = (LinearLayout) headerView.findViewById(R.id.bottom_layout);
		// init writes into the header views looked up above, so it must run after those lookups.
		init();
		addHeader(headerView);
		// 是否显示评论发送
		if (MyApplication.getInstance().getCurrentUser().getId() != -1)
			sendLayout.setVisibility(View.VISIBLE);
		else
			sendLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		report = (Report) getIntent().getSerializableExtra("bundle");
		if (report != null)
			setComment(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
	}

	private void init() {
		// The intent must carry a Report under "bundle", because report is used below without a
		// null check.
		report = (Report) getIntent().getSerializableExtra("bundle");
		line.setVisibility(View.GONE);
		bottom_layout.setVisibility(View.GONE);
		if (report.getImg() != null)
			getImageView(trumpet, report.getImg());
		title.setText(report.getTitle());
		// Each line falls back when its preferred field is null: the time line shows the user name
		// instead of docTime, and the source line shows the hospital instead of source.
		if (report.getDocTime() == null)
			time.setText(report.getUserName());
		else
			time.setText(report.getDocTime());
		if (report.getSource() == null)
			source.setText(report.getHospital());
		else
			source.setText(report.getSource());
	}

	/**
	 * 展示评论
	 * 
	 * @param page
	 */
	private void setComment(final int page) {
		// Resetting early means a pull-up that comes before the page-1 reply asks for page 2.
		if (page <= 1) pageIndex = 1;
		// Math.random() * 100 yields a double in [0, 100), so the URL differs on each call.
		String random = String.valueOf(Math.random() * 100);
		StringRequest request = new StringRequest(ApiHelper.getTopicUrl(report.getTopicId(), page, row, random),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						// The refresh spinner is stopped on every reply, including empty ones that
						// return right after.
						listView.onRefreshComplete();
						LoggerUtils.i("ii", "response:" + json);
						if (isEmpty(json))
							return;
						CommentEntity entity = JsonUtils.parseJson(CommentEntity.class, json);
						// A null entity or array leaves both the list and pageIndex unchanged.
						// Page 1 replaces the list and later pages append; for example, with
						// pageIndex 2, a pull-up requests 3, and when it arrives pageIndex becomes
						// 3 and up to ten rows are added.
						if (entity != null && entity.getArray() != null) {
							if (page <= 1)
								mEntities.clear();
							pageIndex = page;
							mEntities.addAll(entity.getArray());
							mBaseListAdapter.notifyDataSetChanged();
							// Checks the whole list, not the page, so an empty later page shows no
							// toast.
							if (mEntities.size() == 0)
								showShortToast(getString(R.string.no_comment));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						showShortToast(getString(R.string.no_internet));
					}
				});
		// The same tag is used by commit, so onDestroy cancels list loads and comment posts
		// together.
		request.setTag(MeetingCommentsActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.comment_item_layout, null);
			holder = new ViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.creattime = (TextView) convertView.findViewById(R.id.creattime);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mEntities is assumed to hold only Comment objects from CommentEntity.
		Comment comment = (Comment) mEntities.get(position);
		holder.username.setText(comment.getUserName());
		// Both times are strings parsed as longs, so the age is measured against the server's
		// nowTime rather than the device clock; text that is not a number throws
		// NumberFormatException.
		holder.creattime.setText(Utils.getLastUpdatedText(Long.valueOf(comment.getCreateTime()),
				Long.valueOf(comment.getNowTime())));
		holder.comment.setText(comment.getContent());
		return convertView;
	}

	static class ViewHolder {
		private TextView username, creattime, comment;
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon)
			onBackPressed();
		else if (v == anserSend)
			if (!TextUtils.isEmpty(anserInput.getText().toString())) {
				commit(anserInput.getText().toString());
				anserInput.setText(null);
			} else
				showShortToast("说两句");
	}

	/**
	 * 提交评论
	 * 
	 * @param content
	 */
	private void commit(String content) {
		// Form fields sent with the POST: topic, current user id and text.
		Map<String, String> data = new HashMap<String, String>();
		data.put("topicId", String.valueOf(report.getTopicId()));
		data.put("userId", String.valueOf(MyApplication.getInstance().getCurrentUser().getId()));
		data.put("content", content);
		StringRequest request = new StringRequest(Request.Method.POST, ApiHelper.getSendTopicUrl(),
				data, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideSoftKeyboard();
						if (response != null) {
							try {
								// {"state":1}
								// {"level":2}
								JSONObject json = new JSONObject(response);
								// A reply carries either "state" or "level". State 1 reloads page
								// 1 so the new comment appears. State 0 and levels 1 and 2 are
								// only logged, and level 3 also shows a toast. Other values do
								// nothing.
								if (json.has("state")) {
									switch (json.getInt("state")) {
									case 0:
										Log.i("zz", "提交评论出错");
										break;

									case 1:
										Log.i("zz", "提交评论成功");
										showShortToast("提交评论成功");
										setComment(1);
										break;
									default:
										break;
									}
								} else if (json.has("level")) {
									switch (json.getInt("level")) {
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
									default:
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("提交评论出错");
					}
				});
		request.setTag(MeetingCommentsActivity.class.getName());
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.getVolleyQueue().cancelAll(MeetingCommentsActivity.class.getName());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		setComment(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The first pull-up asks for page 2; pageIndex advances once the page has arrived.
		setComment(pageIndex + 1);
	}

}
