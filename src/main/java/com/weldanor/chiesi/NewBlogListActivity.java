/*
 * Shows a paged list of Newthing posts fetched from ApiHelper.getNewthingList at five items per
 * page. Page 1 replaces the list and later pages are appended. Page 1 is reloaded on first data
 * load, whenever the window regains focus, on pull-down, and on a "com.newbloglistactivity.action"
 * broadcast received between onStart and onStop. Pull-up asks for the page after pageIndex. Long
 * rows are cut to eight lines with a "more" button, and the expanded state is stored on the
 * Newthing so a recycled row stays expanded.
 */
package com.weldanor.chiesi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.weldanor.chiesi.entity.Newthing;
import com.weldanor.chiesi.entity.NewthingEntity;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.ImageTools;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.wxapi.IssueNewthingActivity;

import java.util.HashMap;
import java.util.Map;

public class NewBlogListActivity extends BaseListActivity {

	/**
	 * Last page that loaded successfully; pull-up requests the page after it.
	 */
	private int pageIndex = 1;

	private ImageTools imageTools;

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setRightIcon(R.drawable.fabu_ic_03, "");
		setMenuTitleVisibility(true);
		setMenuTitle("发布新鲜事");
		setRightIconVisibility(false, true, true);
		MyApplication.getInstance().addActivity(this);
		issue_question.setOnClickListener(this);
		imageTools = new ImageTools(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each regain of focus reloads page 1, which clears the list and drops pages loaded by
		// pull-up.
		if (hasFocus) {
			getData(1);
		}
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		getData(1);
	}
	
	
    @Override
    protected void onStart() {
    	super.onStart();
    	 IntentFilter intentFilter = new IntentFilter(); 
         intentFilter.addAction("com.newbloglistactivity.action"); //只有持有相同的action的接受者才能接收此广播
         // The receiver stays registered only between onStart and onStop, and each start registers
         // it again.
         this.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// onStart registers it again.
    	this.unregisterReceiver(receiver);
    }
    
    
    private BroadcastReceiver receiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {  
        	// A matching broadcast reloads the first page, replacing the current list.
        	getData(1);
        } 
    }; 

	private void getData(int page) {
		// Loading the first page restarts paging, so the next pull-up asks for page 2.
		if (page <= 1) pageIndex = 1;
		// The page number and a page size of 5 go to ApiHelper.getNewthingList; the POST parameter
		// map stays empty.
		String url = ApiHelper.getNewthingList(page, 5);

		Map<String, String> params = new HashMap<String, String>();

		 StringRequest request = new StringRequest(Request.Method.POST, url, params,
				 new Response.Listener<String>() {
					 public void onResponse(String response) {
						 try {
							 listView.onRefreshComplete();
							 if (!isEmpty(response)) {
								 NewthingEntity newthingEntity = JsonUtils.parseJson(NewthingEntity.class, response);
								 // An empty response, or a result JsonUtils cannot map, leaves
								 // both the list and pageIndex unchanged.
								 if (newthingEntity != null && newthingEntity.getResult() != null) {
									 if (page <= 1) {
										 mEntities.clear();
									 }
									 // pageIndex moves only on success: if page 3 fails, pageIndex
									 // stays 2 and the next pull-up asks for page 3 again.
									 pageIndex = page;
									 mEntities.addAll(newthingEntity.getResult());
									 mBaseListAdapter.notifyDataSetChanged();
									 if(mEntities.size()==0){
										 showLongToast(R.string.no_meeting_report);
									 }
								 }
							 }
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
	 }, new Response.ErrorListener() {
		 public void onErrorResponse(VolleyError error) {
			 listView.onRefreshComplete();
			 // A failed request keeps the current list and only shows the no-internet toast.
			 showShortToast(getString(R.string.no_internet));
		 }
	 });

	 // The tag is YoungChatRoomActicity's class name, so a cancelAll with that tag also drops
	 // these requests.
	 request.setTag(YoungChatRoomActicity.class.getName());
	 mApplication.getVolleyQueue().add(request);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Cached on the row view's tag so lookups happen once per inflated row; paint is taken from
	 * the content TextView.
	 */
	private class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		ImageView img;
		TextView title;
		TextView more;
		Paint paint;
	}

	@SuppressLint("NewApi")
	@Override
	public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.new_thing_item_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.blog_name);
			holder.time = (TextView) convertView.findViewById(R.id.blog_time);
			holder.content = (TextView) convertView.findViewById(R.id.blog_content);
			holder.title = (TextView) convertView.findViewById(R.id.blog_title);
			holder.more = (TextView) convertView.findViewById(R.id.blog_more);
			holder.img = (ImageView) convertView.findViewById(R.id.blog_img);
			holder.paint = holder.content.getPaint();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Newthing thing = (Newthing) mEntities.get(position);
		holder.name.setText(thing.getTrueName());
		holder.time.setText(thing.getCreateTime());

		if(isEmpty(thing.getTitle())){
			holder.title.setVisibility(View.GONE);
		} else{
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(thing.getTitle());
		}
		// Rows already expanded (getMore true) show the full text and the image at once, without
		// measuring lines.
		if (thing.getMore()) {
			if (!TextUtils.isEmpty(thing.getContent())) {
				holder.content.setMaxLines(Integer.MAX_VALUE);
				holder.content.setText(thing.getContent());
			}
			 
			if (!TextUtils.isEmpty(thing.getImgUrl())) {
				holder.img.setVisibility(View.VISIBLE);
				imageTools.displayImage(thing.getImgUrl(), holder.img);
			}else{
				holder.img.setVisibility(View.GONE);
			}
			holder.more.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(thing.getContent())) {
			holder.content.setText(thing.getContent());
			// 判断行数以显示更多按钮
			 final ViewHolder holder1 = holder; 
			 // The line count is known only after layout, so the check runs in a posted Runnable.
			 // Example: 12 lines are clamped to 8, the image is hidden and "more" is shown; 5
			 // lines show all text and the image.
			 holder1.content.post(new Runnable() {
				 @SuppressLint("NewApi")
				 public void run() {
					 if (holder1.content.getLineCount() == 0) {
						 // Not laid out yet: looks again after the layout pass.
						 holder1.content.post(this);
					 } else if (holder1.content.getLineCount() > 8) {
						 holder1.content.setMaxLines(8);
						 holder1.img.setVisibility(View.GONE);
						 holder1.more.setVisibility(View.VISIBLE);
					 } else {
						 holder1.more.setVisibility(View.GONE);
						 holder1.content.setMaxLines(Integer.MAX_VALUE);
						 if (!TextUtils.isEmpty(thing.getImgUrl())) {
							 holder1.img.setVisibility(View.VISIBLE);
							 imageTools.displayImage(thing.getImgUrl(), holder1.img);
						 } else {
							 holder1.img.setVisibility(View.GONE);
						 }
					 }
				 }
			 });
		} else {
			// Without content the row shows only the image, and the text is cleared because the
			// view may be reused from another post.
			if (!TextUtils.isEmpty(thing.getImgUrl())) {
				holder.img.setVisibility(View.VISIBLE);
				imageTools.displayImage(thing.getImgUrl(), holder.img);
			} else {
				holder.img.setVisibility(View.GONE);
			}
			holder.content.setText("");
			holder.more.setVisibility(View.GONE);
		}

		final ViewHolder holder1 = holder; 
		// setMore(true) records the expansion on the Newthing, so later binds of this item take
		// the expanded branch.
		holder.more.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				holder1.content.setMaxLines(Integer.MAX_VALUE);
				 if(!isEmpty(thing.getImgUrl())){
					 holder1.img.setVisibility(View.VISIBLE);
					 imageTools.displayImage(thing.getImgUrl(), holder1.img);
				 }else{
					 holder1.img.setVisibility(View.GONE);
				 }
				holder1.more.setVisibility(View.GONE);
				thing.setMore(true);
			}
		});
		// Tapping the image opens ShowImageActivity with the post's image URL under "url".
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("url", thing.getImgUrl());
				startActivity(ShowImageActivity.class, bundle);
			}
		});
		return convertView;
	}


	@Override
	public void onClick(View v) {
		if (v == mRightImgIcon) {
			// Clears the saved image selection before opening IssueNewthingActivity, so the new
			// post starts without a picked image.
			SharedPrefUtilis.saveSelectImagePath("", "", "");
			startActivity(IssueNewthingActivity.class);
		} else if (v == mLeftIcon) {
			onBackPressed();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 1, which clears the list and resets pageIndex.
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The first pull-up requests page 2; pageIndex advances once the page has arrived.
		getData(pageIndex + 1);
	}
}
