/*
 * Shows app information with a feedback email button, a contact screen link and a version row, and
 * checks the server for a newer version once data is initialized. checkVersion posts the installed
 * version and client type "2", and its callback records the outcome in hasNewVersion and url.
 * Clicks on the version row read that stored state later. A click before the reply arrives only
 * opens a progress dialog, which the reply then hides, so the user must click again to see the
 * result.
 */
package com.weldanor.chiesi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.net.HttpUtil;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.view.NewVersionDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MoreInfoActivity extends BaseActivity {
	private Button button;
	private LinearLayout new_vesion;
	private TextView version,tag;

	/**
	 * Outcome of the version check: -1 while pending, 0 for no update, 1 for an update at url, and
	 * 2 for a failed request or an unreadable reply; it is reset to -1 when the layout is set.
	 */
	private int hasNewVersion = -1;
	/**
	 * Download address from the reply, stored whenever state is non-zero, including states other
	 * than 1.
	 */
	protected String url;

	private Button contact;

	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.more_info_layout);
		hasNewVersion = -1;
		
	}
	protected void initializeViews(Bundle savedInstanceState) {
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitle(R.string.more_information);
		setRightIconVisibility(false, false, false);
		setMenuTitleVisibility(true);
		button = getViewById(R.id.info_button);
		contact = getViewById(R.id.contactus_button);
		new_vesion = getViewById(R.id.new_version);
		version = getViewById(R.id.version_name);
		tag = getViewById(R.id.newversion_tag);
		// Reading the version name sits in a try block, so a failure leaves the label at its
		// layout text instead of stopping setup.
		try {
			version.setText(getString(R.string.version_name,
					MyApplication.getInstance().getVersionName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// All three buttons share this activity as listener, and onClick tells them apart by
		// comparing view identity.
		button.setOnClickListener(this);
		contact.setOnClickListener(this);
		new_vesion.setOnClickListener(this);
		MyApplication.getInstance().addActivity(this);
	}

	protected void initializeEvents() {

	}

	protected void initializeData(Bundle savedInstanceState) {
		checkVersion();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
		} else if (v == button) {
			Intent intent = new Intent();
			// The message/rfc822 type marks the send as an email, with a fixed subject and a
			// single fixed recipient.
			intent.setAction(android.content.Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "意见反馈");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			this.startActivity(intent);
		}else if(v == contact){
			startActivity(ContactUsActivity.class);
		} else if (v == new_vesion) {
			if (hasNewVersion == -1) {
				baseShowProgressDialog("正在获取新版本信息...", true);
			} else {
				switch (hasNewVersion) {
				// Case 0 opens the dialog with an empty address, while case 1 passes the stored
				// url.
				case 0:
					new NewVersionDialog(this,"",1).show();
								
					break;
				case 1:
					BaseShowNewVersionDialog(url);
					break;
				case 2:
					showShortToast("网络错误");
					break;
				default:
					break;
				}
			}
			
		}
	}

	private void checkVersion() {
		RequestParams params = new RequestParams();
		String versionNumber;
		try {
			// If the version name cannot be read, the check still runs, reporting "1.0.0" as the
			// version.
			versionNumber = MyApplication.getInstance().getVersionName();
		} catch (Exception e) {
			versionNumber = "1.0.0";
			e.printStackTrace();
		}
		System.out.println("Version===="+"2"+versionNumber);
		params.put("version", versionNumber);
		params.put("clientType", "2");
		HttpUtil.httpRequest(this,HttpUtil.POST, ApiHelper.checkNewVersion(),params,new HttpUtil.ResponseHandler() {

			public void onStart() {
				
			}

			public void onProgress(int bytesWritten, int totalSize) {
				
			}

			public void onFinish(boolean isSuccess, int statusCode,
					String data, String etag) {
				// Runs on success and failure alike, hiding any dialog opened by an earlier click.
				baseHideProgressDialog();
				if (isSuccess) {
					try {
						final JSONObject obj = new JSONObject(data);
						//state 为 1 时表示有新版本时，其他状态表示没有新版本需要更新 
						if (obj.getInt("state") == 0) {
							hasNewVersion = 0;
							
						} else {
							url = obj.getString("url");
							if (obj.getInt("state") == 1) {
								hasNewVersion = 1;
								// The update marker is only ever made visible here, never hidden
								// again.
								tag.setVisibility(View.VISIBLE);
							} else {
								hasNewVersion = 0;
							}
						}
					} catch (Exception e) {
						hasNewVersion = 2;
					}
				} else {
					// On failure the response data itself is the toast text, and a click then
					// shows the network-error toast.
					hasNewVersion = 2;
					showShortToast(data);
				}
			}
		});
	}

}
