/*
 * Shows a paged, pull-to-refresh list of document reports. The arguments given to newInstance
 * choose between the foreign listing, the domestic listing, or the user's own documents of either
 * kind. getData builds the URL and sends it through the shared Volley queue. On a response it
 * parses a CommonEntity, whose Report array replaces the list for page 1 or is appended for later
 * pages. Each row opens an already downloaded PDF or starts a download dialog, and also offers
 * comments and sharing by email or WXShareUtils. Guests are refused every row action, and views
 * and actions are reported to the Umeng analytics agent under pageName.
 */
package com.weldanor.chiesi.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldanor.chiesi.CommentsActivity;
import com.weldanor.chiesi.MyApplication;
import com.weldanor.chiesi.R;
import com.weldanor.chiesi.base.BaseFragment;
import com.weldanor.chiesi.base.BaseListFragment;
import com.weldanor.chiesi.download.DownloadHelper;
import com.weldanor.chiesi.entity.CommonEntity;
import com.weldanor.chiesi.entity.Report;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.DialogUtils;
import com.weldanor.chiesi.utils.FileUtils;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.weldanor.chiesi.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Random;

public class LiteratureItemFragment extends BaseListFragment {
	/**
	 * Argument keys under which newInstance stores the listing selector and the type; onCreate
	 * reads both back.
	 */
	private static final String ENTITY = "entity";
	/**
	 * Page size sent with every list request: five reports per page.
	 */
	private static final int row = 5;
	/**
	 * Listing selector from the arguments. A value of 1 picks the domestic URLs and page name; any
	 * other value keeps the foreign ones. It also tags requests so that onDestroy can cancel them.
	 */
	private int position;
	private ProgressDialog pdlog;
	/**
	 * A value of -100 means the general listing. onCreate overwrites it with the caller's type,
	 * and any other value switches to the signed-in user's own documents.
	 */
	private int type = -100;
	private Dialog downloadDialog;
	private MyDialog dialog;
	/**
	 * The last page that has arrived. Pull-up asks for the page after it, and pull-down resets it
	 * to 1.
	 */
	private int pageIndex = 1;
	private static final String TYPE =  "type";
	private boolean isDownLoad = false;
	/**
	 * Prefix for analytics event names; onCreate switches it to the domestic name when position is
	 * 1.
	 */
	private String pageName  = "国际文献";
	/**
	 * The values are passed through a Bundle rather than fields so that the framework can restore
	 * them when it recreates the fragment.
	 */
	public static BaseFragment newInstance(int entity, int type) {
		LiteratureItemFragment fragment = new LiteratureItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ENTITY, entity);
		bundle.putInt(TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 MobclickAgent.openActivityDurationTrack(false);
		// getArguments() must be non-null here, so the fragment has to be created through
		// newInstance.
		position = getArguments().getInt(ENTITY);
		type = getArguments().getInt(TYPE);
		if(position==1){
			pageName = "国内文献";
		}
	}
	 @Override
		public void onResume() {
			super.onResume();
			 MobclickAgent.onResume(getActivity());
		}

		@Override
		public void onPause() {
			super.onPause(); 
			
	    	MobclickAgent.onPause(getActivity());
		}


	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
	    // Loads the stored user into the application when none is held in memory, so that getData
	    // and the row actions can see the account.
	    if(MyApplication.getInstance().getCurrentUser()==null){
	    	MyApplication.getInstance().setUser(mApplication.readUser());
	    }
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		// Loads the first page at start; later pages come only from the pull handlers.
		getData(1);
	}

	/**
	 * Picks one of four URLs: the foreign or domestic listing by position, then the user's own
	 * list of that kind when type is not -100. For the own-list cases with no signed-in user, it
	 * ends the refresh animation, shows a login prompt and sends nothing. Example: position 1,
	 * type -100 and page 2 request getDocUrl(2, 5, s).
	 */
	private void getData(final int page) {
		String url = ApiHelper.getForeignDocUrl(page, row);
		User user = mApplication.getCurrentUser();
		int min =0;
		int max=100;
		// s falls in 0..99, because nextInt(100) already lies there and the modulo by 101 leaves
		// it unchanged. Only the domestic listing URL uses it.
		int s = new Random().nextInt(max)%(max-min+1) + min;
		// a type other than -100 lists the user's own documents
        if(type!=-100){
        	if(user==null){
        		listView.onRefreshComplete();
        		showShortToast("请登录后查看");;
        		return;
        	}
        	url = ApiHelper.getMyForeignDoc(user.getId(), page, row);
        }
		// The domestic branch recomputes s and repeats the login check, because it overwrites the
		// URL chosen above.
		if (position == 1) {
			 min =0;
			 max=100;
			 s = new Random().nextInt(max)%(max-min+1) + min;
			url = ApiHelper.getDocUrl(page, row,s);
			 if(type!=-100){
		        	if(user==null){
		        		listView.onRefreshComplete();
		        		showShortToast("请登录后查看");;
		        		return;
		        	}
		        	url = ApiHelper.getMyDoc(user.getId(), page, row);
		        }
			
		}

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The pull animation is ended first, so it stops even when the body is
						// empty or cannot be parsed.
						listView.onRefreshComplete();
						LoggerUtils.i("ii", "response:" + response);
						if (!isEmpty(response)) {
							CommonEntity common = JsonUtils.parseJson(CommonEntity.class, response);
							// A failed parse or a missing Report array leaves the current list
							// untouched, and pageIndex does not advance.
							if(common==null||common.getArray()==null){
								return;
							}
							// Page 1 or lower replaces the list and later pages append to it, so a
							// pull-down reload shows page 1 on its own.
							if (page<=1) {
								mEntities.clear();
							}
							// Recorded only after a successful parse. For example, once page 3
							// arrives, the next pull-up asks for page 4.
							pageIndex = page;
							mEntities.addAll(common.getArray());
							mBaseListAdapter.notifyDataSetChanged();
							// Fires whenever the list is still empty after the update, for example
							// when page 1 returns an empty array.
							if (mEntities.size() == 0) {
								showShortToast(getString(R.string.no_doc));
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors also stop the refresh animation and leave pageIndex
						// unchanged, so the same page is asked for again.
						listView.onRefreshComplete();
						showShortToast(getString(R.string.no_internet));
					}
				});
		// Tagging with position lets onDestroy cancel this fragment's pending requests. Any other
		// requests tagged with the same number are cancelled too.
		request.setTag(position);
		// Volley may answer from its cache, as the response's cache headers allow.
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled requests do not deliver to their listeners, so no response touches the list
		// after the fragment is destroyed.
		mApplication.getVolleyQueue().cancelAll(position);
	}

	private View getNullView() {
		return mInflater.inflate(R.layout.nullview, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position1,
			long id) {
		    
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		 // Uses the ViewHolder pattern: a new row inflates the layout and keeps its views in the
		 // tag, while a recycled row reuses them. The download label and icon are reset on every
		 // bind, because a recycled row may have shown another report.
		 ViewHolder holder;
		 if (convertView == null) {
	            holder = new ViewHolder();

	            convertView = LayoutInflater.from(getActivity()).inflate(
	            		R.layout.literature_item_layout,null);
	            holder.download_pdf = (TextView) convertView.findViewById(R.id.dowload_pdf);
	            holder.comment_list = (TextView) convertView.findViewById(R.id.comment_list);
	            holder.share = (TextView) convertView.findViewById(R.id.share);
	            holder.document_title = (TextView) convertView.findViewById(R.id.document_title);
	            holder.document_date = (TextView) convertView.findViewById(R.id.document_date);
	            holder.document_source = (TextView) convertView.findViewById(R.id.document_source);
	            holder.download_pdf_layout = (LinearLayout) convertView.findViewById(R.id.dowload_pdf_layout);
	            holder.comment_list_layout = (LinearLayout) convertView.findViewById(R.id.comment_list_layout);
	            holder.share_layout = (LinearLayout) convertView.findViewById(R.id.share_layout);
	            convertView.setTag(holder);
		 }else{
			 holder = (ViewHolder) convertView.getTag();
		 }
         final Report report= (Report) mEntities.get(position);
         holder.document_title.setText(report.getTitle());
         holder.document_date.setText(report.getDocTime());
         holder.document_source.setText(report.getSource());
         // A report counts as downloaded when FileUtils finds the file name taken from its
         // downUrl.
         boolean has = FileUtils.isContains(FileUtils.getFileName(report.getDownUrl()));
         if(has){
        	 holder.download_pdf.setText(R.string.play);
        	 Drawable drawable = getResources().getDrawable(R.drawable.literature_play);
        	 holder.download_pdf.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
         }else{
        	 holder.download_pdf.setText("下载");
        	 Drawable drawable = getResources().getDrawable(R.drawable.literature_download);
        	 holder.download_pdf.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

         }
         
         
         // New listeners are made on each bind, so the row's buttons act on the report now shown
         // in it. Only the download listener gets the label view, which it later hands to
         // DownloadHelper.
         holder.download_pdf_layout.setOnClickListener(new MyOnclickListener(report,holder.download_pdf));
         holder.comment_list_layout.setOnClickListener(new MyOnclickListener(report));
         holder.share_layout.setOnClickListener(new MyOnclickListener(report));
		return convertView;
	}
	 /**
	  * Static, so it holds no reference to the fragment; one is made for each inflated row.
	  */
	 private static class ViewHolder {
	        TextView download_pdf,comment_list,share,document_title,document_date,document_source;
	        LinearLayout download_pdf_layout,comment_list_layout,share_layout;

	    }
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets paging and reloads page 1, which replaces the list when it arrives.
		pageIndex = 1;
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The first pull-up requests page 2, after the page 1 that was loaded at start. pageIndex
		// advances once the page has arrived, so a failed page is asked again.
		getData(pageIndex + 1);
	}
	/**
	 * One class serves all three row actions and branches on the clicked view id. The one-argument
	 * constructor leaves textview null, so the download button needs the two-argument form.
	 */
	private class MyOnclickListener implements View.OnClickListener {
	     private Report report;
	     private TextView textview;
	     private boolean has;
		public MyOnclickListener(Report report) {
			this.report = report;
		}
		public MyOnclickListener(Report report,TextView textview) {
			this.report = report;
			this.textview  = textview;
		}

		@Override
		public void onClick(View v) {
			  switch (v.getId()) {
			case R.id.dowload_pdf_layout:
				// A user id of -1 marks a guest, and no stored user is treated as one. Each action
				// shows the visitor tip and stops.
				if(MyApplication.getInstance().getCurrentUser()==null||MyApplication.getInstance().getCurrentUser().getId()==-1){
	        		   showShortToast(getString(R.string.visitor_tip));
	        		   return;
	        	   }
				// Checked again at click time, so a file that finished downloading after the row
				// was bound is opened instead of fetched again.
				boolean has = FileUtils.isContains(FileUtils.getFileName(report.getDownUrl()));
				if(has){
					 String fileName = FileUtils.getFileName(report.getDownUrl());	
					 File file = new File(FileUtils.ROOTPATH, fileName);
					 // If the name is known but the file is not under ROOTPATH, the click does
					 // nothing.
					 if(file.exists()){
						 // Opens the local PDF in MuPDFActivity with the report title as the
						 // display name, then plays the slide-in animation.
						 Intent intent = new Intent(getActivity(),MuPDFActivity.class);
					        intent.putExtra("path", file.getAbsolutePath());
					        intent.putExtra("fileName", report.getTitle());
					        intent.setAction(Intent.ACTION_VIEW);
					        startActivity(intent);
					        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out );
					 }
				}else{
					// The dialog helper hands back the dialog, its title, progress bar and button.
					// The callback starts the download into these views, and the button cancels
					// the helper before dismissing, so the transfer stops with the dialog.
					DialogUtils.createDownloadDialog(getActivity(),mInflater, new DialogUtils.CallBackView() {
				 			
				 			@Override
				 			public void callback(final Dialog dialog,TextView tilte,ProgressBar pbar ,Button button) {
				 				final DownloadHelper helper = new DownloadHelper(getActivity());
				 				helper.downloadFile(dialog,report.getDownUrl(), pbar, tilte,textview,1);
				 				button.setOnClickListener(new View.OnClickListener() {
				 					
				 					@Override
				 					public void onClick(View v) {
				 						helper.cancel();
				 						dialog.dismiss();
				 					}
				 				});
				 			}

				 		},0);
					 // The event is sent when the download dialog opens, not when the download
					 // finishes.
					 MobclickAgent.onEvent(mApplication, pageName + "下载");
					
				}
				break;
			case R.id.comment_list_layout:
				if(MyApplication.getInstance().getCurrentUser()==null||MyApplication.getInstance().getCurrentUser().getId()==-1){
	        		   showShortToast(getString(R.string.visitor_tip));
	        		   return;
	        	   }
				// The report travels as a Serializable extra under the key "bundle", which relies
				// on Report implementing Serializable.
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle", report);
				startActivity(CommentsActivity.class, bundle);
				MobclickAgent.onEvent(mApplication, pageName + "评论");
				break;
			case R.id.share_layout:
				if(MyApplication.getInstance().getCurrentUser()==null||MyApplication.getInstance().getCurrentUser().getId()==-1){
	        		   showShortToast(getString(R.string.visitor_tip));
	        		   return;
	        	   }
				// The share dialog supplies three option views, and each gets its own listener
				// below.
				DialogUtils.creatShareDialog(getActivity(),mInflater, new DialogUtils.ShowLayotCallBack(){
					@Override
					public void ShowLayotCallBack(final Dialog dialog,LinearLayout email,LinearLayout weixin,LinearLayout weixin_friends) {
						email.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							    intent.setAction(Intent.ACTION_SEND);
							    // The message/rfc822 type asks for email apps. Without a local
							    // file the mail carries the download URL as text; with one, the
							    // file under ServiceMothed.File_PATH is attached.
							    intent.setType("message/rfc822");
							    intent.putExtra(Intent.EXTRA_SUBJECT,report.getTitle());
							 	if (!FileUtils.isContains(FileUtils.getFileName(report
							 			.getDownUrl()))) {
								        intent.putExtra(Intent.EXTRA_TEXT, report
												.getDownUrl());
							    }else{
							    	 intent.putExtra(
							    			    android.content.Intent.EXTRA_STREAM,
							    			    Uri.fromFile(new File(ServiceMothed.File_PATH + FileUtils.getFileName(report.getDownUrl()))));
							    }
								 startActivity(intent);
							        MobclickAgent.onEvent(mApplication, pageName + "邮件分享");     
							}
						});
						weixin.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Both WXShareUtils listeners share the document's topic URL and a
								// title passed through FileUtils.getFileName. They differ only in
								// the fifth argument (0 here, 1 below) and in the event name.
								String url = ApiHelper.getDocumentShareUrl(report.getTopicId());
								String title = FileUtils.getFileName(report
										.getTitle());
								String description = "文献分享";
								int thumbId = R.drawable.care_share_ico;
								WXShareUtils.shareWebPage(url, title, description, thumbId, 0,getActivity());
								MobclickAgent.onEvent(mApplication, pageName + "微信分享");
							}
						});
						weixin_friends.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String url = ApiHelper.getDocumentShareUrl(report.getTopicId());
								String title = FileUtils.getFileName(report
										.getTitle());
								String description = "文献分享";
								int thumbId = R.drawable.care_share_ico;
								WXShareUtils.shareWebPage(url, title, description, thumbId, 1,getActivity());
								MobclickAgent.onEvent(mApplication, pageName + "微信朋友圈分享");
							}
						});
					}
				});
			// The share case has no break and falls through to default, which only breaks.
			default:
				break;
			}
		}
		
	}
}
