/*
 * Shows the comments on an item that arrives in the intent's "bundle" extra as either a Report or
 * a Literature, under a header of title, time and source. init() and initializeData each read the
 * extra and fill title_value, topic, doctime and source_value. The topic string then drives both
 * the paged comment load (setComment, ten rows per page) and posting (commit). Pull gestures page
 * the same way: a pull-down reloads page one and a pull-up asks for pageIndex + 1. Requests are
 * tagged with the class name and cancelled in onDestroy.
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
import com.weldanor.chiesi.entity.Comment;
import com.weldanor.chiesi.entity.CommentEntity;
import com.weldanor.chiesi.entity.Literature;
import com.weldanor.chiesi.entity.Report;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentsActivity extends BaseCommentListActivity {
	private Report report;
	private Literature literature;
	private String title_value;
	private String source_value;
	private String doctime;
	/**
	 * Kept as text and parsed with Integer.valueOf at each use, so a non-numeric topic id throws
	 * wherever it is used.
	 */
	private String topic;
	/**
	 * Last page that actually arrived; it advances only in the response handler.
	 */
	private int pageIndex = 1;
	private int type = 0;
	/**
	 * Comments per page, passed into the topic URL.
	 */
	private final static int row = 10;
	private View headerView;
	private TextView title;
	private TextView time;
	private TextView source;
	private ImageView trumpet;
	
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		if(MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitleVisibility(true);
		setMenuTitle(R.string.ct);
		
		
		//initial header view
		headerView = getLayoutInflater().inflate(R.layout.listview_header_layout, null);
		trumpet = (ImageView) headerView.findViewById(R.id.trumpet);
		title = (TextView) headerView.findViewById(R.id.title);
		time = (TextView) headerView.findViewById(R.id.time);
		source = (TextView) headerView.findViewById(R.id.source);
		init();
		addHeader(headerView);
		// Only users whose id is not -1 see the input bar.
		if (MyApplication.getInstance().getCurrentUser().getId() != -1) {
			sendLayout.setVisibility(View.VISIBLE);
		} else {
			sendLayout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		// The Report cast is tried first. If the extra is a Literature, the ClassCastException
		// sends control to the catch, which reads it as a Literature. Any other exception in this
		// block also ends up there.
		try{
			report = (Report) getIntent().getSerializableExtra("bundle");
			title_value = report.getTitle();
			topic = String.valueOf(report.getTopicId());
			
			// If a Report has no doc time, its user name fills the time slot; if it has no source,
			// its hospital is shown as the source.
			if(report.getDocTime()==null){
				doctime = report.getUserName();
			}else{
				doctime = report.getDocTime();
				
			}
			
			if(report.getSource()==null){
				source_value = report.getHospital();
			}else{
				source_value = report.getSource();
			}
			
		}catch(Exception e){
			literature = (Literature) getIntent().getSerializableExtra("bundle");
			title_value = literature.getTitle();
			// Literature already gives its topic id as a String, while a Report's is converted
			// with String.valueOf.
			topic = literature.getTopicId();
			doctime = literature.getDocTime();
			source_value = literature.getSource();
		}
        // The first page is requested only when one of the two kinds was read from the extra.
        if(null!=report||null!=literature){
        	setComment(1,Integer.valueOf(topic));
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
	}
	private void init(){
		try{
			report = (Report) getIntent().getSerializableExtra("bundle");
			title_value = report.getTitle();
			topic = String.valueOf(report.getTopicId());
			if(report.getDocTime()==null){
				doctime = report.getUserName();
			}else{
				doctime = report.getDocTime();
			}
			
			if(report.getSource()==null){
				source_value = report.getHospital();
			}else{
				source_value = report.getSource();
			}
			
		}catch(Exception e){
			literature = (Literature) getIntent().getSerializableExtra("bundle");
			title_value = literature.getTitle();
			topic = literature.getTopicId();
			doctime = literature.getDocTime();
			source_value = literature.getSource();
		}
		title.setText(title_value);
		time.setText(doctime);
		source.setText(source_value);
	}
	
	private void setComment(final int page,final int topic) {
		if (page <= 1) pageIndex = 1;
		// Each call builds a fresh random number in the range 0 up to 100 and passes it as text to
		// the URL builder.
		String random= String.valueOf(Math.random()*100);
		// Unlike commit, this request carries its values in the URL built by ApiHelper, not in a
		// parameter map.
		StringRequest request = new StringRequest(ApiHelper.getTopicUrl(topic, page, row,random), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listView.onRefreshComplete();
				LoggerUtils.i("ii", "response:" + response);
				if (!isEmpty(response)) {
					CommentEntity entity = JsonUtils.parseJson(CommentEntity.class, response);
					// Page one replaces the list and later pages append. pageIndex moves to the
					// page that arrived, even when that page was empty.
					if (entity != null && entity.getArray() != null) {
						if (page <= 1) {
							mEntities.clear();
						}
						pageIndex = page;
						mEntities.addAll(entity.getArray());
						mBaseListAdapter.notifyDataSetChanged();
						// Because later pages append, the no-comment toast appears only when
						// nothing at all has loaded.
						if (mEntities.size() == 0) {
							showShortToast(getString(R.string.no_comment));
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
		request.setTag(CommentsActivity.class.getName());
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
			viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list holds the Comment items from CommentEntity.getArray().
		Comment comment = (Comment) mEntities.get(position);
		viewHolder.username.setText(comment.getUserName());
		
		// The creation time is shown relative to the server-supplied now time, and both strings
		// are parsed as longs.
		viewHolder.creattime.setText(Utils.getLastUpdatedText(Long.valueOf(comment.getCreateTime()),Long.valueOf(comment.getNowTime())));
		
		viewHolder.comment.setText(comment.getContent());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			// Unlike the send path, this branch calls only onBackPressed.
			onBackPressed();
		} else if(v == anserSend){
				if(!TextUtils.isEmpty(anserInput.getText().toString())){
					// The input is cleared right after the post is queued, whether or not the
					// server later accepts it.
					commit(anserInput.getText().toString(), Integer.valueOf(topic));
					anserInput.setText(null);
				}else{
					showShortToast("说两句");
				}
		}
	}

	/**
	 * Caches a row's text views on the recycled view's tag, so lookups run once per inflated row.
	 */
	static class ViewHolder {
		private TextView username;
		private TextView creattime;
		private TextView comment;
	}

	/**
	 * Posts the comment with the current user's id. The reply is JSON: "state" 1 means success and
	 * reloads page one of the same topic, and 0 is logged. Otherwise a "level" code names the
	 * rejected field, and only an empty content (3) is shown to the user.
	 */
	private void commit(String content, final int topic) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("topicId", String.valueOf(topic));
		params.put("userId",String.valueOf(MyApplication.getInstance().getCurrentUser().getId()));
		params.put("content",content);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiHelper.getSendTopicUrl(),params, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				hideSoftKeyboard();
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
								Log.i("zz", "提交评论成功");
								showShortToast("提交评论成功");
								setComment(1, topic);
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
						 // Malformed replies are printed and otherwise ignored; the user sees
						 // nothing.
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
		stringRequest.setTag(CommentsActivity.class.getName());
		mApplication.getVolleyQueue().add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One cancel by tag stops pending page loads and posts, so their callbacks never reach the
		// destroyed views.
		mApplication.getVolleyQueue().cancelAll(CommentsActivity.class.getName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		// Page one replaces the whole list when it arrives.
		setComment(1, Integer.valueOf(topic));
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageIndex is advanced once the page has arrived, so a failed page is asked again.
		setComment(pageIndex + 1, Integer.valueOf(topic));
	}

	
}
