/*
 * Contact page with two underlined entries, phone and email. Tapping the phone row calls or dials
 * the number shown. Tapping the email row opens a mail composer addressed to a fixed recipient.
 * The back icon leaves the page. The views are wired in initializeViews, and the event and data
 * hooks are left empty.
 */
package com.weldanor.chiesi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.chiesi.base.BaseActivity;

public class ContactUsActivity extends BaseActivity {

	private LinearLayout phone_layout, email_layout;
	private TextView phone, email;
	
	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.contact_us);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitle("联系我们");
		// None of the three right-hand action bar icons is shown on this page.
		setRightIconVisibility(false, false, false);
		setMenuTitleVisibility(true);
		
		phone = getViewById(R.id.phone);//设置下划线
		// setFlags replaces every paint flag, which clears anti-aliasing, so the next line turns
		// it back on.
		phone.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );			//下划线
		phone.getPaint().setAntiAlias(true);							//去锯齿
		
		email = getViewById(R.id.email);
		email.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );			//下划线
		email.getPaint().setAntiAlias(true);							//去锯齿
		
		phone_layout = getViewById(R.id.phone_layout);
		// The whole row, not just the text, takes the click, and onClick tells the rows apart by
		// identity.
		phone_layout.setOnClickListener(this);
		
		email_layout = getViewById(R.id.email_layout);
		email_layout.setOnClickListener(this);
	}

	@Override
	protected void initializeEvents() {
		
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
	if(v == mLeftIcon){
		onBackPressed();
	}else if(v == phone_layout){
		// ACTION_CALL dials at once without the dialer's confirmation and needs the CALL_PHONE
		// permission; without it the dialer opens with the number. The number is whatever text the
		// view shows.
		Intent intent = new Intent(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
				Uri.parse("tel:" + phone.getText().toString()));
		startActivity(intent);
	}else if(v == email_layout){
		Intent intent=new Intent(); 
		// The message/rfc822 type lets mail apps offer to handle the intent; only the recipient is
		// filled in, with no subject or body.
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("message/rfc822");  
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
		startActivity(intent);
	}	
	}

}
