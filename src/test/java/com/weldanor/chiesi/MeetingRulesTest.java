/*
 * Drives the register, sign-up and publish forms under Robolectric, checking the exact toast or
 * alert text each submit produces. Each form's test ends with a valid submit that the test server
 * refuses, then checks that the screen stays open and the server's list keeps its size. presence
 * and formats share one kind of data: an array of alternating field ids and good values, in the
 * order the form checks them. presence fills that array pair by pair so each submit stops on the
 * next empty field; formats breaks one field at a time in the full form and then restores it. The
 * other tests append a 2020 meeting through addMeeting to check month filtering, and check the
 * detail screen.
 */
package com.weldanor.chiesi;

import static com.weldanor.chiesi.MeetingJobsTest.cons;
import static com.weldanor.chiesi.MeetingJobsTest.fill;
import static com.weldanor.chiesi.MeetingJobsTest.tick;
import static com.weldanor.chiesi.MeetingJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weldanor.chiesi.entity.Cons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The form rules of register, sign-up and publish, and the month filters of the meeting lists. */
public class MeetingRulesTest extends AppHarness {

    /**
     * Message of the most recently shown alert dialog; the format rules and the publish
     * empty-field rule report through dialogs, the presence rules through toasts.
     */
    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Submits an empty form filling one field more each time: each submit names the next field. */
    private static void presence(Activity screen, int submit, Object[] valid, String... messages) {
        // Submit i must show messages[i], and only then is pair i (valid[2i], valid[2i+1]) filled;
        // with the register data's seven messages and seven pairs, the last submit shows the
        // office message and the fill after it completes the form.
        for (int i = 0; i < messages.length; i++) {
            click(screen, submit);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            // Messages may outnumber pairs: once the pairs run out, later submits are checked
            // without filling anything.
            if (2 * i < valid.length) {
                fill(screen, valid[2 * i], valid[2 * i + 1]);
            }
        }
    }

    /** With a valid form, each bad value (id, text, message) in turn shows its message. */
    private static void formats(Activity screen, int submit, Object[] valid, Object[][] cases) {
        // A list view of the array, so the bad field's id can be located with indexOf.
        List<Object> validList = Arrays.asList(valid);
        for (Object[] bad : cases) {
            fill(screen, bad[0], bad[1]);
            click(screen, submit);
            // The bad value doubles as the assertion message, naming the case that failed.
            assertEquals(bad[1] + "", bad[2], dialog());
            // Restores the field: an id found at an even index gets its valid value back, while an
            // id absent from the array gives -1, and -1 % 2 is -1 in Java, so the field is
            // cleared; register_office_boss takes this path.
            int at = validList.indexOf(bad[0]);
            fill(screen, bad[0], at % 2 == 0 ? valid[at + 1] : "");
        }
    }

    /**
     * Appends a copy of the third server meeting with its id, date and name replaced, so a test
     * gets one more meeting whose other fields match an existing one; the LinkedHashMap copy
     * leaves the source entry untouched.
     */
    private Map<String, Object> addMeeting(String consId, String consTime) {
        Map<String, Object> meeting = new LinkedHashMap<>(server.cons.get(2));
        meeting.put("consId", consId);
        meeting.put("consTime", consTime);
        meeting.put("name", "往年会议" + consId);
        server.cons.add(meeting);
        return meeting;
    }

    @Test
    public void registerRules() {
        // The Bundle cast picks the start overload that takes extras instead of an Intent.
        RegisterActivty register = start(RegisterActivty.class, (Bundle) null);
        Object[] valid = {R.id.register_name, "wangfang1", R.id.register_psssword, "pass1234",
                R.id.register_realname, "王芳", R.id.register_phone, "13712345678",
                R.id.register_email, "wf@example.com", R.id.register_hospital, "协和医院",
                R.id.register_office, "心内科"};
        presence(register, R.id.register_btn, valid, "您还没有输入用户名.", "您还没有输入密码.",
                "您还没有输入真实姓名.", "您还没有输入手机号.", "您还没有输入邮箱.", "您还没有输入医院.",
                "您还没有输入科室.");
        // The two QQ cases, with four and twelve digits before @qq.com, are both refused, while
        // the eight-digit address below passes.
        formats(register, R.id.register_btn, valid, new Object[][] {
                {R.id.register_name, "wf", "用户名请输入6-12数字、字母或中文"},
                {R.id.register_psssword, "pw-12345", "密码请输入6-12数字或字母"},
                {R.id.register_realname, "Li", "请输入真实姓名"},
                {R.id.register_email, "wf@example", "请输入正确的邮箱"},
                {R.id.register_email, "1234@qq.com", "请输入正确的QQ邮箱"},
                {R.id.register_email, "123456789012@qq.com", "请输入正确的QQ邮箱"},
                {R.id.register_hospital, "abc", "请输入医院名称"},
                {R.id.register_office, "abc", "请输入科室名称"},
                {R.id.register_office_boss, "x1", "请输入真实科室主任姓名"}});
        // a well-formed QQ address passes on to the next rule
        fill(register, R.id.register_email, "12345678@qq.com", R.id.register_office_boss, "x1");
        // With that address accepted, the first failing rule is the office head's name, showing
        // the email check let it through.
        click(register, R.id.register_btn);
        assertEquals("请输入真实科室主任姓名", dialog());
        // Clears the office head and sets the email to wf, then appends a Chinese character: it is
        // refused as typed, a toast appears and the text stays wf.
        fill(register, R.id.register_office_boss, "", R.id.register_email, "wf");
        ((EditText) register.findViewById(R.id.register_email)).append("例");
        assertEquals("请不要输入中文", ShadowToast.getTextOfLatestToast());
        assertEquals("wf", text(register, R.id.register_email));
        // A valid form with the name zhangwei reaches the server, which answers that the user name
        // exists; the screen stays open and the user list keeps its three entries.
        fill(register, R.id.register_email, "wf@example.com", R.id.register_name, "zhangwei");
        click(register, R.id.register_btn);
        // Polls because the request is answered asynchronously.
        waitUntil(() -> "注册失败,错误代码：用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals(3, server.users.size());
    }

    @Test
    public void signUpRulesAndServerRefusal() throws Exception {
        signIn("zhangwei");
        Bundle extras = new Bundle();
        extras.putString("consid", "3"); // already signed up
        SignUpActivity signUp = start(SignUpActivity.class, extras);
        // Gender is a radio choice rather than a text pair, so after its message it is ticked
        // separately below.
        Object[] valid = MeetingJobsTest.validSignUp();
        presence(signUp, R.id.tv_right_icon, valid, "您还没有输入邮箱.", "您还没有输入真实姓名",
                "您还没有输入证件号", "您还没有输入电话号码", "您还没有输入省市", "您还没有输入医院名称",
                "您还没有输入科室", "您还没有输入职务", "您还没有输入通讯地址", "您还没有输入邮编",
                "您还没有选择性别");
        tick(signUp, R.id.female);
        formats(signUp, R.id.tv_right_icon, valid, new Object[][] {
                {R.id.email, "wf@example", "请输入正确的邮箱"}, {R.id.email, "1234@qq.com", "请输入正确的QQ邮箱"},
                {R.id.email, "123456789012@qq.com", "请输入正确的QQ邮箱"},
                {R.id.true_name, "Li", "请输入真实姓名"}, {R.id.cardCode, "11010119900101", "请输入正确的证件号"},
                {R.id.mobilePhone, "12812345678", "请输入正确的手机号"}, {R.id.fax, "12", "请输入正确的传真号"},
                {R.id.province, "Beijing", "请输入正确的省市"}, {R.id.hospital, "abc", "请输入医院名称"},
                {R.id.keshi, "abc", "请输入科室名称"}, {R.id.zhiwu, "abc", "请输入职务名称"},
                {R.id.dwAddress, "x1", "请输入正确的单位地址"}, {R.id.txAddress, "x1", "请输入正确的通讯地址"},
                {R.id.zip, "012345", "请输入正确的邮编"}, {R.id.zsTime, "明天", "请输入正确的住宿时间"},
                {R.id.zsAddress, "x1", "请输入正确的住宿地址"}});
        // formats left every field valid or empty, so this submit reaches the server, which
        // refuses it; signUps still holds two entries.
        click(signUp, R.id.tv_right_icon);
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("注册失败"));
        assertFalse(signUp.isFinishing());
        assertEquals(2, server.signUps.size());
    }

    @Test
    public void publishRulesAndServerRefusal() throws Exception {
        signIn("zhangwei");
        IssueNoticeActivity issue = start(IssueNoticeActivity.class, (Bundle) null);
        Object[] valid = MeetingJobsTest.validNotice();
        fill(issue, valid);
        // Starts from a complete notice; each pass blanks one field, expects the single catch-all
        // dialog, and puts the value back, stepping i by two over the id/value pairs.
        for (int i = 0; i < valid.length; i += 2) {
            fill(issue, valid[i], "");
            click(issue, R.id.tv_right_icon);
            assertEquals("您还有未填完的项目，请先填完再发布", dialog());
            fill(issue, valid[i], valid[i + 1]);
        }
        // Past the empty-field check, the remaining rules report by toast, and a Latin meeting
        // name is refused first.
        fill(issue, R.id.name, "Spring Meeting");
        click(issue, R.id.tv_right_icon);
        assertEquals("会议名称请输入中文", ShadowToast.getTextOfLatestToast());
        // Two malformed numbers, a landline with a dash and one with a bar inside, are each
        // refused.
        fill(issue, R.id.name, "春季会", R.id.contactsPhone, "010-6512345");
        click(issue, R.id.tv_right_icon);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        fill(issue, R.id.contactsPhone, "1|612345678");
        click(issue, R.id.tv_right_icon);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        // A mobile number and a free-text time pass the client rules; the server answers with the
        // 提交失败 dialog, the screen stays, and the server list still holds eight meetings.
        fill(issue, R.id.contactsPhone, "19612345678", R.id.consTime, "下周三");
        click(issue, R.id.tv_right_icon);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "提交失败".equals(dialog()));
        assertFalse(issue.isFinishing());
        assertEquals(8, server.cons.size());
    }

    @Test
    public void noticeMonthsIgnoreYearAndMatchWholeMonth() throws Exception {
        signIn("zhangwei");
        // Adds meeting 9 dated January 2020, so the January tab must match it despite its year.
        addMeeting("9", "2020-01-05");
        NoticeActivity notices = start(NoticeActivity.class, type(200));
        // Waits until the screen has checked a month button after its first load.
        waitUntil(() -> ((RadioGroup) notices.findViewById(R.id.group)).getCheckedRadioButtonId() != -1);
        // Ticking December first makes the January tick a change of selection, whatever month was
        // checked at start.
        tick(notices, R.id.button_12);
        tick(notices, R.id.button_1);
        String january = MeetingJobsTest.rows(notices);
        // Two newline-separated rows: the winter forum and the 2020 meeting.
        assertEquals(2, january.split("\n").length);
        assertTrue(january.contains("儿科呼吸疾病冬季论坛") && january.contains("往年会议9"));
    }

    @Test
    public void myMeetingsKeysByMonthOfAnyYear() throws Exception {
        signIn("zhangwei");
        // User 1 gets sign-ups to meetings 9, 7 and 8; Map.of is immutable, so each entry is
        // copied into a HashMap.
        addMeeting("9", "2020-01-05");
        for (String consId : new String[] {"9", "7", "8"}) {
            server.signUps.add(new HashMap<>(Map.of("userId", "1", "consId", consId)));
        }
        MyRegistrationNoticeActivity mine = start(MyRegistrationNoticeActivity.class, type(102));
        waitUntil(() -> MeetingJobsTest.rows(mine).contains("往年会议9"));
        // Two of the three sign-ups show, the 2020 meeting among them.
        assertEquals(2, MeetingJobsTest.rows(mine).split("\n").length);
        // February has no sign-up here: the list empties and a toast says there are no meetings.
        tick(mine, R.id.button_2);
        waitUntil(() -> MeetingJobsTest.rows(mine).isEmpty());
        waitUntil(() -> "暂无会议".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsOfClosedMeetingHideSignUpAndCompleteLink() throws Exception {
        signIn("zhangwei");
        // Meeting 2 as a Cons: the sign-up button is hidden and the link text carries a URLSpan
        // over its first eight characters with the plain http address.
        Intent intent = new Intent(app, NoticeDetailsActivity.class).putExtra("Cons", cons(server, "2", 0));
        NoticeDetailsActivity closed = start(NoticeDetailsActivity.class, intent);
        assertEquals(View.GONE, closed.findViewById(R.id.btn).getVisibility());
        URLSpan[] link = ((Spanned) ((TextView) closed.findViewById(R.id.urlt)).getText())
                .getSpans(0, 8, URLSpan.class);
        assertEquals("http://example.com/cons/2", link[0].getURL());
        Cons secure = cons(server, "2", 0);
        // An https link is kept as given rather than rewritten.
        secure.setLink("https://example.com/cons/2");
        TextView url = start(NoticeDetailsActivity.class, intent.putExtra("Cons", secure)).findViewById(R.id.urlt);
        assertEquals("https://example.com/cons/2", ((Spanned) url.getText()).getSpans(0, 8, URLSpan.class)[0].getURL());
        // putExtra replaces the Cons on the reused intent; meeting 5 hides the link view
        // altogether.
        intent.putExtra("Cons", cons(server, "5", 0));
        assertEquals(View.GONE, start(NoticeDetailsActivity.class, intent).findViewById(R.id.urlt).getVisibility());
    }
}
