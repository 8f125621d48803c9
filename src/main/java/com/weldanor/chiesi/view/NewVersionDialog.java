/*
 * A themed update dialog with two alternative panels. When the type is 1 it shows a tip panel with
 * one button that dismisses it. Any other type shows a new-version prompt with confirm and cancel.
 * The views are found and wired in onCreate through init, so nothing is bound until the dialog is
 * first created. Confirm dismisses and then calls the optional NewVersionOnclick.yes. Cancel and
 * the tip button only dismiss.
 */
package com.weldanor.chiesi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.chiesi.R;

/**
 * 新版本提示弹出框
 */
public class NewVersionDialog extends Dialog {

	ProgressBar progressbar;
	TextView pcancel;
	TextView pyes;

	Context context;
	TextView title;
	TextView yes;
	TextView cancel;
	private static final int FINISH = 200;
	private static final int FAILURE = 300;
	private static final int CREAT = 400;
	private static final int PROGRESS = 100;

	private int count;

	public NewVersionDialog(Context context, String url,int type, NewVersionOnclick onclick) {
		super(context, R.style.mdialog);
		this.context = context;
		this.url = url;
		this.newVersionOnclicks = onclick;
		mType = type;
	}

	/**
	 * Built without a listener, so confirm only dismisses the dialog.
	 */
	public NewVersionDialog(Context context, String url,int type) {
		super(context, R.style.mdialog);
		this.context = context;
		this.url = url;
		mType = type;
	}

	public NewVersionOnclick newVersionOnclicks;

	/** 点击事件 */
	public interface NewVersionOnclick {
		void yes();// 确定

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_version_dialog_layout);
		init();
	}

	private void init() {
		new_version_layout = (LinearLayout) findViewById(R.id.new_version_layout);
		tips_layout = (LinearLayout) findViewById(R.id.tips_layout);
		// The progress panel and its views are found here, but init never changes their
		// visibility, so they keep whatever state the layout gives them.
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);

		tips_yes = (Button) findViewById(R.id.tips_yes);

		tips_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		percent = (TextView) findViewById(R.id.percent);
		pyes = (TextView) findViewById(R.id.progress_done);
		ptitle = (TextView) findViewById(R.id.progress_title);

		// Wires confirm and cancel before the type chooses which panel is visible. Both panels are
		// bound either way.
		initNewLayout();

		// Only 1 selects the tip panel. For example, 0 or 2 both show the new-version prompt.
		if (mType == 1) {
			new_version_layout.setVisibility(View.GONE);
			tips_layout.setVisibility(View.VISIBLE);
		} else {
			new_version_layout.setVisibility(View.VISIBLE);
			tips_layout.setVisibility(View.GONE);
		}
	}

	private void initNewLayout() {
		yes = (TextView) findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss is requested before the callback. The null check covers dialogs built
				// with the three-argument constructor.
				dismiss();
				if (newVersionOnclicks != null) {
					newVersionOnclicks.yes();
				}
			}
		});
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	TextView percent;
	TextView ptitle;

	LinearLayout new_version_layout;
	LinearLayout tips_layout;

	LinearLayout progress_layout;

	Button tips_yes;

	TextView yes_text, cancel_text, download_text;
	String url;
	int mType;// 1 显示提示布局，其他显示新版本布局
	private String filePath;

}
