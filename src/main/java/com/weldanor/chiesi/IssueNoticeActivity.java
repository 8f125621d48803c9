/*
 * Collects the eleven fields of a meeting notice and posts them as a form to the create endpoint.
 * A tap on the right action-bar button runs checkNull, then checkChinese on the name, then
 * checkPhoneNum on the contact phone. Only when all three pass does CommitMeetingInfo build the
 * parameter map and queue a Volley POST. The response's state field decides the outcome: 1 sets
 * result code 100 and finishes, 0 shows a failure dialog. The current user is restored from
 * storage in both initializeViews and onResume because the submit reads its id.
 */
package com.weldanor.chiesi;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldanor.chiesi.base.BaseActivity;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class IssueNoticeActivity extends BaseActivity {
    private EditText name;
    private EditText consTime;
    private EditText address;
    private EditText host;
    private EditText organizer;
    private EditText organizerHospital;
    private EditText moderator;
    private EditText peoples;
    private EditText contacts;
    private EditText contactsPhone;
    private EditText link;

    /**
     * Written only by checkNull, which resets it to false and then sets it from the current field
     * contents.
     */
    private boolean allFilled = false;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.issue_notice_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the user only when the application holds none, so that CommitMeetingInfo, which
        // calls getCurrentUser().getId(), has a user to read.
        if (MyApplication.getInstance().getCurrentUser() == null){
            MyApplication.getInstance().setUser(readUser());
        }
    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {
        if (MyApplication.getInstance().getCurrentUser() == null){
            MyApplication.getInstance().setUser(readUser());
        }

        initActionbar();
        setLeftIcon(R.drawable.back_notice);
        setMenuTitle(R.string.issue_notice);
        setMenuTitleVisibility(true);

        setRightIconVisibility(true, false, false);
        setRightIcon(R.drawable.white_bg,"发布");
        // Sizes the right button to the measured width of its label text.
        mRightIcon.setWidth(TextWidth("发布"));

        name = getViewById(R.id.name);
        consTime = getViewById(R.id.consTime);
        address = getViewById(R.id.address);
        host = getViewById(R.id.host);
        organizer = getViewById(R.id.organizer);
        organizerHospital = getViewById(R.id.organizerHospital);
        moderator = getViewById(R.id.moderator);
        peoples = getViewById(R.id.peoples);
        contacts = getViewById(R.id.contacts);
        contactsPhone = getViewById(R.id.contactsPhone);
        link = getViewById(R.id.link);

        // 加入Activity列表中
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeEvents() {
    }

    @Override
    protected void initializeData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftIcon) {
            onBackPressed();
        }
        // The checks run in a fixed order and stop at the first failure, so only one message
        // appears: empty fields first, then the name, then the phone.
        if (v == mRightIcon) {
            if (checkNull()) {
                if (!checkChinese(name.getText().toString())) {
                    showShortToast("会议名称请输入中文");
                } else if (!checkPhoneNum(contactsPhone.getText().toString())) {
                    showShortToast("请输入正确的电话号码");
                } else {
                    CommitMeetingInfo();
                }
            } else {
                showDefaultDialog("您还有未填完的项目，请先填完再发布");
            }
        }
    }

    private void CommitMeetingInfo() {
        Map<String, String> parms = new HashMap<String, String>();
        // Prefixing an empty string turns the numeric id into text for the form map.
        parms.put("userId", "" + MyApplication.getInstance().getCurrentUser().getId());
        parms.put("name", name.getText().toString());
        parms.put("consTime", consTime.getText().toString());
        parms.put("address", address.getText().toString());
        parms.put("host", host.getText().toString());
        parms.put("organizer", organizer.getText().toString());
        parms.put("organizerHospital", organizerHospital.getText().toString());
        parms.put("moderator", moderator.getText().toString());
        parms.put("peoples", peoples.getText().toString());
        parms.put("contacts", contacts.getText().toString());
        parms.put("contactsPhone", contactsPhone.getText().toString());
        parms.put("link", link.getText().toString());

        StringRequest request = new StringRequest(Request.Method.POST, ApiHelper.createCons(), parms, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("zz", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A response without a state key, or with a state other than 0 or 1, ends with
                    // no message, and text that is not JSON only prints a stack trace.
                    if (obj.has("state")) {
                        switch (obj.getInt("state")) {
                            case 1:
                                showDefaultDialog("提交成功");
                                // Result code 100 tells the launching activity that a notice was
                                // created, and it is set before finish so it reaches that caller.
                                setResult(100);
                                finish();
                                break;
                            case 0:
                                showDefaultDialog("提交失败");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("提交出错");
            }
        });
        // Tagging by class name lets the shared queue cancel these requests as a group.
        request.setTag(IssueNoticeActivity.class.getName());
        mApplication.getVolleyQueue().add(request);
    }

    private boolean checkNull() {
        allFilled = false;
        // A single empty field fails the whole check. Whitespace-only text counts as filled, since
        // TextUtils.isEmpty tests only for null or length zero.
        if (isNull(name.getText().toString()) || isNull(consTime.getText().toString())
                || isNull(address.getText().toString()) || isNull(host.getText().toString())
                || isNull(organizer.getText().toString()) || isNull(organizerHospital.getText().toString())
                || isNull(moderator.getText().toString()) || isNull(peoples.getText().toString())
                || isNull(contacts.getText().toString()) || isNull(contactsPhone.getText().toString())
                || isNull(link.getText().toString())) {
            allFilled = false;
        } else {
            allFilled = true;
        }
        return allFilled;
    }

    private boolean isNull(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 验证是否是中文
     */
    public boolean checkChinese(String msg) {
        // The range covers the CJK unified ideographs, and find() succeeds on the first match
        // anywhere, so one such character is enough: "Annual 会议" passes and "Meeting 2" fails.
        String regExp = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(msg);
        return m.find();
    }
    /**
     * 验证电话号码
     **/
    public boolean checkPhoneNum(String msg){
        // Requires exactly eleven digits, starting with 1 and with a second digit from 3 to 9. For
        // example, "13812345678" passes, "12812345678" fails at the second digit, and a ten-digit
        // number fails at the end anchor.
        String str = "^1[3-9][0-9]\\d{8}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(msg);
        return  m.find();
    }
}
