/*
 * Sets up an action-bar page with a back icon, a file_upload icon and the share_email title; of
 * these, only the back icon responds, through onClick.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.view.View;

import com.weldanor.chiesi.base.BaseActivity;

public class SendEmailActivity extends BaseActivity {
	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.send_mail_layout);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);
		setRightIcon(R.drawable.file_upload, "");
		setRightIconVisibility(true, true, false);
		setMenuTitle(getString(R.string.share_email));
		setMenuTitleVisibility(true);

	}

	@Override
	protected void initializeEvents() {

	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {



	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		// Any other view, including the file_upload icon, is ignored.
		if(view==mLeftIcon)
			onBackPressed();
	}

}
