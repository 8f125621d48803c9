/*
 * Connects the layout's phone field and its two buttons to the SalonOnclick callback. The views
 * exist only after onCreate, so phone is null until the dialog is first shown.
 */
package com.weldanor.chiesi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.weldanor.chiesi.R;

/**
 * 输入电话号码的弹出框。确定把号码交给调用者（由调用者校验并关闭）；取消和返回键关闭并通知调用者。
 */
public class SalonDialog extends Dialog {

	/** 点击事件 */
	public interface SalonOnclick {
		void sure(String code);// 确定

		void cancel();// 取消
	}

	private SalonOnclick onclick;
	private EditText phone;

	public SalonDialog(Context context, int theme, SalonOnclick onclick) {
		super(context, theme);
		this.onclick = onclick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salon_dialog_layout);
		phone = (EditText) findViewById(R.id.salon_phone);
		findViewById(R.id.salon_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text may be empty, and the dialog stays open after this call.
				onclick.sure(phone.getText().toString().trim());
			}
		});
		findViewById(R.id.salon_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This calls cancel() rather than dismiss(), so the cancel listener below fires
				// and the caller hears of it, just as for the back key.
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onclick.cancel();
			}
		});
	}
}
