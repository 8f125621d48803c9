/*
 * Collects a meeting-registration form and posts it to ApiHelper.registerMeeting(). The meeting id
 * arrives as the "consid" intent extra in setContentView, init binds the views, and the radio
 * groups store their choices in sex_value, isStudent_value and isHz_value through
 * onCheckedChanged. Pressing the right action-bar icon first runs checkEmpty for missing required
 * fields, then isRight for format rules, and only then commit. commit builds the form map and
 * closes the screen with result code 100 when the server answers with state 1.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.entity.User;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	RadioGroup sex, isStudent, isHz;
	EditText email, true_name, cardCode, mobilePhone, fax, province, hospital,
			keshi, zhiwu, dwAddress, txAddress, zip, zsTime, zsAddress;
	private User user;
	/**
	 * 2 means no sex has been chosen yet. checkEmpty blocks submission until a radio button sets
	 * it to 1 (male) or 0 (female).
	 */
	int sex_value = 2;
	/**
	 * Defaults to 0, so isStudent is sent even when the group is never touched.
	 */
	int isStudent_value = 0;
	/**
	 * 2 means the isHz question was left unanswered, and commit then leaves the isHz parameter out
	 * entirely.
	 */
	int isHz_value = 2;
	String consid;
	@Override
	protected void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.sign_up_layout);
		// The meeting id read here is sent as consId by commit.
		consid = getIntent().getExtras().getString("consid");
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		// Restores the application's current user from readUser when it is missing. The local user
		// field supplies the userId that commit sends.
		if (MyApplication.getInstance().getCurrentUser() == null) {
			MyApplication.getInstance().setUser(readUser());
		}
		user = readUser();

		initActionbar();
		setLeftIcon(R.drawable.back_notice);
		setMenuTitle("会议报名");
		setMenuTitleVisibility(true);
		setRightIconVisibility(true, false, false);
		setRightIcon(R.drawable.ic_launcher, "提交");
	}

	@Override
	protected void initializeEvents() {

	}

	@Override
	protected void initializeData(Bundle savedInstanceState) {
		init();

	}

	private void init() {
		sex = getViewById(R.id.sex);
		sex.setOnCheckedChangeListener(this);

		isStudent = getViewById(R.id.isStudent);
		isStudent.setOnCheckedChangeListener(this);

		isHz = getViewById(R.id.isHz);
		isHz.setOnCheckedChangeListener(this);

		email = getViewById(R.id.email);
		true_name = getViewById(R.id.true_name);
		cardCode = getViewById(R.id.cardCode);
		mobilePhone = getViewById(R.id.mobilePhone);
		fax = getViewById(R.id.fax);
		province = getViewById(R.id.province);
		hospital = getViewById(R.id.hospital);
		keshi = getViewById(R.id.keshi);
		zhiwu = getViewById(R.id.zhiwu);
		dwAddress = getViewById(R.id.dwAddress);
		txAddress = getViewById(R.id.txAddress);
		zip = getViewById(R.id.zip);
		zsTime = getViewById(R.id.zsTime);
		zsAddress = getViewById(R.id.zsAddress);
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftIcon) {
			onBackPressed();
			return;
		}
		if (v == mRightIcon) {
			if (mApplication.isNetworkUable()) {
				// checkEmpty runs first so the format checks in isRight never see a blank required
				// field. Each method shows its own message and returns false at the first problem
				// it finds.
				if (checkEmpty() && isRight()) {
					// The dialog cannot be cancelled, and both response listeners in commit hide
					// it.
					baseShowProgressDialog("正在提交数据。。。", false);
					commit();
				}
			} else {
				showShortToast("无网络连接");
			}
			return;
		}
	}

	private void commit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "" + user.getId());
		params.put("consId", consid);
		params.put("email", email.getText().toString());
		params.put("trueName", true_name.getText().toString());
		params.put("sex", String.valueOf(sex_value));
		params.put("cardCode", cardCode.getText().toString());
		params.put("mobilePhone", mobilePhone.getText().toString());
		 // Optional fields (fax, dwAddress, zsTime, zsAddress) are sent only when filled in. This
		 // matches isRight, which checks their format only when they are non-empty.
		 if (!isEmpty(fax.getText())) {
			params.put("fax", fax.getText().toString());
			}
		params.put("province", province.getText().toString());
		params.put("hospital", hospital.getText().toString());
		params.put("keshi", keshi.getText().toString());
		params.put("zhiwu", zhiwu.getText().toString());
		params.put("txAddress", txAddress.getText().toString());
		if (!isEmpty(dwAddress.getText().toString())) {
			params.put("dwAddress", dwAddress.getText().toString());
		}
		params.put("zip", zip.getText().toString());
		params.put("isStudent", String.valueOf(isStudent_value));
		 if (!isEmpty(zsTime.getText())) {
			params.put("zsTime", zsTime.getText().toString());
				}
		 if (!isEmpty(zsAddress.getText())) {
			params.put("zsAddress", zsAddress.getText().toString());
		}
		 if (isHz_value != 2) {
			params.put("isHz", String.valueOf(isHz_value));
		}	
		 params.put("projectId","1");

		StringRequest request = new StringRequest(Method.POST,
				ApiHelper.registerMeeting(), params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The dialog is hidden before parsing, so it also closes when the body is
						// empty, lacks "state" or is not JSON. In those cases no message is shown.
						baseHideProgressDialog();
						if (!isEmpty(response)) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								if(obj.has("state")){
									if(obj.getInt("state")==1){
										// Result code 100 is set before onBackPressed so the
										// calling screen receives it when this one finishes.
										setResult(100);
										showShortToast("注册成功");
										onBackPressed();
									}else {
										showShortToast("注册失败,错误代码："
												);
									}
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						baseHideProgressDialog();
						showShortToast("请求错误");
					}
				});
		request.setTag(SignUpActivity.class.getName());
		mApplication.getVolleyQueue().add(request); 

	}

	/**
	 * Set by checkEmail and read by isRight right after that call. 0 means a passing address or a
	 * QQ address of accepted length, 1 a bad format, and 2 a QQ address whose part before @ has
	 * the wrong length.
	 */
	private int type = 0;

	// 1:不合法的邮箱；2:不合法的qq邮箱
	private boolean isRight() {
		// When checkEmail returns false with type 0 (a QQ address whose part before @ has 5 to 11
		// characters), neither branch fires and validation goes on to the name.
		if (!checkEmail(email.getText().toString())) {
			if (type == 2) {
				showDefaultDialog("请输入正确的QQ邮箱");
				return false;
			} else if (type == 1) {
				showDefaultDialog("请输入正确的邮箱");
				return false;
			}

		}
		// From here the checks form one else-if chain: the first failing field shows its dialog
		// and falls through to return false, and only a form passing every check reaches return
		// true. Optional fields fail only when filled in and malformed.
		if (!checkenglish(true_name.getText().toString())) {
			showDefaultDialog("请输入真实姓名");
		} else if (!checkCardCode(cardCode.getText().toString())) {
			showDefaultDialog("请输入正确的证件号");
		} else if (!checkPhoneNum(mobilePhone.getText().toString())) {
			showDefaultDialog("请输入正确的手机号");
		} else if (!TextUtils.isEmpty(fax.getText().toString())
				&& !checkfax(fax.getText().toString())) {
			showDefaultDialog("请输入正确的传真号");
		} else if (!checkChinese(province.getText().toString())) {
			showDefaultDialog("请输入正确的省市");
		} else if (!checkenglish(hospital.getText().toString())) {
			showDefaultDialog("请输入医院名称");
		} else if (!checkenglish(keshi.getText().toString())) {
			showDefaultDialog("请输入科室名称");

		} else if (!checkenglish(zhiwu.getText().toString())) {
			showDefaultDialog("请输入职务名称");
		} else if (!TextUtils.isEmpty(dwAddress.getText().toString())
				&& !checkenglish(dwAddress.getText().toString())) {
			showDefaultDialog("请输入正确的单位地址");

		} else if (!checkenglish(txAddress.getText().toString())) {
			showDefaultDialog("请输入正确的通讯地址");

		} else if (!checkzip(zip.getText().toString())) {
			showDefaultDialog("请输入正确的邮编");

		} else if (!TextUtils.isEmpty(zsTime.getText().toString())
				&& !checktime(zsTime.getText().toString())) {
			showDefaultDialog("请输入正确的住宿时间");

		} else if (!TextUtils.isEmpty(zsAddress.getText().toString())
				&& !checkenglish(zsAddress.getText().toString())) {
			showDefaultDialog("请输入正确的住宿地址");

		} else {
			return true;
		}
		return false;
	}

	private boolean checkEmpty() {
		if (isEmpty(email.getText())) {
			showShortToast("您还没有输入邮箱.");
		} else if (isEmpty(true_name.getText())) {
			showShortToast("您还没有输入真实姓名");
		} else if (isEmpty(cardCode.getText())) {
			showShortToast("您还没有输入证件号");
		} else if (isEmpty(mobilePhone.getText())) {
			showShortToast("您还没有输入电话号码");
		} else if (isEmpty(province.getText())) {
			showShortToast("您还没有输入省市");
		} else if (isEmpty(hospital.getText())) {
			showShortToast("您还没有输入医院名称");
		} else if (isEmpty(keshi.getText())) {
			showShortToast("您还没有输入科室");
		} else if (isEmpty(zhiwu.getText())) {
			showShortToast("您还没有输入职务");
		} else if (isEmpty(txAddress.getText())) {
			showShortToast("您还没有输入通讯地址");
		} else if (isEmpty(zip.getText())) {
			showShortToast("您还没有输入邮编");
		} else if (sex_value == 2) {
			showShortToast("您还没有选择性别");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {

		// Ids from other buttons leave the values unchanged, and each group writes only its own
		// field.
		if (group == sex) {
			switch (id) {
			case R.id.male:
				sex_value = 1;
				break;
			case R.id.female:
				sex_value = 0;
				break;
			}
		} else if (group == isStudent) {
			switch (id) {
			case R.id.yes:
				isStudent_value = 1;
				break;
			case R.id.no:
				isStudent_value = 0;
				break;
			}
		}

		else if (group == isHz) {
			switch (id) {
			case R.id.isHz_yes:
				isHz_value = 1;
				break;
			case R.id.isHz_no:
				isHz_value = 0;
				break;
			}
		}
	}

	// 1:不合法的邮箱；2:不合法的qq邮箱；合法的qq邮箱返回false且type为0
	public boolean checkEmail(String email) {
		boolean flag = false;
		type = 0;
		// The split happens before matching, but str[1] is read only after the pattern matches.
		// The pattern allows exactly one @, so str has two parts at that point.
		String[] str = email.split("@");
		// The part before @ may use letters, digits, underscore, dot and hyphen. It is followed by
		// @, a domain, a dot and a 2–6 character tail of letters or dots.
		String check = "^([A-Za-z0-9_\\.-]+)@([\\da-zA-Z\\.-]+)\\.([a-zA-Z\\.]{2,6})$";
		Pattern p = Pattern.compile(check);

		Matcher m = p.matcher(email);
		if (!m.matches()) {
			type = 1;
		} else {

			// Only the three listed spellings of the QQ domain count as QQ, and for them the part
			// before @ must be 5–11 characters long. For example, 4 characters sets type 2, while
			// 5 leaves type 0 with flag still false.
			if (str[1].equals("qq.com") || str[1].equals("QQ.com")
					|| str[1].equals("Qq.com")) {
				if (str[0].length() < 5 || str[0].length() > 11) {
					type = 2;
				}
			} else {
				flag = true;
			}
		}
		return flag;

	}

	// 中文或6到12位字母
	public boolean checkenglish(String str) {
		// Passes when the text contains at least one character in U+4E00–U+9FA5 anywhere, or
		// consists only of 6 to 12 ASCII letters. For example, "abcde" fails and "abcdef" passes.
		boolean hasChinese = checkChinese(str);
		Pattern pattern = Pattern.compile("^[A-Za-z]{6,12}$");
		boolean isLetters = pattern.matcher(str).find();
		return isLetters || hasChinese;
	}

	// 中文
	public boolean checkChinese(String str) {
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
		// Uses find() rather than matches(), so a single such character anywhere in otherwise
		// Latin text is enough.
		return pattern.matcher(str).find();
	}

	// 手机号
	public boolean checkPhoneNum(String str) {
		// Exactly 11 digits: a 1, a second digit from 3 to 9, then nine more digits.
		Pattern pattern = Pattern.compile("^1[3-9][0-9]\\d{8}$");
		return pattern.matcher(str).find();
	}

	// 证件号
	public boolean checkCardCode(String str) {
		// Exactly 15 or 18 digits. Any letter makes the check fail.
		Pattern pattern = Pattern.compile("^(\\d{15}|\\d{18})$");
		return pattern.matcher(str).find();
	}

	// 传真号
	public boolean checkfax(String str) {
		// Exactly six digits, nothing else.
		Pattern pattern = Pattern.compile("^\\d{6}$");
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}

	// 时间格式
	public boolean checktime(String str) {
		// The pattern is unanchored, uses find() and has unescaped dots. Any text containing four
		// digits, any one character, two digits, any one character and two digits passes, with
		// separators such as ".", "-" or "/".
		Pattern pattern = Pattern.compile("[0-9]{4}.[0-9]{2}.[0-9]{2}");
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}

	// 邮政编码
	public boolean checkzip(String post) {
		// String.matches needs the whole text to match, so this accepts six digits with a nonzero
		// first digit. For example, 100000 passes, while 012345 and 1000000 fail.
		return post.matches("[1-9]\\d{5}(?!\\d)");
	}

}
