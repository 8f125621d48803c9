/*
 * Shows one conference taken from the intent's "Cons" extra: its text fields, image and optional
 * tappable link. isReg and hasReg decide whether the register button is shown and whether it can
 * still be pressed. The right icon opens a dialog with two WeChat share targets, limited to
 * non-visitors. The register button opens SignUpActivity, and a result code of 100 puts the button
 * in its registered state.
 */
package com.weldanor.chiesi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.Cons;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.weldanor.chiesi.view.NoticeDetailDialog;
import com.umeng.analytics.MobclickAgent;

public class NoticeDetailsActivity extends BaseActivity {

	private ImageView imageview;
	private TextView name;
	private TextView consTime;
	private TextView address;
	private TextView host;
	private TextView organizer;
	private TextView moderator;
	private TextView contacts;
	private TextView contactsPhone;
	private TextView urlText;
	private Cons cons;
	private NoticeDetailDialog dialog;
	private Button btn;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.notice_details);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitle(R.string.details_notice);
		setMenuTitleVisibility(true);
		setRightIcon(R.drawable.hygg_detail_back, "");
		// Shows the right image icon, the share entry that onClick handles.
		setRightIconVisibility(false, true, true);
		imageview = getViewById(R.id.imageview);
		name = getViewById(R.id.name);
		urlText = getViewById(R.id.urlt);
		consTime = getViewById(R.id.consTime);
		address = getViewById(R.id.address);
		host = getViewById(R.id.host);
		organizer = getViewById(R.id.organizer);
		moderator = getViewById(R.id.moderator);
		contacts = getViewById(R.id.contacts);
		contactsPhone = getViewById(R.id.contactsPhone);

	}

	@Override
	protected void initializeEvents() {

	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		// Set by NoticeActivity.onItemClick. The rest of this method reads it with no null check.
		cons = (Cons) getIntent().getSerializableExtra("Cons");
		btn = getViewById(R.id.btn);
		btn.setOnClickListener(this);
		// isReg 1 shows the button. hasReg 1 turns it into a disabled gray "already registered"
		// label, and otherwise it is a blue "register" button.
		if (cons.getIsReg() == 1) {
			btn.setVisibility(View.VISIBLE);
			if (cons.getHasReg() == 1) {
				btn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				btn.setEnabled(false);
				btn.setText("已报名此会议");
			} else {
				btn.setBackgroundColor(getResources().getColor(R.color.blue));
				btn.setText("会议报名");
			}
		} else {
			btn.setVisibility(View.GONE);
		}

		name.setText(cons.getName());
		consTime.setText(cons.getConsTime());
		address.setText(cons.getAddress());
		host.setText(cons.getHost());
		organizer.setText(cons.getOrganizer());
		moderator.setText(cons.getModerator());
		contacts.setText(cons.getContacts());
		contactsPhone.setText(cons.getContactsPhone());
		if (TextUtils.isEmpty(cons.getLink())) {
			urlText.setVisibility(View.GONE);
		} else {
			urlText.setVisibility(View.VISIBLE);
			if (cons.getLink().startsWith("http://") || cons.getLink().startsWith("https://")) {
				urlText.setText(Html.fromHtml("<a href=" + cons.getLink() + ">点击查看会议详情</a>"));
			} else {
				urlText.setText(Html.fromHtml("<a href=\"http://" + cons.getLink() + "\">点击查看会议详情</a> "));
			}
			// Without LinkMovementMethod the anchor text is shown but taps do not open it.
			urlText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// If the image fails to load, the error is printed and the text fields set above stay on
		// screen.
		try {
			getImageView(imageview, cons.getImgUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
		} else if (v == mRightImgIcon) {
			// An id of -1 marks a visitor, who gets a hint instead of the share dialog.
			if (MyApplication.getInstance().getCurrentUser().getId() != -1) {
				final Dialog dialog = new Dialog(this, R.style.mdialog);
				View view = getLayoutInflater().inflate(R.layout.notice_detail_dialog_layout, null);
				// 微信好友
				View weixin = view.findViewById(R.id.weixin);
				weixin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// consId is a String here and must parse as an int, or parseInt throws.
						String url = ApiHelper.getMeetingShareUrl(Integer
								.parseInt(cons.getConsId()));
						String title = cons.getName();
						String description = "会议公告";
						int thumbId = R.drawable.care_share_ico;
						// The fifth argument picks the share target: 0 here and 1 in the next
						// handler.
						WXShareUtils.shareWebPage(url, title, description,thumbId, 0, NoticeDetailsActivity.this);
					}
				});
				// 微信朋友圈
				View weixin_f = view.findViewById(R.id.weixin_friends);
				weixin_f.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = ApiHelper.getMeetingShareUrl(Integer.parseInt(cons.getConsId()));
						String title = cons.getName();
						String description = "会议公告";
						int thumbId = R.drawable.care_share_ico;
						WXShareUtils.shareWebPage(url, title, description, thumbId, 1, NoticeDetailsActivity.this);
					}
				});
				dialog.setContentView(view);
				dialog.show();
			} else {
				showShortToast(getString(R.string.visitor_tip));
			}
		} else if (v == btn) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("consid", cons.getConsId());
			intent.putExtras(bundle);
			intent.setClass(NoticeDetailsActivity.this, SignUpActivity.class);
			// The request code 200 is not checked later. onActivityResult reacts to the result
			// code alone.
			startActivityForResult(intent, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 sets the same disabled state that hasReg 1 gives in initializeData, so the
		// page matches after signing up.
		switch (resultCode) {
		case 100:
			btn.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			btn.setEnabled(false);
			btn.setText("已报名此会议");
			break;
		default:
			break;
		}

	}

}
