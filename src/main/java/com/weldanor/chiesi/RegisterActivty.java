/*
 * Registration form that checks its fields with regex helpers and POSTs them to the register URL.
 * On state 1 it logs in at once with the same name and password. On login success it stores the
 * user in the application and as a Base64 string of the serialized User in shared preferences,
 * then opens HomeActivity. Back, a failed login or a login network error goes to LoginActivity.
 * Both requests use this class's name as their tag, and onDestroy cancels by that tag. type is
 * shared state: checkEmail sets it and isRight reads it to pick the email message.
 */
package com.weldanor.chiesi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.JsonUtils;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.utils.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivty extends BaseActivity {
	private EditText name;
	private EditText phone;
	private EditText realname;
	private Button regBtn;
	private EditText email;
	private EditText hospital;
	private EditText office;
	private EditText office_boss;
	private EditText password;
	private int errorcode = 0;
	/**
	 * Set by checkEmail: 1 when the address fails the pattern, 2 when a QQ address has a local
	 * part outside 5 to 11 characters, 0 otherwise.
	 */
	private int type = 0;
	/**
	 * Last name text that fit on one line; restored when input wraps.
	 */
	private String nameString="";
	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.register);
		nameString="";
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		name = getViewById(R.id.register_name);
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A second line means the text wrapped at the field's width, so the limit depends
				// on layout. setText re-enters this watcher with the one-line nameString, which is
				// then stored again.
				if(name.getLineCount()>=2){
					name.setText(nameString);
					showShortToast("文字过长请重新输入");
					return;
				}else{
					nameString=s.toString();
				}
			}
		});
		password = getViewById(R.id.register_psssword);
		realname = getViewById(R.id.register_realname);
		phone = getViewById(R.id.register_phone);
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		email = getViewById(R.id.register_email);
		email.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// Byte length exceeds char length when any character encodes to more than one
				// byte, i.e. is non-ASCII. s.delete re-triggers the watcher, so pasted text loses
				// one such character per pass until none remain.
				if (s.toString().getBytes().length != s.length()) {
					showShortToast("请不要输入中文");
					// Deletes the first non-ASCII character, wherever it was typed.
					int i = 0;
					while (temp.charAt(i) < 128) i++;
					s.delete(i, i + 1);
				}
			}
		});
		hospital = getViewById(R.id.register_hospital);
		office = getViewById(R.id.register_office);
		office_boss = getViewById(R.id.register_office_boss);
		regBtn = getViewById(R.id.register_btn);
	}

	@Override
	protected void initializeEvents() {
		regBtn.setOnClickListener(this);
	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == regBtn) {
			// checkNull only shows toasts; isRight alone decides whether register() runs.
			if (mApplication.isNetworkUable()) {
				checkNull();
				if (isRight()) {
					register();
				}
			} else {
				showShortToast("无网络连接");
			}
		}
	}

	/**
	 * Toasts the first empty required field in form order; office_boss is optional and not
	 * checked.
	 */
	public void checkNull() {
		if (isEmpty(name.getText())) {
			showShortToast("您还没有输入用户名.");
		} else if (isEmpty(password.getText())) {
			showShortToast("您还没有输入密码.");
		} else if (isEmpty(realname.getText())) {
			showShortToast("您还没有输入真实姓名.");
		} else if (isEmpty(phone.getText())) {
			showShortToast("您还没有输入手机号.");
		} else if (isEmpty(email.getText())) {
			showShortToast("您还没有输入邮箱.");
		} else if (isEmpty(hospital.getText())) {
			showShortToast("您还没有输入医院.");
		} else if (isEmpty(office.getText())) {
			showShortToast("您还没有输入科室.");
		}
	}

	public String checkInput() {
		return null;
	}

	private void register() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name.getText().toString());
		params.put("password", password.getText().toString());
		params.put("mobile", phone.getText().toString());
		params.put("trueName", realname.getText().toString());
		params.put("email", email.getText().toString());
		params.put("hospital", hospital.getText().toString());
		params.put("department", office.getText().toString());
		// departmentManager is sent only when filled in, so the server sees it as absent
		// otherwise.
		if (!isEmpty(office_boss.getText())) {
			params.put("departmentManager", office_boss.getText().toString());
		}
		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getRegUrl(), params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							if (response != null) {
								JSONObject obj = new JSONObject(response);
								// A response without "state" produces no message at all; state 1
								// proceeds to login, and any other state shows the server's "msg".
								if (obj.has("state")) {
									int state = obj.getInt("state");
									if (state == 1) {
										showShortToast("注册成功");
										login();
									} else {
										showShortToast("注册失败,错误代码："
												+ obj.getString("msg"));
									}
								}
							}
						} catch (JSONException e) {
							showShortToast("注册失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast(getString(R.string.no_internet));
					}
				});
		request.setTag(RegisterActivty.class.getName());
		mApplication.getVolleyQueue().add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.getVolleyQueue().cancelAll(RegisterActivty.class.getName());
	}

	/**
	 * Runs the checks in form order; the first failure shows its dialog and leaves result false.
	 */
	public boolean isRight() {
		boolean result = false;
		if (!checkUserName(name.getText().toString())) {
			showDefaultDialog("用户名请输入6-12数字、字母或中文");
		} else if (!checkInput(password.getText().toString())) {
			showDefaultDialog("密码请输入6-12数字或字母");
		} else if (!checkenglish(realname.getText().toString())) {
			showDefaultDialog("请输入真实姓名");
		} else if (!checkPhoneNum(phone.getText().toString())) {
			showDefaultDialog("请输入正确的手机号");
		} else {
			// checkEmail also returns false for a valid QQ address, with type left at 0
			if (!checkEmail(email.getText().toString())) {
				if (type == 2) {
					showDefaultDialog("请输入正确的QQ邮箱");
					return result;
				} else if (type == 1) {
					showDefaultDialog("请输入正确的邮箱");
					return result;
				}
			}
			if (!checkenglish(hospital.getText().toString())) {
				showDefaultDialog("请输入医院名称");
			} else if (!checkenglish(office.getText().toString())) {
				showDefaultDialog("请输入科室名称");
			} else if (!TextUtils.isEmpty(office_boss.getText().toString())
					&& !checkenglish(office_boss.getText().toString())) {
				showDefaultDialog("请输入真实科室主任姓名");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Logs in with the just-registered credentials, client type "2" and the stored push token.
	 */
	private void login() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name.getText().toString());
		params.put("password", password.getText().toString());
		params.put("clientType", "2");
		params.put("token", SharedPrefUtilis.getToken());
		StringRequest request = new StringRequest(Request.Method.POST,
				ApiHelper.getLoginUrl(), params,
				new Response.Listener<String>() {

					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(String response) {
						if (response != null) {
							User user = JsonUtils.parseJson(User.class,
									response);
							// On state 1 the user is kept in memory, serialized to preferences and
							// the login info saved before HomeActivity opens; any other state
							// shows the server message and returns to LoginActivity.
							if (user.getState() == 1) {
								mApplication.setUser(user);
								saveUser(user);
								SharedPrefUtilis.saveLoginInfo(name.getText()
										.toString(), password.getText()
										.toString());
								startActivity(HomeActivity.class);
								showShortToast("登陆成功");
								finish();
							} else {
								showDefaultDialog(user.getMsg());
								startActivity(LoginActivity.class);
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("登陆失败");
						startActivity(LoginActivity.class);
						finish();
					}
				});
		request.setTag(RegisterActivty.class.getName());
		mApplication.getVolleyQueue().add(request);
	}

	public boolean checkPhoneNum(String phoneNum) {
		// Eleven digits starting with 1 and then 3 to 9: 13812345678 passes, 12812345678 fails.
		// The anchors make find act as a full match.
		Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
		Matcher m = p.matcher(phoneNum);
		return m.find();
	}

	public boolean checkEmail(String email) {
		boolean flag = false;
		type = 0;
		String email_yes = "^([A-Za-z0-9_\\.-]+)@([\\da-zA-Z\\.-]+)\\.([a-zA-Z\\.]{2,6})$";
		// Once the pattern matches, neither part can contain @, so the split has exactly two
		// elements and str[1] is safe.
		String[] str = email.split("@");
		Pattern p = Pattern.compile(email_yes);
		Matcher m = p.matcher(email);
		if (!m.matches()) {
			flag = false;
			type = 1;
		} else if (!str[1].equals("qq.com") && !str[1].equals("QQ.com")
				&& !str[1].equals("Qq.com")) {
			flag = true;
		} else if (str[0].length() < 5 || str[0].length() > 11) {
			type = 2;
			flag = false;
		}

		return flag;
	}

	public boolean checkChinese(String str) {
		// True if any character anywhere in the string falls in the CJK range U+4E00 to U+9FA5.
		Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher mat = pat.matcher(str);
		return mat.find();
	}

	/**
	 * Accepts 6 to 12 ASCII letters or digits, or any string containing at least one Chinese
	 * character, whatever its length or other characters: "ab12" fails, "a张" passes.
	 */
	public boolean checkUserName(String str) {
		boolean hasChinese = checkChinese(str);
		Pattern pat = Pattern.compile("^[A-Za-z0-9]{6,12}$");
		Matcher mat = pat.matcher(str);
		boolean isLettersOrDigits = mat.find();
		return isLettersOrDigits || hasChinese;
	}

	/**
	 * Same rule with letters only: "Zhang" fails at 5 letters, "Zhangs" passes, and any Chinese
	 * character passes.
	 */
	public boolean checkenglish(String str) {
		boolean hasChinese = checkChinese(str);
		Pattern pat = Pattern.compile("^[A-Za-z]{6,12}$");
		Matcher mat = pat.matcher(str);
		boolean isLetters = mat.find();
		return isLetters || hasChinese;
	}

	/**
	 * Password rule: 6 to 12 ASCII letters or digits, nothing else.
	 */
	public boolean checkInput(String passwd) {
		Pattern pat = Pattern.compile("^[A-Za-z0-9]{6,12}$");
		Matcher mat = pat.matcher(passwd);
		return mat.find();
	}

	@Override
	public void onBackPressed() {
		// Back always leads to LoginActivity rather than the previous screen.
		startActivity(LoginActivity.class);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Java-serializes the user, so User must be Serializable; NotSerializableException is an
	 * IOException and lands in the catch. The Base64 text is stored under "user" in the "base64"
	 * preferences file, and commit writes synchronously.
	 */
	public void saveUser(User user) {
		SharedPreferences sharedPreferences = getSharedPreferences("base64",
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(user);
			String userBase64 = new String(
					Base64.encodeBase64(baos
							.toByteArray()));
			// 保存该字符串
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("user", userBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("ok", "存储成功");
	}
}
