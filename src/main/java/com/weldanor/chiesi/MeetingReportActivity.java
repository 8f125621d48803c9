/*
 * Lists meeting reports five per page. The "type" extra chooses between the general list (-100)
 * and the current user's own reports. Each row shows the report and a download or play label,
 * picked by whether its file is already stored. A MyClick bound to that row's Report handles the
 * row's comment, download/open and share buttons, and blocks visitors with id -1. Pull-down
 * reloads page 1, and pull-up requests the page after pageIndex, which advances only when that
 * page arrives.
 */
package com.weldanor.chiesi;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.artifex.mupdfdemo.OtherActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldanor.chiesi.base.BaseListActivity;
import com.weldanor.chiesi.download.DownloadHelper;
import com.weldanor.chiesi.entity.CommonEntity;
import com.weldanor.chiesi.entity.Report;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.fragments.ServiceMothed;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.DialogUtils;
import com.weldanor.chiesi.utils.FileUtils;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @ClassName: MeetingReportActivity
 * @Description: 会议报道
 * 
 */
public class MeetingReportActivity extends BaseListActivity {

	private LayoutInflater inflater;
	/**
	 * -100 selects the general list; any other value from the intent selects the user's own
	 * reports and changes the title.
	 */
	private int type = -100;// 普通会议报道
	private Report report;
	private int pageIndex = 1;
	private static final int row = 5;
	private NetworkImageView imageHold;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so type is already set for anything the base class runs from
		// onCreate.
		type = getIntent().getIntExtra("type", -100);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		super.initializeViews(savedInstanceState);
		if (MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
		inflater = getLayoutInflater();
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setRightIcon(R.drawable.file_upload, "");
		setMenuTitleVisibility(true);
		setRightIconVisibility(false, true, true);
		setMenuTitle(type==-100?R.string.report:R.string.mine_report);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (MyApplication.getInstance().getCurrentUser() == null)
			MyApplication.getInstance().setUser(readUser());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		super.initializeData(savedInstanceState);
		getData(1);
	}

	private void getData(final int page) {
		// The general URL is the default and is replaced only in the own-reports mode.
		String url = ApiHelper.getReportUrl(page, row);
		if(type!=-100){
			User user=mApplication.getCurrentUser();
			// Without a user, the spinner is stopped and no request is sent.
			if(user==null){
				listView.onRefreshComplete();
				showShortToast("请登录后再查看");
				return;
			}
			url=ApiHelper.getMyReport(user.getId(),page,row);
		}
		StringRequest request = new StringRequest(url
				, new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						listView.onRefreshComplete();
						LoggerUtils.i("ii", "response:" + json);
						if (isEmpty(json))
							return;
						CommonEntity common = JsonUtils.parseJson(CommonEntity.class, json);
						// Page 1 replaces the list and later pages append; a null entity or array
						// leaves the list and pageIndex as they were.
						if (common != null && common.getArray() != null) {
							if (page <= 1)
								mEntities.clear();
							pageIndex = page;
							mEntities.addAll(common.getArray());
							mBaseListAdapter.notifyDataSetChanged();
							if (mEntities.size() == 0)
								showLongToast(R.string.no_meeting_report);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						showShortToast(getString(R.string.no_internet));
					}
				});
		// This tag must match the one cancelled in onDestroy for these requests to be dropped.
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
	public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.meeting_report_item_layout, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.trumpet);
			holder.title = (TextView) convertView.findViewById(R.id.document_title);
			holder.username = (TextView) convertView.findViewById(R.id.document_date);
			holder.hospital = (TextView) convertView.findViewById(R.id.document_source);
			holder.comment = (LinearLayout) convertView.findViewById(R.id.comment);
			holder.share = (LinearLayout) convertView.findViewById(R.id.share);
			holder.download_pdf = (TextView) convertView.findViewById(R.id.dowload_pdf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The field is overwritten on each bind, so it ends up holding whichever row was bound
		// last; the click handlers get their own Report through MyClick instead.
		report = (Report) mEntities.get(position);
		// Presence is checked by the file name taken from the download URL. That decides the
		// label: play with its icon, or download.
		boolean has = FileUtils.isContains(FileUtils.getFileName(report.getDownUrl()));
		if (has) {
			holder.download_pdf.setText(R.string.play);
			holder.download_pdf.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.literature_play), null, null, null);
		} else {
			holder.download_pdf.setText("下载");
			holder.download_pdf.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.literature_download), null, null, null);
		}
		holder.title.setText(report.getTitle());
		holder.username.setText(report.getUserName());
		holder.hospital.setText(report.getHospital());
		getImageView(holder.img, report.getImg());
		// A new MyClick is attached on each bind, so a recycled row always acts on the report it
		// currently shows.
		holder.comment.setOnClickListener(new MyClick(report));
		holder.download_pdf.setOnClickListener(new MyClick(report));
		holder.share.setOnClickListener(new MyClick(report));

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	/**
	 * One listener for all three row buttons, dispatched by view id and bound to a single Report.
	 */
	public class MyClick implements View.OnClickListener {
		private Report report;

		public MyClick(Report report) {
			this.report = report;
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.comment:
				// Visitors have id -1 and are blocked from all three actions. getCurrentUser() must not
				// be null here.
				if (MyApplication.getInstance().getCurrentUser().getId() == -1) {
					showShortToast(getString(R.string.visitor_tip));
					break;
				} // 访客级别无法评论
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle", report);
				startActivity(MeetingCommentsActivity.class, bundle);
				MobclickAgent.onEvent(mApplication, "会议报到评论");
				break;
			case R.id.dowload_pdf:
				if (MyApplication.getInstance().getCurrentUser().getId() == -1) {
					showShortToast(getString(R.string.visitor_tip));
					break;
				}// 访客级别无法下载查看
				// Opening needs the store check and the file under File_PATH; if the check passes
				// but the file is gone, the click does nothing.
				boolean has = FileUtils.isContains(FileUtils.getFileName(report.getDownUrl()));
				if (has) {
					String fileName = FileUtils.getFileName(report.getDownUrl());
					File file = new File(ServiceMothed.File_PATH + fileName);
					if (file.exists()) {
						Intent intent = new Intent(MeetingReportActivity.this, OtherActivity.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("fileName", report.getTitle());
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				} else {
					// The dialog callback hands over its title, progress bar and button. The
					// download is started with these and with the tapped label v, and the button
					// cancels the download and closes the dialog.
					DialogUtils.createDownloadDialog(MeetingReportActivity.this, inflater, new DialogUtils.CallBackView() {
						@Override
						public void callback(final Dialog dialog, TextView tilte, ProgressBar pbar, Button button) {
							final DownloadHelper helper = new DownloadHelper(
									MeetingReportActivity.this);
							helper.downloadFile(dialog, MyClick.this.report.getDownUrl(), pbar, tilte,
									(TextView) v, 1);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									helper.cancel();
									dialog.dismiss();
								}
							});
						}
					}, 0);
					// Logged when the download dialog is opened, not when the download finishes.
					MobclickAgent.onEvent(mApplication, "会议报到下载");
				}
				break;
			case R.id.share:
				if (MyApplication.getInstance().getCurrentUser().getId() == -1) {
					showShortToast(getString(R.string.visitor_tip));
					break;
				}// 访客级别无法分享
				DialogUtils.creatShareDialog(MeetingReportActivity.this, inflater, new DialogUtils.ShowLayotCallBack() {
					@Override
					public void ShowLayotCallBack(Dialog shareDialog, LinearLayout emailShareLay,
							LinearLayout weixinShareLay, LinearLayout weixinFriendShareLay) {
						// Email attaches the stored file when present and otherwise sends the
						// download URL as text. The type "message/rfc822" limits the chooser to
						// mail apps.
						emailShareLay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_SEND);
								intent.setType("message/rfc822");
								intent.putExtra(Intent.EXTRA_SUBJECT, MyClick.this.report.getTitle());
								if (FileUtils.isContains(FileUtils.getFileName(MyClick.this.report.getDownUrl())))
									intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
											ServiceMothed.File_PATH
													+ FileUtils.getFileName(MyClick.this.report.getDownUrl()))));
								else
									intent.putExtra(Intent.EXTRA_TEXT, MyClick.this.report.getDownUrl());
								startActivity(intent);
								MobclickAgent.onEvent(mApplication, "会议报道邮件分享");
							}
						});
						// The two WeChat targets share the same link, built from the topic id, and
						// the same title and icon; they differ only in the 0/1 argument and the
						// analytics event.
						weixinShareLay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = ApiHelper.getDocumentShareUrl(MyClick.this.report.getTopicId());
								String title = MyClick.this.report.getTitle();
								String description = "会议报道";
								int thumbId = R.drawable.care_share_ico;
								WXShareUtils.shareWebPage(url, title, description, thumbId, 0, MeetingReportActivity.this);
								MobclickAgent.onEvent(mApplication, "会议报道微信分享");
							}
						});
						weixinFriendShareLay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = ApiHelper.getDocumentShareUrl(MyClick.this.report.getTopicId());
								String title = MyClick.this.report.getTitle();
								String description = "会议报道";
								int thumbId = R.drawable.care_share_ico;
								WXShareUtils.shareWebPage(url, title, description, thumbId, 1,MeetingReportActivity.this);
								MobclickAgent.onEvent(mApplication, "会议报道微信朋友圈分享");
							}
						});
					}
				});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Caches a row's views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView img;
		TextView title, username, hospital, download_pdf;
		LinearLayout comment, share;

	}

	@Override
	public void onClick(View v) {
		// The right icon only shows an upload message dialog; nothing is uploaded from here.
		if (v == mLeftIcon)
			onBackPressed();
		else if (v == mRightImgIcon)
			showDefaultDialog(getString(R.string.meeting_report_upload));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		getData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The first pull-up asks for page 2; pageIndex advances once the page has arrived.
		getData(pageIndex + 1);
	}

}
