/*
 * Entry screen that either logs in automatically or offers member login, registration and visitor
 * access. When the stored auto-login flag is set, a compact layout is used and no form views are
 * bound. In that case initializeData posts message 0 to the handler, which opens HomeActivity.
 * Otherwise login posts the name, password, client type and stored token to the login URL. On
 * state 1 it stores the user with saveUser, sets the auto-login flag and saves the credentials.
 * initializeData also starts the push service, whose bind result, delivered through onNewIntent,
 * is written to preferences.
 */
package com.weldanor.chiesi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.utils.StringRequest;
import com.weldanor.chiesi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button login, register,visitor;
	private EditText userName, password;
	private static final int LOGIN = 100;
	private static final int ERROR = 101;
	boolean flag = true;
	int time = 0;

	private ImageView line_1,line_2;

	private ScrollView scrollView;

	/**
	 * Created on the main thread, so messages run there; only what 0 is handled, and
	 * initializeData sends it when auto-login is on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startActivity(HomeActivity.class);
				break;
			}
		}
	};

	@Override
	protected void setContentView(Bundle savedInstanceState) {
		if (SharedPrefUtilis.getAutoLogin()) {
			setContentView(R.layout.auto_lagoin_layout);
		} else {
			// A display of exactly 480 by 800 pixels gets its own login layout, and every other
			// size uses the default one.
			if (getWindowManager().getDefaultDisplay().getWidth() == 480 && getWindowManager().getDefaultDisplay().getHeight() == 800) {
				setContentView(R.layout.login_l);
			} else {
				setContentView(R.layout.login);
			}
		}
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		// In auto-login mode none of these views is bound and every field stays null, which is why
		// initializeEvents checks the same flag before adding listeners.
		if (!SharedPrefUtilis.getAutoLogin()) {
			line_1 = getViewById(R.id.line_1);
			line_2 = getViewById(R.id.line_2);
			line_1.setBackgroundResource(R.drawable.login_edit_press);
			line_2.setBackgroundResource(R.drawable.login_edit);
			login = getViewById(R.id.member_login);
			register = getViewById(R.id.member_register);
			userName = getViewById(R.id.username);
			// Swaps the two underline images so the line under the focused field is highlighted.
			// Losing focus on the user name is taken to mean the password has it.
			userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
						line_1.setBackgroundResource(R.drawable.login_edit_press);
						line_2.setBackgroundResource(R.drawable.login_edit);
					}else{
						line_2.setBackgroundResource(R.drawable.login_edit_press);
						line_1.setBackgroundResource(R.drawable.login_edit);
					}
                }
            });
			password = getViewById(R.id.user_password);
			visitor = getViewById(R.id.visitor_login);
			Log.i("zz","记录下的用户名 "+SharedPrefUtilis.getLoginId());
			// The string "default" marks an unsaved value, so the form is prefilled only when both
			// name and password were saved.
			if (!SharedPrefUtilis.getLoginId().equals("default") && !SharedPrefUtilis.getLoginPassword().equals("default")){
				userName.setText(SharedPrefUtilis.getLoginId());
				password.setText(SharedPrefUtilis.getLoginPassword());
			}

			scrollView = getViewById(R.id.scrollview);

		}
	}

	@Override
	protected void initializeEvents() {
		if (!SharedPrefUtilis.getAutoLogin()) {
			login.setOnClickListener(this);
			register.setOnClickListener(this);
			visitor.setOnClickListener(this);
			MobclickAgent.updateOnlineConfig(this);
		}
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		initBaiduPush();
		System.out.println("info:" + Utils.getDeviceInfo(this));
		if (SharedPrefUtilis.getAutoLogin()) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Starts the push service with the key Utils.getMetaValue reads under "api_key", then
	 * registers the custom notification style.
	 */
	private void initBaiduPush() {
		PushManager.startWork(getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY,Utils.getMetaValue(this, "api_key"));
		customNotificationLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void customNotificationLayout() {
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				this, R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_text);
		// 指定定制的 Notification Layout
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);

		// The bitwise OR combines sound and vibration, so both play for each notification built
		// with this builder.
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		// 指定下拉状态栏时显示的通知图标
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.notification_bg);
		PushManager.setNotificationBuilder(this, 1, cBuilder);

	}

	/**
	 * Branches on the intent action. The bind response saves push ids, the login action restarts
	 * the push service with an access token, the message action only shows the payload in a
	 * dialog, and any other intent is just logged.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();

		if ("bccsclient.action.RESPONSE".equals(action)) {

			String method = intent.getStringExtra("method");
			if ("method_bind".equals(method)) {
				int errorCode = intent.getIntExtra("errcode", 0);
				if (errorCode == 0) {
					String content = intent.getStringExtra("content");
					// Empty defaults mean the save below runs even if parsing fails part-way: when
					// channel_id is missing, appid is kept while channelid and userid are saved
					// blank.
					String appid = "";
					String channelid = "";
					String userid = "";
					try {
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent.getJSONObject("response_params");
						appid = params.getString("appid");
						channelid = params.getString("channel_id");
						userid = params.getString("user_id");
						Log.i("ii", "appid:" + appid + "--channelid:" + channelid + "--userid:" + userid);
					} catch (JSONException e) {
						Log.e("CareCollege", "Parse bind json infos error: " + e);
					}
					// 保存绑定信息
					SharedPrefUtilis.savePushInfo(appid, channelid, userid);
				} else {
					// On a nonzero bind code nothing is saved or shown, and only code 30607 writes
					// a log line.
					String msg = "Bind Fail, Error Code: " + errorCode;

					if (errorCode == 30607) {
						Log.d("Bind Fail", "update channel token-----!");
					}
				}

			}
		} else if ("com.baidu.pushdemo.action.LOGIN".equals(action)) {
			String accessToken = intent
					.getStringExtra("access_token");
			PushManager.startWork(getApplicationContext(),
					PushConstants.LOGIN_TYPE_ACCESS_TOKEN, accessToken);

		} else if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
			String message = intent.getStringExtra("message");
			String summary = "Receive message from server:\n\t";
			Log.e("CareCollege", summary + message);

			// Message string response.
			String m = message;

			// Parse message json string to readable string.
			try {
				JSONObject json = new JSONObject(message);
				// Pretty-prints with a four-space indent; if the text is not JSON, m keeps the raw
				// message.
				m = json.toString(4);
			} catch (JSONException e) {
				Log.d("CareCollege", "Parse message json exception.");
			}
			summary += m;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(summary);
			builder.setCancelable(true);
			Dialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		} else {
			Log.i("CareCollege", "Activity normally start!");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == login) {
			// Only member login needs a network connection; registration and visitor access go
			// ahead offline.
			if (mApplication.isNetworkUable()) {
				login();
			} else {
				showShortToast("无网络连接");
			}
		} else if (v == register) {
			startActivity(RegisterActivty.class);
		} else if (v == visitor){
			// A visitor is a user with id -1, stored through the same saveUser path as a member
			// but without setting the auto-login flag or credentials.
			User user = new User();
			user.setId(-1);
			mApplication.setUser(user);
			saveUser(user);
			startActivity(HomeActivity.class);
			showShortToast("游客登录成功");
		}
	}

	private void login() {

		System.out.println("login" + SharedPrefUtilis.getToken());

		// Disabled before any check so a second tap cannot queue another request. Every failure
		// branch below re-enables it, while success leaves it off because the screen moves on to
		// HomeActivity.
		login.setEnabled(false);

		if (!TextUtils.isEmpty(userName.getText())
				&& !TextUtils.isEmpty(password.getText())) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("name", userName.getText().toString());
			params.put("password", password.getText().toString());
			params.put("clientType", "2");
			params.put("token", SharedPrefUtilis.getToken());

			StringRequest request = new StringRequest(Request.Method.POST, ApiHelper.getLoginUrl(), params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					System.out.println("msg:" + response);
					if (!TextUtils.isEmpty(response)) {
						
						User user = JsonUtils.parseJson(
								User.class, response);
						// JsonUtils.parseJson maps the body into a User; state 1 means success,
						// and otherwise the server's msg text is shown in a dialog.
						if (user.getState() == 1) {
							mApplication.setUser(user);
							saveUser(user);
							startActivity(HomeActivity.class);
							showShortToast("登录成功");

							// Saved only after success, so the next launch takes the auto-login
							// layout. The stored name and password also prefill the form whenever
							// the flag is later off.
							SharedPrefUtilis.saveAutoLogin(true);
							SharedPrefUtilis.saveLoginInfo(userName.getText().toString(),
							password.getText().toString());
						} else {
							login.setEnabled(true);
							showDefaultDialog(user.getMsg());
						}
					} else {
						login.setEnabled(true);
						showShortToast("服务器暂时无法返回数据");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					login.setEnabled(true);
					showShortToast("登陆失败");
				}
			});

			request.setTag(LoginActivity.class.getName());
			mApplication.getVolleyQueue().add(request);

		} else {
			login.setEnabled(true);
			showDefaultDialog("用户名或密码不能为空");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any login request still queued under this class's tag, so its listeners do not
		// run against a destroyed activity.
		mApplication.getVolleyQueue().cancelAll(LoginActivity.class.getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing whenever the screen is hidden removes it from the back stack, so backing out
		// of registration or home does not return to this instance.
		finish();
	}

	public void saveUser(User user){
		// Serializes the User with Java serialization, Base64-encodes the bytes and commits the
		// text under "user" in the private "base64" preferences. User must be Serializable, or
		// writeObject throws an IOException that only prints a stack trace.
		SharedPreferences preferences = getSharedPreferences("base64", MODE_PRIVATE);
		// 创建 ByteArrayOutputStream：
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(user);
			// 创建经过 Base64 编码的字符串：
			String userBase64 = new String(
					Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("user", userBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ok","存储成功");
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// scrollView is bound only in the form layout, so in auto-login mode this call hits a
			// null reference and the catch absorbs the exception.
			scrollView.scrollTo(0, 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
