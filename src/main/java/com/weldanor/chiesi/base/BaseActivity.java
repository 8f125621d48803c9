/*
 * Base class for screens. onCreate fetches the application, then calls the four abstract hooks in
 * a fixed order: layout, views, events, data. Subclasses that use the title bar call initActionbar
 * after their layout is set; it looks up the title bar views and routes their clicks to the
 * subclass's onClick. The right title item's image state lives in two fields that
 * showRightIconImage combines. BaseCheckVersion registers a receiver for MyService broadcasts that
 * opens the update dialog, and onDestroy unregisters it.
 */
package com.weldanor.chiesi.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.chiesi.MyApplication;
import com.weldanor.chiesi.R;
import com.weldanor.chiesi.download.DownloadHelper;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.DialogUtils;
import com.weldanor.chiesi.utils.ImageTools;
import com.weldanor.chiesi.utils.MyService;
import com.weldanor.chiesi.view.NewVersionDialog;

/**
 * 所有界面的基类：依次调用 setContentView、initializeViews、initializeEvents、initializeData，
 * 并提供标题栏（title_bar）与常用方法
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected MyApplication mApplication;
	// 标题栏
	protected ImageView mLeftIcon;
	protected TextView mTitle;
	protected TextView mRightIcon;
	protected ImageView mRightImgIcon;
	protected ImageView serach;
	/** setRightIcon 的图标，及 mRightIcon 是否显示它 */
	private int mRightIconRes;
	/**
	 * This field and mRightIconRes are always read together by showRightIconImage, so either
	 * setter may run first.
	 */
	private boolean mRightIconImage;

	/**
	 * Only one progress dialog is tracked, and showing a new one dismisses the old one.
	 */
	private ProgressDialog mProgressDialog;
	/** BaseCheckVersion 注册的新版本广播接收者 */
	private BroadcastReceiver mVersionReceiver;
	/**
	 * The receiver is unregistered on this same context, because Android requires unregistering on
	 * the context that registered it.
	 */
	private Context mVersionContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = MyApplication.getInstance();
		// The order matters: views must exist before events attach to them and before data fills
		// them.
		setContentView(savedInstanceState);
		initializeViews(savedInstanceState);
		initializeEvents();
		initializeData(savedInstanceState);
	}

	protected abstract void setContentView(Bundle savedInstanceState);

	protected abstract void initializeViews(Bundle savedInstanceState);

	protected abstract void initializeEvents();

	protected abstract void initializeData(Bundle savedInstanceState);

	@Override
	public abstract void onClick(View v);

	@Override
	protected void onDestroy() {
		// The receiver is null when BaseCheckVersion never ran, and then there is nothing to
		// unregister.
		if (mVersionReceiver != null) {
			mVersionContext.unregisterReceiver(mVersionReceiver);
			mVersionReceiver = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int id) {
		// This is an unchecked cast; the type is inferred from the assignment target, so a wrong
		// target type fails with ClassCastException at the caller's assignment.
		return (T) findViewById(id);
	}

	/************************************ 标题栏 ************************************/

	protected void initActionbar() {
		// All five views must exist in the layout, because a missing id gives null and the
		// setOnClickListener below then throws.
		mLeftIcon = getViewById(R.id.iv_left_icon);
		mTitle = getViewById(R.id.tv_menu_title);
		mRightIcon = getViewById(R.id.tv_right_icon);
		mRightImgIcon = getViewById(R.id.iv_right_icon);
		serach = getViewById(R.id.iv_search);
		mLeftIcon.setOnClickListener(this);
		mTitle.setOnClickListener(this);
		mRightIcon.setOnClickListener(this);
		mRightImgIcon.setOnClickListener(this);
		serach.setOnClickListener(this);
		// The search icon starts hidden until setRightSerachVisibility shows it.
		serach.setVisibility(View.GONE);
	}

	protected void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}

	protected void setLeftIconVisibility(boolean visible) {
		mLeftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void setMenuTitle(String title) {
		mTitle.setText(title);
	}

	protected void setMenuTitle(int resId) {
		mTitle.setText(resId);
	}

	protected void setMenuTitleVisibility(boolean visible) {
		mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** mRightIcon 的文字（及图标），mRightImgIcon 的图片 */
	protected void setRightIcon(int resId, String text) {
		// The icon is stored so that a later setRightIconVisibility can add or drop it without the
		// resource being passed again.
		mRightIconRes = resId;
		mRightIcon.setText(text);
		mRightImgIcon.setImageResource(resId);
		showRightIconImage();
	}

	/**
	 * @param text  显示 mRightIcon
	 * @param image mRightIcon 带 setRightIcon 的图标
	 * @param third 显示 mRightImgIcon
	 */
	protected void setRightIconVisibility(boolean text, boolean image, boolean third) {
		mRightIcon.setVisibility(text ? View.VISIBLE : View.GONE);
		mRightIconImage = image;
		mRightImgIcon.setVisibility(third ? View.VISIBLE : View.GONE);
		showRightIconImage();
	}

	private void showRightIconImage() {
		// Resource id 0 clears the left drawable, so with mRightIconImage false the text shows
		// alone.
		mRightIcon.setCompoundDrawablesWithIntrinsicBounds(mRightIconImage ? mRightIconRes : 0, 0, 0, 0);
	}

	protected void setRightSerachVisibility(boolean visible) {
		serach.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 文字在 mRightIcon 中的宽度（含左右内边距） */
	protected int TextWidth(String text) {
		// measureText gives a float width that is rounded up. For example, 41.2 becomes 42, and
		// padding of 10 on each side gives 62 pixels.
		return (int) Math.ceil(mRightIcon.getPaint().measureText(text))
				+ mRightIcon.getPaddingLeft() + mRightIcon.getPaddingRight();
	}

	/************************************ 常用方法 ************************************/

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	protected void showLongToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	protected void showDefaultDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show();
	}

	protected void baseShowProgressDialog(String message, boolean cancelable) {
		// Any dialog still showing is dismissed first, so its reference is not lost while it stays
		// on screen.
		baseHideProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	protected void baseHideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so the next show starts
		// fresh.
		mProgressDialog = null;
	}

	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected User readUser() {
		return mApplication.readUser();
	}

	protected boolean isEmpty(CharSequence text) {
		return TextUtils.isEmpty(text);
	}

	protected void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void getImageView(ImageView imageView, String url) {
		new ImageTools(this).displayImage(url, imageView);
	}

	/************************************ 版本更新 ************************************/

	/**
	 * 接收 MyService 发现新版本时的广播（extra "url"），弹出新版本对话框；onDestroy 时注销
	 */
	public void BaseCheckVersion(Context context) {
		// A second call is ignored, so at most one receiver is registered per screen.
		if (mVersionReceiver != null) {
			return;
		}
		mVersionContext = context;
		mVersionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Broadcasts that arrive while the screen is finishing are dropped, so no dialog
				// opens on a closing window.
				if (!isFinishing()) {
					BaseShowNewVersionDialog(intent.getStringExtra("url"));
				}
			}
		};
		context.registerReceiver(mVersionReceiver, new IntentFilter(MyService.ACTION));
	}

/**
 * Offers the update at url. On confirm, it opens a download dialog whose callback starts
 * DownloadHelper.downloadFile with that dialog, progress bar and title so progress shows there,
 * and whose button stops the download.
 */
public void BaseShowNewVersionDialog(final String url) {
	NewVersionDialog apkDialog = new NewVersionDialog(this, url, 2, new NewVersionDialog.NewVersionOnclick() {

		@Override
		public void yes() {
			DialogUtils.createDownloadDialog(BaseActivity.this,LayoutInflater.from(BaseActivity.this),new DialogUtils.CallBackView() {
				
				@Override
				public void callback(final Dialog dialog,TextView tilte,ProgressBar pbar,Button button) {
					final DownloadHelper helper = new DownloadHelper(BaseActivity.this);
					helper.downloadFile(dialog, url, pbar, tilte, null, 2);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancel the download before dismissing so the transfer stops along
							// with its dialog.
							helper.cancel();
							dialog.dismiss();
						}
					});
				}
			},1);
		}
	});
	apkDialog.show();
	}
}
