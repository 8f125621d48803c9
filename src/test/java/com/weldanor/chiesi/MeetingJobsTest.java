/*
 * Covers the meeting screens: the notice list filtered by month, notice details with sign-up state
 * and sharing, the sign-up form, publishing a notice and the user's own meetings. The static
 * helpers read and tap `PullToRefreshListView` rows through the adapter. They fill forms from
 * id/text pairs and build a `Cons` entity from the seeded `server.cons`. Screens that return
 * results finish with code 100, which the details screen turns into its signed-up state.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weldanor.chiesi.entity.Cons;
import com.weldanor.chiesi.utils.JsonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Notices, notice details, sign-up, publishing a notice, my meetings. */
public class MeetingJobsTest extends AppHarness {

    static Bundle type(int type) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        return extras;
    }

    static int monthButton(int month) {
        // Month buttons are found by name, "button_" plus a month from 1 to 12; `getIdentifier`
        // returns 0 when no such id exists.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("button_" + month, "id", "com.weldanor.chiesi");
    }

    /** The texts of the shown list rows, one row a line. */
    static String rows(Activity screen) {
        // Rows are built from the adapter with fresh views, so rows scrolled out of view count
        // too. Positions with a null item are skipped.
        ListView list = list(screen).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                out.append(shown(adapter.getView(i, null, list)).trim().replace('\n', ' ')).append('\n');
            }
        }
        return out.toString();
    }

    /** Taps the row whose texts contain the given text. */
    static void tapRow(Activity screen, String text) {
        ListView list = list(screen).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getItem(i) == null ? null : adapter.getView(i, null, list);
            if (row != null && shown(row).contains(text)) {
                // `performItemClick` gets the adapter's own position, the same one the screen's
                // item listener receives.
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a radio button (it has no click listener of its own: its group hears the change). */
    static void tick(Activity screen, int id) {
        android.widget.RadioButton button = screen.findViewById(id);
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(button.isChecked());
    }

    /** Types texts into fields: id, text, id, text ... */
    static void fill(Activity screen, Object... idsAndTexts) {
        // The array must alternate Integer ids and String texts, with an even length.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** The seeded meeting with the given consId as the app's entity, with the given hasReg. */
    static Cons cons(stubserver.BackendServer server, String consId, int hasReg) {
        for (Map<String, Object> c : server.cons) {
            if (consId.equals(c.get("consId"))) {
                // Going through JSON and `JsonUtils` builds the entity as the app would from a
                // server answer; `hasReg` is then set by hand.
                Cons cons = JsonUtils.parseJson(Cons.class, new JSONObject(c).toString());
                cons.setHasReg(hasReg);
                return cons;
            }
        }
        throw new AssertionError("no meeting " + consId);
    }

    static Object[] validSignUp() {
        // Values that pass the form's checks: an 18-character ID card number and an 11-digit
        // mobile number.
        return new Object[] {R.id.email, "wf@example.com", R.id.true_name, "王芳",
                R.id.cardCode, "110101199001011234", R.id.mobilePhone, "16612345678",
                R.id.province, "北京", R.id.hospital, "协和医院", R.id.keshi, "儿科", R.id.zhiwu, "主任",
                R.id.txAddress, "北京市东城区", R.id.zip, "100730"};
    }

    static Object[] validNotice() {
        return new Object[] {R.id.name, "春季儿科学术会", R.id.consTime, "2030-04-09",
                R.id.address, "天津会展中心", R.id.host, "天津医学会", R.id.organizer, "儿科分会",
                R.id.organizerHospital, "天津儿童医院", R.id.moderator, "马教授", R.id.peoples, "90",
                R.id.contacts, "马丽", R.id.contactsPhone, "13612345678", R.id.link, "http://example.com/c"};
    }

    @Test
    public void noticesLoadOnceFilterByMonthAndOpenDetails() throws Exception {
        signIn("zhangwei");
        NoticeActivity notices = start(NoticeActivity.class, type(200));
        RadioGroup months = notices.findViewById(R.id.group);
        // The month group is checked once the notices have loaded, and it starts on the current
        // month.
        waitUntil(() -> months.getCheckedRadioButtonId() != -1);
        assertEquals(monthButton(Calendar.getInstance().get(Calendar.MONTH) + 1), months.getCheckedRadioButtonId());
        // March shows its two seeded meetings in the current year. February has none, so the list
        // is empty and a toast says so.
        tick(notices, R.id.button_3);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("新生儿呼吸支持学术年会 时间 " + year + "-03-12 地点 北京国际会议中心\n"
                + "早产儿肺表面活性物质应用研讨会 时间 " + year + "-03-26 地点 上海国际会展中心\n", rows(notices));
        tick(notices, R.id.button_2);
        assertEquals("", rows(notices));
        assertEquals("暂无会议", ShadowToast.getTextOfLatestToast());
        // The meeting is removed from the server before May is picked, yet its row still shows:
        // the notices are loaded once and then filtered locally.
        server.cons.removeIf(c -> "4".equals(c.get("consId")));
        tick(notices, R.id.button_5);
        tapRow(notices, "哮喘规范化诊治培训班");
        Intent details = next(notices);
        assertEquals(NoticeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("4", ((Cons) details.getSerializableExtra("Cons")).getConsId());
        // The entity passed on shows meeting 4 as already signed up.
        assertEquals(1, ((Cons) details.getSerializableExtra("Cons")).getHasReg());
    }

    @Test
    public void detailsShowMeetingSignUpStateAndShare() throws Exception {
        signIn("zhangwei");
        Intent intent = new Intent(app, NoticeDetailsActivity.class).putExtra("Cons", cons(server, "1", 0));
        NoticeDetailsActivity details = start(NoticeDetailsActivity.class, intent);
        String seen = shown(details.getWindow().getDecorView());
        for (String field : new String[] {"新生儿呼吸支持学术年会", "北京国际会议中心", "中华医学会", "新生儿学组",
                "王教授", "李明", "13811112222", "点击查看会议详情", "会议报名"}) {
            assertTrue(field, seen.contains(field));
        }
        // The link text's first 8 characters carry a URLSpan to the meeting's own page.
        URLSpan[] link = ((Spanned) ((android.widget.TextView) details.findViewById(R.id.urlt)).getText())
                .getSpans(0, 8, URLSpan.class);
        assertEquals("http://example.com/cons/1", link[0].getURL());
        click(details, R.id.btn);
        Intent signUp = next(details);
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("1", signUp.getStringExtra("consid"));
        // Result code 100 from the sign-up screen disables the button and switches it to the
        // signed-up text.
        shadowOf(details).receiveResult(signUp, 100, null);
        assertFalse(details.findViewById(R.id.btn).isEnabled());
        assertEquals("已报名此会议", text(details, R.id.btn));

        click(details, R.id.iv_right_icon);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        int[] targets = {R.id.weixin, R.id.weixin_friends};
        // Scenes 0 and 1 come from the two share buttons, both with the meeting name as title and
        // the meeting's page as URL.
        for (int scene = 0; scene < 2; scene++) {
            assertTrue(share.findViewById(targets[scene]).performClick());
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
            assertEquals(scene, req.scene);
            assertEquals("新生儿呼吸支持学术年会", req.message.title);
            assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("getConsById?id=1"));
        }

        // As a visitor, a meeting with hasReg 1 still shows as signed up, but sharing only gives
        // the visitor tip.
        signIn(null);
        intent.putExtra("Cons", cons(server, "4", 1));
        NoticeDetailsActivity signedUp = start(NoticeDetailsActivity.class, intent);
        assertFalse(signedUp.findViewById(R.id.btn).isEnabled());
        assertEquals("已报名此会议", text(signedUp, R.id.btn));
        click(signedUp, R.id.iv_right_icon);
        assertEquals(app.getString(R.string.visitor_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpPostsTheFormAndReturns100() throws Exception {
        signIn("zhangwei");
        Bundle extras = new Bundle();
        // "consid" tells the form which meeting to sign up for.
        extras.putString("consid", "1");
        SignUpActivity signUp = start(SignUpActivity.class, extras);
        fill(signUp, validSignUp());
        tick(signUp, R.id.male);
        click(signUp, R.id.tv_right_icon);
        waitUntil(signUp::isFinishing);
        assertEquals(100, shadowOf(signUp).getResultCode());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> record = server.signUps.get(server.signUps.size() - 1);
        assertEquals("1", record.get("userId"));
        assertEquals("1", record.get("consId"));
        assertEquals("110101199001011234", record.get("cardCode"));
        // Ticking male is sent as sex "1"; the user and meeting ids arrive as strings.
        assertEquals("1", record.get("sex"));
    }

    @Test
    public void publishNoticeCreatesMeetingAndReturns100() throws Exception {
        signIn("zhangwei");
        IssueNoticeActivity issue = start(IssueNoticeActivity.class, (Bundle) null);
        fill(issue, validNotice());
        click(issue, R.id.tv_right_icon);
        waitUntil(issue::isFinishing);
        assertEquals(100, shadowOf(issue).getResultCode());
        // The published meeting is put first in `server.cons`, with the publisher's id as a
        // number.
        Map<String, Object> created = server.cons.get(0);
        assertEquals("春季儿科学术会", created.get("name"));
        assertEquals("2030-04-09", created.get("consTime"));
        assertEquals(1, created.get("userId"));
    }

    @Test
    public void myMeetingsListSignedUpOpenMeetingsByMonth() throws Exception {
        signIn("zhangwei");
        // Sign-ups are added for meetings 2 and 1; the list loads in the background, so each check
        // waits for rows.
        server.signUps.add(new HashMap<>(Map.of("userId", "1", "consId", "2")));
        server.signUps.add(new HashMap<>(Map.of("userId", "1", "consId", "1")));
        MyRegistrationNoticeActivity mine = start(MyRegistrationNoticeActivity.class, type(102));
        assertEquals("我的会议", text(mine, R.id.tv_menu_title));
        waitUntil(() -> rows(mine).contains("儿科呼吸疾病冬季论坛"));
        tick(mine, R.id.button_3);
        waitUntil(() -> rows(mine).contains("新生儿呼吸支持学术年会"));
        // March lists meeting 1 but not the other March meeting, though a sign-up for it was just
        // added.
        assertFalse(rows(mine).contains("早产儿肺表面活性物质应用研讨会"));
        tick(mine, R.id.button_5);
        waitUntil(() -> rows(mine).startsWith("哮喘规范化诊治培训班"));
        // May lists exactly one meeting, and tapping it passes meeting 4 to the details screen.
        assertEquals(1, rows(mine).split("\n").length);
        tapRow(mine, "哮喘规范化诊治培训班");
        Intent details = next(mine);
        assertEquals(NoticeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("4", ((Cons) details.getSerializableExtra("Cons")).getConsId());
    }
}
