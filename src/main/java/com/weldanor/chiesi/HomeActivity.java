/*
 * Acts as the app's home screen: a grid of feature tiles, a banner with the latest conference, and
 * a left sliding menu with the user's profile. During startup it reads the stored user, checks for
 * updates, registers the WeChat API, binds MyService and builds the sliding menu from the
 * application's current user. initializeData and every onResume request the first page of five
 * conferences and show only the first entry; a network error shows placeholder text. A user id of
 * -1 marks a visitor, who cannot open the menu, the notices or the share flows and is sent to
 * login on back. WeChat results reach onResp through api.handleIntent in onNewIntent.
 */
package com.weldanor.chiesi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.Cons;
import com.weldanor.chiesi.entity.ConsEntity;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.LoggerUtils;
import com.weldanor.chiesi.utils.MyService;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.WXShareUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc 首页
 */
public class HomeActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Profile fields inside the sliding menu, bound and filled by initLeftMenu.
	 */
	private TextView userName, userDepatment, userId, userPhone, userEmail, userHospital;
	/**
	 * Used only to supply the userId parameter in getData. initLeftMenu reads the application's
	 * user instead.
	 */
	private User user;
	private Button logout;
	/** 侧面菜单 */
	private SlidingMenu menu;
	/**
	 * The first conference of the most recent successful response.
	 */
	private Cons con;
	/** 会议通知 */
	private LinearLayout notice;
	/** 会议文献 */
	private LinearLayout literature;
	/** 更多信息 */
	private LinearLayout moreInfo;
	/** 会议问答 */
	private LinearLayout answerMeeting;
	/** 会议报道 */
	private LinearLayout meetingReport;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 guarantees that the
	 * first press only shows the toast.
	 */
	private long firstTime = 0;
	private IWXAPI api;
	// 学院活动
	private LinearLayout schoolevent;
	// "我"的会议
	public static final int MY_MEETING = 102;
	// "我"的文献
	public static final int MY_DOCMENT = 103;
	// "我"的报道
	public static final int MY_REPORT = 103;
	/** "我"的会议 */
	private TextView myMeeting;
	/** "我"的文献 */
	private TextView myDocment;
	/** "我"的报道 */
	private TextView myReport;
	// 近期会议
	private TextView detail_title;
	private TextView detail_time;
	private TextView detail_address;
	//接收服务
	private ServiceConnection connection;
	private Intent intserver;
	/**
	 * Null until onServiceConnected runs.
	 */
	MyService myService = null;

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.home_fragment_layout_new);
		// 检测更新
		BaseCheckVersion(this);
		// getData reads user.getId(), so readUser must return a non-null user before
		// initializeData runs.
		user = readUser();
	}

	/**
	 * Binds MyService and asks it to check the version once the binding is delivered. The cast
	 * requires the service's binder to be a MyService.LoginBinder.
	 */
	public void LoginChatServer() {
		connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name,
                                           IBinder service) {
				myService = ((MyService.LoginBinder) service).getService();
				myService.CheckVersion();
			}
		};
		BinderService(connection);

	}

	public void BinderService(ServiceConnection sConnection) {
		intserver = new Intent(this, MyService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		this.bindService(intserver, sConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		// Restores the user from storage when the application has none. This must precede
		// initSlidingMenu, which dereferences getCurrentUser().
		if (MyApplication.getInstance().getCurrentUser() == null) {
			// Fills in the application user when none is set, so the later
			// getCurrentUser().getId() calls have an object to read.
			MyApplication.getInstance().setUser(readUser());
		} 
		// Must run before anything that uses api, such as onNewIntent handling WeChat callbacks.
		initServer();
		initActionbar();
		initSlidingMenu();
		notice = getViewById(R.id.notice);
		literature = getViewById(R.id.literature);
		moreInfo = getViewById(R.id.more_info);
		answerMeeting = getViewById(R.id.answer_meeting);
		meetingReport = getViewById(R.id.meeting_report);
		schoolevent = getViewById(R.id.schoolevent);
		/*指南标题，信息*/
		detail_title = getViewById(R.id.detail_title);
		detail_time = getViewById(R.id.detail_time);
		detail_address = getViewById(R.id.detail_address);
	}

	@Override
	protected void initializeEvents() {
		notice.setOnClickListener(this);
		literature.setOnClickListener(this);
		moreInfo.setOnClickListener(this);
		answerMeeting.setOnClickListener(this);
		meetingReport.setOnClickListener(this);
		schoolevent.setOnClickListener(this);
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		getData(1);
	}

	/**
	 * Requests one page of conferences with an empty search and five rows, keyed by the stored
	 * user's id. Only the first entry of the page is displayed.
	 */
	private void getData(int page) {
		String url = ApiHelper.getConsV2();
		Map<String, String> params = new HashMap<>();
		params.put("searchString", "");
		params.put("userId", user.getId() + "");
		params.put("pageIndex", page + "");
		params.put("row", "5");
		StringRequest request = new StringRequest(
				Request.Method.POST, url,
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoggerUtils.i("ii","response:"+response);
						if (!isEmpty(response)) {
							ConsEntity cons = JsonUtils.parseJson(ConsEntity.class,
									response);
							// A null result or an empty list leaves the banner showing whatever it
							// showed before.
							if (cons != null && cons.getArray() != null && !cons.getArray().isEmpty()) {
								con = cons.getArray().get(0);
								detail_title.setText(con.getName());
								detail_time.setText(con.getConsTime());
								detail_address.setText(con.getAddress());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On any network error all three banner fields show the same placeholder
						// text.
						detail_address.setText("暂无公告");
						detail_time.setText("暂无公告");
						detail_title.setText("暂无公告");
					}
				});
		request.setTag(HomeActivity.class.getName());
		request.setShouldCache(true);
		mApplication.getVolleyQueue().add(request);
	}

	private void initServer() {
		api = WXShareUtils.registerWX(this);
		LoginChatServer();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 百度消息推送
		PushManager.activityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refetches on every resume so the banner reflects the latest conference after returning
		// from other screens.
		getData(1);
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushManager.activityStoped(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent() returns this one, then lets the WeChat SDK
		// dispatch any result it carries to onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.fragemmentlayout);
		// Visitors get TOUCHMODE_NONE, so swiping cannot open the menu. The left icon is gated the
		// same way in onClick.
		if (MyApplication.getInstance().getCurrentUser().getId() != -1) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		initLeftMenu();
	}

	private void initLeftMenu() {
		userName = (TextView) menu.findViewById(R.id.user_name);
		userDepatment = (TextView) menu.findViewById(R.id.user_department);
		userId = (TextView) menu.findViewById(R.id.user_id);
		userPhone = (TextView) menu.findViewById(R.id.user_phone);
		userEmail = (TextView) menu.findViewById(R.id.user_email);
		userHospital = (TextView) menu.findViewById(R.id.user_hospital);
		logout = (Button) menu.findViewById(R.id.logout);

		myMeeting = (TextView) menu.findViewById(R.id.myMeeting);
		myDocment = (TextView) menu.findViewById(R.id.myDocment);
		myReport = (TextView) menu.findViewById(R.id.myReport);

		logout.setOnClickListener(this);
		myDocment.setOnClickListener(this);
		myMeeting.setOnClickListener(this);
		myReport.setOnClickListener(this);

		// This local user shadows the field and may differ from it. The null check keeps the
		// labels empty rather than failing.
		User user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			userName.setText(user.getTrueName());
			userDepatment.setText(user.getDepartment());
			userHospital.setText(user.getHospital());
			userId.setText(getString(R.string.my_name, user.getName()));
			userEmail.setText(user.getEmail());
			userPhone.setText(user.getMobile());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the three saved image-path values when the home screen is destroyed.
		SharedPrefUtilis.saveSelectImagePath("", "", "");
	}

	@Override
	public void onClick(View v) {
		// Tiles are routed by view id. The menu items are matched by reference after the switch,
		// so a click passes through both checks.
		switch (v.getId()) {
		case R.id.iv_left_icon:
			if (MyApplication.getInstance().getCurrentUser().getId() != -1) {
				menu.toggle();
			} else {
				showShortToast(getString(R.string.visitor_tip));
			}
			break;
		case R.id.notice:
			// Only the notice tile is closed to visitors. The other tiles open for anyone.
			if (mApplication.getCurrentUser().getId() == -1) {
				showShortToast(R.string.visitor_tip);
				return;
			}
			MobclickAgent.onEvent(mApplication, "会议公告");
			Bundle bundle = new Bundle();
			bundle.putInt("type", 200);
			startActivity(NoticeActivity.class, bundle);
			break;
		case R.id.meeting_report:
			startActivity(MeetingReportActivity.class);
			break;
		case R.id.literature:
			startActivity(ReadLiteratureActivity.class);
			break;
		case R.id.more_info:
			MobclickAgent.onEvent(mApplication, "更多信息");
			startActivity(MoreInfoActivity.class);
			break;
		case R.id.answer_meeting:
			MobclickAgent.onEvent(mApplication, "会议问答");
			startActivity(QuestionAndAnswerMeeting.class);
			break;
		case R.id.schoolevent:
			MobclickAgent.onEvent(mApplication, "学院活动");
			startActivity(SchoolListActivity.class);
			break;
		default:
			break;
		}
		if (v == logout) {
			// Turns off auto-login so the next start shows the login screen, then closes home.
			SharedPrefUtilis.saveAutoLogin(false);
			startActivity(LoginActivity.class);
			finish();
		} else if (v == myMeeting) {
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type", MY_MEETING);
			startActivity(MyRegistrationNoticeActivity.class, bundle1);
		} else if (v == myDocment) {
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type", MY_DOCMENT);
			startActivity(ReadLiteratureActivity.class, bundle1);
		} else if (v == myReport) {
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type", MY_REPORT);
			startActivity(MeetingReportActivity.class, bundle1);
		}
	}

	/***************************************** 微信分享回调方法 ************************************************************************/

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Maps the WeChat result code to a message. Any code other than success, user cancel or
		// auth denied shows the unknown message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, 100).show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// For a visitor, back opens the login screen instead of exiting.
			if (MyApplication.getInstance().getCurrentUser().getId() == -1) {
				startActivity(new Intent(
						HomeActivity.this,
						LoginActivity.class));
				finish();
			} else {
				if (menu.isMenuShowing()) {
					// When the menu is open, back only closes it.
					menu.toggle();
				} else {
					long secondTime = System.currentTimeMillis();
					// Two presses within 2000 ms exit. For example, with firstTime 10000, a press
					// at 11500 (difference 1500) finishes. A press at 13000 (difference 3000)
					// shows the toast and resets firstTime.
					if (secondTime - firstTime > 2000) {
						Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
						firstTime = secondTime;
						return true;
					} else {
						finish();
					}
				}
			}
			break;
		}
		return false;
	}
}
