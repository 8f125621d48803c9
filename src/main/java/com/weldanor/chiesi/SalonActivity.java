/*
 * Shows a menu with two entries, a chat room and a blog list, plus a back icon, and asks once for
 * a phone code before the screen is used. Each time the window gains focus while the app's user
 * code is nonzero, it looks for a stored Phote row under the login id; with none, it shows a
 * SalonDialog that takes the code. login posts the code, and on state 1 stores a Phote row and
 * closes the dialog, so later focus changes find the row and skip the prompt.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.db.Phote;
import com.weldanor.chiesi.db.ServiceFactory;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.view.SalonDialog;
import com.weldanor.chiesi.view.SalonDialog.SalonOnclick;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SalonActivity extends BaseActivity {
	LinearLayout layout1, layout2;

	private SalonDialog dialog;
	private Dao<Phote, Integer> photoDao;
	/**
	 * Gates the code dialog: set true at creation, false once the dialog is shown or a stored row
	 * is found, and true again only when the lookup fails.
	 */
	boolean run = true;
	private User user;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.salon_layout);
		run = true;
		// The user's id is sent with the code in login.
		user = readUser();
		photoDao = ServiceFactory.getInstance(this).creatPhotoDetailDao();
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setLeftIconVisibility(true);
		setMenuTitle(getString(R.string.salon));
		setMenuTitleVisibility(true);
		setRightIconVisibility(false, false, false);
		layout1 = getViewById(R.id.layout1);
		layout1.setOnClickListener(this);
		layout2 = getViewById(R.id.layout2);
		layout2.setOnClickListener(this);

	}

	@Override
	protected void initializeEvents() {

	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		System.out.print("hasCode==="
				+ MyApplication.getInstance().getUserHasCode());
		// Focus returns many times, such as after the dialog closes, so the run flag keeps a
		// second dialog from opening.
		if (MyApplication.getInstance().getUserHasCode() != 0 && hasFocus) {
			try {
				List<Phote> list = photoDao.queryBuilder().where()
						.eq("photoNum", SharedPrefUtilis.getLoginId()).query();
				// A row for this login id means the code was already accepted.
				if (list.size() != 0) {
					run = false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// A failed lookup counts as no stored row, so the dialog is shown.
				run = true;
			}

			if (run) {
				run = false;
				dialog = new SalonDialog(this, R.style.MyDialog,
						new SalonOnclick() {
							@Override
							public void sure(String code) {
								// An empty code shows a toast and the dialog stays open.
								if (isEmpty(code)) {
									showShortToast("请输入电话号码");
									
								} else {
									login(code);
								}
								
							}

							@Override
							public void cancel() {
								// Cancelling leaves this screen, because access waits on the code.
								onBackPressed();
							
							}

						});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == layout1) {
			startActivity(YoungChatRoomActicity.class);
		} else if (v == layout2) {
			startActivity(NewBlogListActivity.class);
		} else if (v == mLeftIcon) {
			onBackPressed();
		}

	}

	// 登录
	private void login(String code) {
		Map<String, String> params = new HashMap<String, String>();
		// The activity id is fixed at 1.
		params.put("activityId", String.valueOf(1));
		params.put("userId", String.valueOf(user.getId()));
		params.put("code", code);

		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getloginByCode(), params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response " + response);
						try {
							JSONObject obj = new JSONObject(response);
							int state = obj.getInt("state");
							// Any state other than 1 shows the toast, and the dialog stays open
							// for another number.
							if (state != 1) {
								showShortToast("抱歉!该手机号码已被使用请输入有效号码");
							} else {
								Phote photo = new Phote();
								photo.setPhotoNum(SharedPrefUtilis.getLoginId());
								// The stored row makes the next focus change skip the dialog; if
								// create throws, the catch below leaves the dialog open.
								photoDao.create(photo);
								dialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("登录错误");
					}
				});

		// The class-name tag groups this screen's requests in the Volley queue so they can be
		// cancelled together by tag.
		request.setTag(SalonActivity.class.getName());
		mApplication.getVolleyQueue().add(request);
	}
}
