/*
 * Shows two share buttons and reports a tap on either to the Back callback given at construction,
 * closing itself first.
 */
package com.weldanor.chiesi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.weldanor.chiesi.R;

/**
 * 分享方式选择：微信好友 / 微信朋友圈
 */
public class NoticeDetailDialog extends Dialog implements View.OnClickListener {

	/** 点击事件 */
	public interface Back {
		void weixinclick();// 微信好友

		void weixinfclick();// 微信朋友圈
	}

	private Back back;

	public NoticeDetailDialog(Context context, int theme, Back back) {
		super(context, theme);
		this.back = back;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_dialog_layout);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.weixin_friends).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the callback runs, so it is gone even if the callback
		// throws.
		dismiss();
		if (v.getId() == R.id.weixin) {
			back.weixinclick();
		} else {
			// Any view other than R.id.weixin, which means the weixin_friends button, reaches
			// weixinfclick.
			back.weixinfclick();
		}
	}
}
