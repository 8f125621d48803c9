/*
 * A share dialog with two choices that forwards taps to the ShareNewThingOnClick given to the
 * constructor. The setPublish flag picks between two layouts when the dialog is created. init then
 * looks up the same two ids in either layout, so both layouts must contain them. The back key is
 * swallowed, so the dialog does not close on back.
 */
package com.weldanor.chiesi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.weldanor.chiesi.R;

public class ShareNewThingDialog extends Dialog  implements
		android.view.View.OnClickListener {

	Context context;

	public ShareNewThingDialog(Context context, int theme,ShareNewThingOnClick click) {
		super(context, theme);
		this.click = click;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only here, so setPublish must be called before the dialog is first shown. Later
		// calls do not change the layout.
		if(isPublish)
		this.setContentView(R.layout.share_newthing_dialog_layout);
		else
			this.setContentView(R.layout.share_oldthing_dialog_layout);
		init();
	}

	// 选中发布
	boolean isPublish = true;
	
	public void setPublish(boolean isPub){
		isPublish = isPub;
	}

	/** 点击事件 */
	public interface ShareNewThingOnClick {
		void weixinclick();

		void weixinfclick();
	}

	ShareNewThingOnClick click;

	private void init() {
		weixin = (LinearLayout) findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		weixin_friends = (LinearLayout) findViewById(R.id.weixin_friends);
		weixin_friends.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference. Taps on any other view are ignored.
		if (v == weixin) {
			click.weixinclick();
		} else if (v == weixin_friends) {
			click.weixinfclick();
		}

	}

	LinearLayout weixin;
	LinearLayout weixin_friends;
	
	boolean isCancel = false;
	public void setCancel(boolean isCancel){
		this.isCancel = isCancel;
	}
    
    // 禁用返回键
    @Override
    public void onBackPressed() {
    }
}
