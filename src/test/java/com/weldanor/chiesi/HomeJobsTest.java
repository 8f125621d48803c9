/*
 * Drives the home screen, its side menu, the More screen and the contact and email screens under
 * Robolectric against the stub backend in server. The tests check which screen each tap starts,
 * which toast appears, and what the meeting card shows. Each test signs in as a member, or passes
 * null for a visitor, before building the activity through home. It then polls with waitUntil for
 * replies that arrive off the main thread. Some tests change or stop the stub between a pause and
 * a resume to make the screen fetch again. The version test holds the server's lock, or swaps in a
 * raw HttpServer from HomeRulesTest, to delay or break replies.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.view.NewVersionDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the More screen. */
public class HomeJobsTest extends AppHarness {

    /**
     * Signing in comes first so the activity sees that user when it is created. setup runs create,
     * start and resume, and idling the main looper runs posted work before the caller asserts.
     * Passing null gives the visitor path.
     */
    private ActivityController<HomeActivity> home(String name) throws Exception {
        signIn(name);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Sends only a key-down event, which is enough for the screens' back handling here; each call
     * counts as one press in the double-press test.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Gives the class name of the next started activity, or null when nothing was started.
     */
    private static String started(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void meetingCardShowsLatestOnStartAndResumeAndPlaceholderOnError() throws Exception {
        // Counts finished Volley requests for the getConsV2 call, so the test can wait for an
        // exact number of card loads rather than for any reply.
        AtomicInteger loads = new AtomicInteger();
        app.getVolleyQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains("getConsV2")) {
                loads.incrementAndGet();
            }
        });
        ActivityController<HomeActivity> controller = home("zhangwei");
        HomeActivity home = controller.get();
        Map<String, Object> first = server.cons.get(0);
        waitUntil(() -> loads.get() == 2); // the card loads on create and again on the first resume
        assertEquals(first.get("name"), text(home, R.id.detail_title));
        assertEquals(first.get("consTime"), text(home, R.id.detail_time));
        assertEquals(first.get("address"), text(home, R.id.detail_address));
        // The stub's first record is changed after the first loads, so the new title can only come
        // from the reload on resume.
        first.put("name", "改期的年会");
        controller.pause().resume();
        waitUntil(() -> "改期的年会".equals(text(home, R.id.detail_title)));
        // With the stub stopped, the reload on resume fails, and the card falls back to the
        // placeholder text in both its title and address.
        server.stop();
        controller.pause().resume();
        waitUntil(() -> "暂无公告".equals(text(home, R.id.detail_title)));
        assertEquals("暂无公告", text(home, R.id.detail_address));
    }

    @Test
    public void tilesOpenTheirScreensAndNoticesAreForMembers() throws Exception {
        HomeActivity home = home("zhangwei").get();
        // Each row pairs a tile's view id with the activity it should open; only the notice tile
        // also carries a type extra, 200.
        Object[][] tiles = {{R.id.notice, NoticeActivity.class}, {R.id.literature, ReadLiteratureActivity.class},
                {R.id.more_info, MoreInfoActivity.class}, {R.id.answer_meeting, QuestionAndAnswerMeeting.class},
                {R.id.meeting_report, MeetingReportActivity.class}, {R.id.schoolevent, SchoolListActivity.class}};
        for (Object[] tile : tiles) {
            click(home, (Integer) tile[0]);
            Intent intent = next(home);
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            if ((Integer) tile[0] == R.id.notice) {
                assertEquals(200, intent.getIntExtra("type", 0));
            }
        }
        // A second sign-in with null gives a visitor, for whom the notice tile starts nothing and
        // shows the visitor tip instead.
        HomeActivity visitor = home(null).get();
        click(visitor, R.id.notice);
        assertNull(next(visitor));
        assertEquals(app.getString(R.string.visitor_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuShowsProfileOpensMyListsAndLogsOut() throws Exception {
        // Auto login is set on first, so that logout turning it off can be observed.
        SharedPrefUtilis.saveAutoLogin(true);
        HomeActivity home = home("zhangwei").get();
        View window = home.getWindow().getDecorView();
        // The phone number is shown only while the menu is open, so its presence in the shown text
        // tells whether the menu is open.
        assertFalse(shown(window).contains("13800138001"));
        click(home, R.id.iv_left_icon);
        String menu = shown(window);
        assertTrue(menu, menu.contains("张伟") && menu.contains("13800138001")
                && menu.contains(app.getString(R.string.my_name, "zhangwei")));
        // Each row is a menu item id, its target activity and its type extra: 102 for the meeting
        // list and 103 for the other two.
        Object[][] rows = {{R.id.myMeeting, MyRegistrationNoticeActivity.class, 102},
                {R.id.myDocment, ReadLiteratureActivity.class, 103}, {R.id.myReport, MeetingReportActivity.class, 103}};
        for (Object[] row : rows) {
            click(home, (Integer) row[0]);
            Intent intent = next(home);
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertEquals(row[2], intent.getIntExtra("type", 0));
        }
        // A second tap on the left icon closes the menu again.
        click(home, R.id.iv_left_icon);
        assertFalse(shown(window).contains("13800138001"));
        click(home, R.id.logout);
        assertFalse(SharedPrefUtilis.getAutoLogin());
        assertEquals(LoginActivity.class.getName(), started(home));
        assertTrue(home.isFinishing());

        HomeActivity visitor = home(null).get();
        click(visitor, R.id.iv_left_icon);
        assertEquals(app.getString(R.string.visitor_tip), ShadowToast.getTextOfLatestToast());
        // For a visitor the left icon shows the tip toast instead, and the logout row stays
        // hidden.
        assertFalse(visitor.findViewById(R.id.logout).isShown());
    }

    @Test
    public void backKeyExitsMembersOnSecondPressAndSendsVisitorsToLogin() throws Exception {
        HomeActivity home = home("zhangwei").get();
        click(home, R.id.iv_left_icon);
        // With the menu open, the first back press only closes it and shows no exit toast.
        back(home);
        assertFalse(shown(home.getWindow().getDecorView()).contains("13800138001"));
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The press after the exit toast finishes the screen; the press before it did not.
        back(home);
        assertTrue(home.isFinishing());

        HomeActivity visitor = home(null).get();
        // A visitor needs only one press, which opens login and finishes home.
        back(visitor);
        assertEquals(LoginActivity.class.getName(), started(visitor));
        assertTrue(visitor.isFinishing());
    }

    @Test
    public void newerVersionIsAnnouncedWithTheNewVersionDialog() throws Exception {
        // A later version than the app's own 1.0 makes home announce the update without any tap.
        server.latestVersion = "2.0";
        home("zhangwei");
        // The version reply arrives off the main thread, so the dialog is awaited rather than
        // checked at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        assertTrue(ShadowToast.showedToast("存在新版本"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.new_version_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tips_layout).getVisibility());
    }

    @Test
    public void weChatResultHandedToHomeShowsItsToast() throws Exception {
        ActivityController<HomeActivity> controller = home("zhangwei");
        controller.newIntent(new Intent(app, HomeActivity.class)
                .putExtra(BaseResp.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreInfoChecksVersionDownloadsApkAndSendsFeedback() throws Exception {
        MoreInfoActivity more;
        // Holding the store's lock keeps the version reply back while the row is tapped.
        synchronized (server) {
            more = start(MoreInfoActivity.class, (android.os.Bundle) null);
            click(more, R.id.new_version);
            // While the lock is held the version reply cannot arrive, so the progress dialog is
            // sure to be still showing here.
            ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            assertEquals("正在获取新版本信息...", shadowOf(waiting).getMessage().toString());
        }
        assertEquals(app.getString(R.string.version_name, "1.0"), text(more, R.id.version_name));
        // The progress dialog closing marks the reply as handled. With the stub's default version,
        // the next tap shows the tips layout rather than an update.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(more, R.id.new_version);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tips_layout).getVisibility());
        click(more, R.id.info_button);
        Intent mail = next(more);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Feedback mail is sent through ACTION_SEND to exactly one address.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        click(more, R.id.contactus_button);
        assertEquals(ContactUsActivity.class.getName(), started(more));

        server.latestVersion = "2.0";
        MoreInfoActivity newer = start(MoreInfoActivity.class, (android.os.Bundle) null);
        // The newer version is flagged on the row by itself, before any tap.
        waitUntil(() -> newer.findViewById(R.id.newversion_tag).getVisibility() == View.VISIBLE);
        click(newer, R.id.new_version);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        // performClick returns true only when a listener handled the tap. The install intent is
        // started only after the download, hence the wait below.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick());
        waitUntil(() -> shadowOf(newer).peekNextStartedActivity() != null);
        Intent install = next(newer);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("app.apk", apk.getName());
        // The saved file is compared byte for byte with what the stub serves at /files/app.apk, so
        // a partial or altered download fails.
        assertArrayEquals(server.files.get("/files/app.apk"), Files.readAllBytes(apk.toPath()));

        // A reply that is not JSON: the row then tells of a network error.
        CountDownLatch hold = new CountDownLatch(1);
        // The raw server takes the stub's port and holds its reply until the latch opens. This
        // keeps the progress dialog up while the non-JSON body is still on its way.
        HttpServer broken = HomeRulesTest.replaceServer(server, 200, "<html>busy</html>", hold);
        try {
            MoreInfoActivity failing = start(MoreInfoActivity.class, (android.os.Bundle) null);
            click(failing, R.id.new_version);
            // The reply is released only after the tap, so the check is already in flight when it
            // fails to parse.
            hold.countDown();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            click(failing, R.id.new_version);
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        } finally {
            // stop(0) closes the raw server at once, even when an assertion above has failed.
            broken.stop(0);
        }
    }

    @Test
    public void contactUsCallsAndMailsTheShownAddresses() {
        ContactUsActivity contact = start(ContactUsActivity.class, (android.os.Bundle) null);
        click(contact, R.id.phone_layout);
        Intent call = next(contact);
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // the call permission is not granted
        assertEquals("tel:" + text(contact, R.id.phone), call.getDataString());
        // After the permission is granted, the same tap places the call directly with ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(contact, R.id.phone_layout);
        assertEquals(Intent.ACTION_CALL, next(contact).getAction());
        click(contact, R.id.email_layout);
        Intent mail = next(contact);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to exactly the address shown on screen.
        assertArrayEquals(new String[] {text(contact, R.id.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void emailShareScreenOpensAndGoesBack() {
        SendEmailActivity email = start(SendEmailActivity.class, (android.os.Bundle) null);
        assertEquals(app.getString(R.string.share_email), text(email, R.id.tv_menu_title));
        // The title bar's back icon finishes the screen.
        click(email, R.id.iv_left_icon);
        assertTrue(email.isFinishing());
    }
}
