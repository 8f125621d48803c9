/*
 * Shows a paged list of reviews fetched from the review endpoint, five rows per request, and opens
 * ReviewVideoActivity for the tapped row. The first load and a pull-down both request page 1,
 * which replaces the list; a pull-up requests the page after pageIndex, which is appended.
 * getData's success handler updates mEntities, pageIndex and the adapter together, and every
 * response or error ends the list's refresh state.
 */
package com.weldanor.chiesi;

import android.content.Intent;
import android.os.Bundle;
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
import com.weldanor.chiesi.entity.Review;
import com.weldanor.chiesi.entity.ReviewEntity;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ReviewAcitivity extends BaseListActivity {
	
	/**
	 * Page size sent as the "row" parameter with each request, so a full page holds five rows.
	 */
	private static final int row = 5;
	
	private String activityid;
	
	/**
	 * Last page that arrived; a pull-up asks for the one after it.
	 */
	private int pageIndex = 1;
	
	
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		// Needs extras on the starting intent; getExtras() returns null without them and this line
		// then throws.
		activityid = getIntent().getExtras().getString("activityid");
		
		initActionbar();
		setRightIconVisibility(false, false, false);
		setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);
		setMenuTitle("精彩回顾");
		setMenuTitleVisibility(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);   
	}
	
	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		// Page 1 is asked for first, and a page-1 response clears mEntities before adding, so the
		// list starts with exactly that page.
		getData(1);
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset here as well as on arrival, so a pull-up right after a refresh asks for page 2.
		pageIndex = 1;
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced once the page has arrived, so a failed page is asked again.
		getData(pageIndex + 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Review r = (Review) parent.getAdapter().getItem(position);
		Intent intent=new Intent();
		intent.putExtra("title", r.getTitle());
		intent.putExtra("video", r.getVideo());
		intent.putExtra("fxurl", r.getFxUrl());
		// ReviewVideoActivity reads these three extras: "title" for its header, "video" as the
		// stream address and "fxurl" as the share link.
		intent.setClass(this, ReviewVideoActivity.class);
		this.startActivity(intent);
	}

	@Override
	public View getAdapterViewAtPosition(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated only when no recycled view is passed in; the holder kept as the view's
		// tag spares the findViewById lookups when a row is reused.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.review_layout, null);
			holder = new ViewHolder();
			holder.downImg = (ImageView) convertView
					.findViewById(R.id.review_imageview);
			holder.title = (TextView) convertView
					.findViewById(R.id.review_title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes mEntities directly, the same list getData fills.
		Review r = (Review) mEntities.get(position);

		holder.title.setText(r.getTitle());
		getImageView(holder.downImg, r.getDownImg());
		
		
		return convertView;
	}

	public class ViewHolder {
		ImageView downImg;
		TextView title;
		
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
		}
	}


	private void getData(final int pager) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", getIntent().getExtras().getString("activityId"));
		params.put("pageIndex", pager + "");
		params.put("row", row+"");

		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getReviewV2(), params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Ends the refresh spinner before parsing, so it stops even when the body
						// is empty or cannot be parsed.
						listView.onRefreshComplete();
						// parse data
						if (!isEmpty(response)) {
							ReviewEntity reviewEntity = JsonUtils.parseJson(
									ReviewEntity.class, response);
							// A null entity or array leaves mEntities and pageIndex as they were,
							// so the next pull-up asks for the same page again.
							if (reviewEntity != null
									&& reviewEntity.getArray() != null) {
								// Only page 1 clears the list.
								if(pager<=1){
								mEntities.clear();
								}
								// Example: with pageIndex 2 a pull-up requests page 3; when it
								// arrives pageIndex becomes 3 and up to five rows are appended. An
								// empty page 3 still advances pageIndex, so the next pull-up asks
								// for page 4.
								pageIndex = pager;
								mEntities.addAll(reviewEntity.getArray());
								mBaseListAdapter.notifyDataSetChanged();
								// The toast shows only when the whole list is empty after the
								// update; an empty later page keeps earlier rows and shows
								// nothing.
								if (mEntities.size() == 0) {
									showShortToast(getString(R.string.no_data));
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure pageIndex is unchanged, so the next pull-up repeats the
						// failed page.
						listView.onRefreshComplete();
						showShortToast(getString(R.string.no_internet));

					}
				});

		// The class-name tag groups this screen's requests in the Volley queue so they can be
		// cancelled together by tag.
		request.setTag(ReviewAcitivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

}
