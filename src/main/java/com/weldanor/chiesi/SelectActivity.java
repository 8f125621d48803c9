/*
 * Shows the entries of one activity, chosen by the intent's activityId, in a paged pull-to-refresh
 * list, merges vote counts fetched separately into those entries, and opens a detail screen or a
 * vote dialog. The first load is posted to the handler as message 0 from initializeData. getData
 * then fills mEntities and applies the stored votes through refreshVote. getVote runs on every
 * onResume, replaces votes and, when entries are already loaded, posts message 1 to merge them
 * again. The intent's title decides both the detail screen and whether the vote button is shown.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.weldanor.chiesi.base.BaseListActivity;
import com.weldanor.chiesi.entity.Select;
import com.weldanor.chiesi.entity.SelectEntity;
import com.weldanor.chiesi.entity.Vote;
import com.weldanor.chiesi.entity.VoteEntity;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.view.VoteDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectActivity extends BaseListActivity {

	private static final int row = 5;
	private String activityid;
	private String title;
	private VoteDialog dialog;

	private int pageIndex = 1;

	/**
	 * The latest vote list, replaced as a whole by each getVote response and matched to entries by
	 * name.
	 */
	private ArrayList<Vote> votes = new ArrayList<Vote>();

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		getData(1);

	}

	/**
	 * pageIndex is left unchanged when a request fails, so the same next page is requested again.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageIndex advances once the page has arrived, so a failed page is asked again.
		getData(pageIndex + 1);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The entry is read at position - 1, which treats the first list row as something other
		// than an entry. The bundle's "index" still carries the raw position.
		Select select = (Select) mEntities.get(position - 1);
		Bundle bundle = new Bundle();
		bundle.putInt("index", position);
		bundle.putSerializable("bundle", select);
		// Titles other than the literal open SelectDetailActivity, and that title opens
		// SelectDetailActivity_.
		if (!title.equals("简讯")) {
			startActivity(SelectDetailActivity.class, bundle);
		} else {
			startActivity(SelectDetailActivity_.class, bundle);
		}

	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.select_item_layout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Select select = (Select) mEntities.get(position);
		// The icon is loaded from the entry's download image URL through the base class.
		getImageView(holder.icon, select.getDownImg());
		holder.name.setText(select.getName());
		holder.content.setText(select.getContent());
		return convertView;

	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
		} else if (v == mRightIcon) {
			// The vote dialog is created once with the activity id and reused. Touching outside it
			// does not close it.
			if (dialog == null) {
				dialog = new VoteDialog(this, activityid);
				dialog.setCanceledOnTouchOutside(false);
			}

			dialog.show();
		}

	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		// The first page load goes through handler message 0 rather than a direct call.
		handler.sendEmptyMessage(0);

	}

	private void getData(final int page) {
		// Loading the first page restarts paging
		if (page == 1) {
			pageIndex = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityid);
		params.put("pageIndex", "" + page);
		// Pages here ask for 10 rows.
		params.put("row", "10");
		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getSelectedV2(), params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listView.onRefreshComplete();
						// An empty body returns after the spinner stops, leaving entries and
						// pageIndex as they were.
						if (isEmpty(response)) {
							return;
						}
						SelectEntity selectEntity = JsonUtils.parseJson(
								SelectEntity.class, response);
						if (selectEntity != null
								&& selectEntity.getArray() != null) {
							if (page <= 1) {
								mEntities.clear();
							}
							pageIndex = page;

							mEntities.addAll(selectEntity.getArray());
							// Votes already fetched are merged into the new entries too.
							refreshVote();
							mBaseListAdapter.notifyDataSetChanged();
							// The no-data toast appears only when a parsed response leaves the
							// whole list empty.
							if (mEntities.size() == 0) {
								showShortToast(getString(R.string.no_data));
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
		request.setTag(SelectActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);

	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		// Requires intent extras carrying activityId and title; both are used by every request and
		// by the title checks.
		activityid = getIntent().getExtras().getString("activityId");
		title = getIntent().getExtras().getString("title");
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);
		// Only titles other than the literal get the vote button, which opens the VoteDialog.
		if (!title.equals("简讯")) {
			setRightIconVisibility(true, false, false);
			setRightIcon(R.drawable.white_bg, "查看投票");
		}
		setMenuTitle(title);
		setMenuTitleVisibility(true);

		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Votes are fetched on every resume, so they refresh when the user returns from the dialog
		// or from a detail screen.
		getVote();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView content;
	}

	private void getVote() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityid);

		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getVoteV2(), params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("zz", "vote: " + response);
						if (isEmpty(response)) {
							return;
						}
						VoteEntity voteEntity = JsonUtils.parseJson(
								VoteEntity.class, response);
						if (voteEntity != null
								&& voteEntity.getArray() != null) {

							votes.clear();
							votes.addAll(voteEntity.getArray());
							// The merge is posted only when entries exist. Otherwise getData
							// merges the votes when its page arrives.
							if (mEntities.size() != 0) {
								handler.sendEmptyMessage(1);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast(getString(R.string.no_internet));

					}
				});
		request.setTag(SelectActivity.class.getName());
		request.setShouldCache(true);
		MyApplication.getInstance().getVolleyQueue().add(request);
	}

	public void refreshVote() {
		// Compares every vote with every entry by name. All entries sharing a vote's name get that
		// vote, and a later vote with the same name overwrites an earlier one.
		for (int i = 0; i < votes.size(); i++) {
			for (int j = 0; j < mEntities.size(); j++) {
				String name = ((Select) mEntities.get(j)).getName();
				// The stored vote has every occurrence of the literal character removed.
				if (votes.get(i).getName().equals(name)) {
					((Select) mEntities.get(j)).setVote(votes.get(i).getVote()
							.replace("票", ""));
				}
			}
		}
	}

	/**
	 * Overriding dispatchMessage handles message 0, the first page load, and message 1, the vote
	 * merge, directly. Other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getData(1);
				break;
			case 1:
				refreshVote();
				break;
			default:
				break;
			}

		}
	};
}
