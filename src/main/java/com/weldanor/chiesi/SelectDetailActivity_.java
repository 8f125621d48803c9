/*
 * Shows a Select item received through the intent extra "bundle" as a detail page with a fixed
 * title, and lets a logged-in user vote for it or share it. initializeViews finds the views and
 * wires the vote click; initializeData then fills them and replaces the right action-bar icon with
 * a labelled share icon, so it relies on initializeViews having run first. A vote is sent as a
 * Volley POST, and a success state makes the response listener post to the handler, which raises
 * the shared counter num and redraws the vote text. Tapping the right icon opens a top-anchored
 * dialog whose two callbacks share the item's page through WXShareUtils.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.Select;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.weldanor.chiesi.view.NoticeDetailDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDetailActivity_ extends BaseActivity{
	private ImageView imageview;
	private ImageView icon;
	private TextView name;
	private TextView vote;
	private TextView content;
	private LinearLayout vote_layout;
	private Select select;
	/**
	 * Built on the first share click and reused for every later click.
	 */
	private NoticeDetailDialog dialog;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.select_detail_);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng pairs this call with MobclickAgent.onPause in onPause to record the page session.
		MobclickAgent.onResume(this);
		// Refills the application user from readUser() when it is null, because the click handlers
		// dereference getCurrentUser().
		if(MyApplication.getInstance().getCurrentUser()==null){
			MyApplication.getInstance().setUser(readUser());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init(){
		imageview=getViewById(R.id.imageview);
		icon=getViewById(R.id.icon);
		name=getViewById(R.id.name);
		vote=getViewById(R.id.vote);
		content=getViewById(R.id.content);		
		vote_layout=getViewById(R.id.vote_layout);
		vote_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A user id of -1 marks a visitor, who gets a tip instead of a vote request.
				if(mApplication.getCurrentUser().getId()==-1){
					showShortToast(getString(R.string.visitor_tip));
				}
				else
					sendVote();					
			}
		});
	}
	
	private void sendVote() {
		Map<String, String> params = new HashMap<String, String>();
		// Both ids are sent as string parameters; select must already have been set by
		// initializeData.
		params.put("userId", String.valueOf(MyApplication.getInstance().getCurrentUser().getId()));
		params.put("selectedId", String.valueOf(select.getSelectedId()));
		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.sendVote(), params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A state of 1 means success, 0 failure, and 2 a repeated vote. Other
						// values or a missing "state" are ignored, and unparseable JSON counts as
						// a failure.
						try {
							JSONObject obj = new JSONObject(response);
							if(obj.has("state")){
								switch (obj.getInt("state")) {
								case 0:
									showShortToast("提交失败");
									break;

								case 1:
									handler.sendEmptyMessage(1);
									showShortToast("投票成功");
									break;
								case 2:
									showShortToast("请不要重复投票");
									break;
								default:
									break;
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showShortToast("提交失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast(getString(R.string.no_internet));
					}
				});
		// Tagging with the class name lets the Volley queue cancel this activity's pending
		// requests by that tag.
		request.setTag(SelectDetailActivity_.class.getName());
		mApplication.getVolleyQueue().add(request);
	}
	/**
	 * Vote count shown on screen, seeded in initializeData and raised by one for each successful
	 * vote.
	 */
	private int num;
	/**
	 * Created while the activity is built, so dispatchMessage runs on that thread and may update
	 * the vote view; a message with what 1 means a vote succeeded.
	 */
	private Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The pre-increment shows the new total: with num at 12, the text is R.string.vote
				// formatted with 13.
				vote.setText(getString(R.string.vote, ++num));
				break;

			default:
				break;
			}
		};

	};
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		// Does the same null refill as onResume, so a user exists before any click handler wired
		// by init() can read it.
		if(MyApplication.getInstance().getCurrentUser()==null){
			MyApplication.getInstance().setUser(readUser());
		}
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);
		setRightIcon(R.drawable.hygg_detail_back, "");
		setRightIconVisibility(false, true, true);
		setMenuTitleVisibility(true);
		init();
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void initializeEvents() {

	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		// The caller must put a Select under "bundle"; every line below reads from it.
		select=(Select) getIntent().getSerializableExtra("bundle");
		setMenuTitle("查看详情");
		getImageView(icon, select.getDownImg());
		// These two calls replace the right-icon setup made in initializeViews, and onClick
		// matches the share tap against mRightIcon.
		setRightIconVisibility(true, false, false);
		setRightIcon(R.drawable.ic_launcher, "分享");
		name.setText(select.getName());
		// An empty vote string counts as 0, so "" gives num 0 and "7" gives 7.
		num=TextUtils.isEmpty(select.getVote())?0:Integer.valueOf(select.getVote());
		// With no vote string, the text is set literally instead of through R.string.vote.
		if(!TextUtils.isEmpty(select.getVote()))
			vote.setText(getString(R.string.vote, select.getVote()));
		else
			vote.setText("0投票");	
		content.setText(select.getContent());
	}
	@Override
	public void onClick(View v) {
		if(v==mLeftIcon)
			onBackPressed();
		else if(v==mRightIcon){
			if(mApplication.getCurrentUser().getId()==-1){
				showShortToast(getString(R.string.visitor_tip));
			}else{
				// Only the first click creates the dialog; later clicks reuse it and just reapply
				// its position and show it.
				if(dialog==null)
				dialog=new NoticeDetailDialog(this,R.style.MyDialog,new NoticeDetailDialog.Back() {
					
					@Override
					public void weixinfclick() {
						String url = ApiHelper.getUserShareUrl(select.getSelectedId());
						String title = select.getName();
						String description = select.getContent();
						String thumbUrl = select.getDownImg();
						// The two callbacks differ only in the scene argument: 1 here, 0 in
						// weixinclick().
						WXShareUtils.shareWebPage(url, title, description, thumbUrl, 1, SelectDetailActivity_.this);						
					}
					
					@Override
					public void weixinclick() {
						String url = ApiHelper.getUserShareUrl(select.getSelectedId());
						String title = select.getName();
						String description = select.getContent();
						String thumbUrl = select.getDownImg();
						WXShareUtils.shareWebPage(url, title, description, thumbUrl, 0, SelectDetailActivity_.this);
					}
				});	
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lps = dialogWindow.getAttributes();
				// With TOP gravity, y places the dialog 300 pixels down from the top of the window
				// instead of offsetting it from the centre.
				lps.gravity=Gravity.TOP;
				lps.y=300;
				dialogWindow.setAttributes(lps);
				dialog.show();
			}
		}
	}

}
