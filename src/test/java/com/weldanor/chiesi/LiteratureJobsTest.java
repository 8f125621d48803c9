/*
 * Drives the literature screens in Robolectric against the harness's `server`: the two paged tabs,
 * the user's own documents, download with cancel and resume, comments, sharing, search and meeting
 * reports. Each test signs in through the harness and starts an activity. It waits for list rows
 * filled by background requests, then taps views and checks the next started intent, toasts,
 * dialogs and what the server recorded. The `@Before` step empties the download folder, so a PDF
 * left by one test cannot put another test's download label into its play state. Tab fragments are
 * reached through the tag the pager's fragment adapter gives each page.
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
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.OtherActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weldanor.chiesi.download.DownloadService;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Literature tabs, my documents, download, comments, share, search, meeting reports. */
public class LiteratureJobsTest extends AppHarness {

    @Before
    public void emptyDownloadFolder() {
        // `listFiles` returns null when the folder does not exist yet, so an empty array stands in
        // and the loop just does nothing.
        File[] old = new File(FileUtils.ROOTPATH).listFiles();
        for (File file : old == null ? new File[0] : old) file.delete();
    }

    /**
     * `FragmentPagerAdapter` tags each page "android:switcher:<pager id>:<position>", so this
     * finds tab 0 or 1 once the pager has created it, and null before that.
     */
    private static Fragment tab(ReadLiteratureActivity screen, int index) {
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    private static PullToRefreshListView tabList(ReadLiteratureActivity screen, int index) {
        // Needs the fragment's view to exist; on a tab not yet created, `tab` returns null and
        // this throws.
        return list(tab(screen, index).getView(), R.id.listview);
    }

    /**
     * The "type" extra picks what the screen lists: the tests use -100 for the conference
     * literature and 103 for the user's own documents, each with its own title.
     */
    private ReadLiteratureActivity literature(String user, int type) throws Exception {
        signIn(user);
        return start(ReadLiteratureActivity.class, new Intent(app, ReadLiteratureActivity.class).putExtra("type", type));
    }

    /**
     * Sets the text directly, with no key events, so any text watcher sees one change.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * `performClick` returns true only when a click listener ran, so the assert catches an unwired
     * view. Idling the main looper then runs what the click posted, so its dialog, toast or
     * started intent is in place for the next assertion.
     */
    static void tap(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void literatureTabsArePagedListsInStepWithUploadAndSearch() throws Exception {
        ReadLiteratureActivity screen = literature("zhangwei", -100);
        assertEquals("会议文献", text(screen, R.id.tv_menu_title));
        PullToRefreshListView foreign = tabList(screen, 0);
        waitRows(foreign, 5);
        assertTrue(rowText(foreign, 0).contains("Surfactant therapy in preterm infants\n"));
        // `whileDown` is the harness's helper; once the pull is asked again, the second page adds
        // 2 rows to the first 5.
        whileDown(() -> pull(tab(screen, 0), foreign, true)); // the failed page is asked again
        pull(tab(screen, 0), foreign, true);
        waitRows(foreign, 7);
        // Pulling the other way reloads from the start, so the list drops back to the first page's
        // 5 rows.
        pull(tab(screen, 0), foreign, false);
        waitRows(foreign, 5);
        waitRows(tabList(screen, 1), 5);

        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Pager and radio buttons stay in step both ways: a radio click moves the pager, and
        // moving the pager checks the matching radio.
        screen.findViewById(R.id.right).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) screen.findViewById(R.id.left)).isChecked());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) screen.findViewById(R.id.right)).isChecked());

        // The upload icon only shows a message dialog; nothing is uploaded.
        click(screen, R.id.iv_right_icon);
        assertEquals(app.getString(R.string.literature_upload),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(screen, R.id.iv_search);
        Intent search = next(screen);
        assertEquals(SeachLiteraturaActivity.class.getName(), search.getComponent().getClassName());
        // The pager was last set to item 1, and the search screen gets that 1 as its "type".
        assertEquals(1, search.getIntExtra("type", -1));
    }

    @Test
    public void myDocumentsListOnlyTheUsersOwn() throws Exception {
        // Type 103 lists only the signed-in user's documents: 2 in the first tab and 1 in the
        // second.
        ReadLiteratureActivity screen = literature("zhangwei", 103);
        assertEquals("我的文献", text(screen, R.id.tv_menu_title));
        waitRows(tabList(screen, 0), 2);
        waitRows(tabList(screen, 1), 1);
        assertTrue(rowText(tabList(screen, 0), 1).contains("Less invasive surfactant administration"));
        assertTrue(rowText(tabList(screen, 1), 0).contains("早产儿呼吸窘迫综合征防治指南"));
    }

    @Test
    public void downloadCancelsResumesFillsTheFolderThenPlayOpensTheViewer() throws Exception {
        // A seeded random payload can be compared byte for byte after the download. Its length is
        // not a round number, so the last part is short.
        byte[] served = new byte[1000003];
        new java.util.Random(7).nextBytes(served);
        // `server.files` maps a request path to the bytes the stub serves for it.
        server.files.put("/files/doc-101.pdf", served);
        ReadLiteratureActivity screen = literature("zhangwei", -100);
        PullToRefreshListView foreign = tabList(screen, 0);
        waitRows(foreign, 5);
        View row = row(foreign, 0);
        TextView label = (TextView) row.findViewById(R.id.dowload_pdf);
        tap(row, R.id.dowload_pdf_layout);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(progress.findViewById(R.id.cancel).performClick());
        assertFalse(progress.isShowing());
        // `DownloadService` keeps per-URL progress. Waiting for its record to exist and for every
        // `DownloadThread` to end makes sure the cancelled run has stopped writing. Only then can
        // the label and the missing final file be checked.
        DownloadService saved = new DownloadService(app);
        waitUntil(() -> saved.isExist(server.baseUrl() + "/files/doc-101.pdf") && !LiteratureRulesTest.downloading());
        assertEquals("下载", label.getText().toString());
        assertFalse(FileUtils.isContains("doc-101.pdf"));

        // The second tap resumes from the stored progress. The dialog closes by itself when done,
        // and its text is left at 100%.
        tap(row, R.id.dowload_pdf_layout);
        progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> label.getText().toString().equals("播放"));
        assertFalse(progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.download_txt)).getText().toString());
        assertEquals("完成", ShadowToast.getTextOfLatestToast());
        File file = new File(FileUtils.ROOTPATH, "doc-101.pdf");
        // A byte-exact match shows the parts written before the cancel and after the resume join
        // up with no gap or overlap.
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));

        // With the finished file in the folder, a tap no longer downloads. It opens
        // `MuPDFActivity` with the file's absolute path.
        tap(row, R.id.dowload_pdf_layout);
        Intent viewer = next(screen);
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), viewer.getStringExtra("path"));
    }

    @Test
    public void commentsShowHeaderPagesAndTakeAPostButNotFromVisitors() throws Exception {
        ReadLiteratureActivity screen = literature("zhangwei", -100);
        waitRows(tabList(screen, 0), 5);
        tap(row(tabList(screen, 0), 0), R.id.comment_list_layout);
        Intent intent = next(screen);
        assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents but does not launch them, so the comments screen is
        // started by hand from the captured intent.
        CommentsActivity comments = start(CommentsActivity.class, intent);
        PullToRefreshListView list = list(comments);
        String header = header(list);
        assertTrue(header.contains("Surfactant therapy in preterm infants") && header.contains("Pediatrics"));
        // The first page holds 10 comments, newest first, each shown as name, relative time and
        // text.
        waitRows(list, 10);
        assertEquals("陈静\n5分钟前\n最新一条评论\n", rowText(list, 0));
        // The second page adds the last 2, so this document has 12 comments before the post.
        pull(comments, list, true);
        waitRows(list, 12);
        assertTrue(rowText(list, 11).contains("2天前"));

        // An empty input only shows a prompt toast and posts nothing.
        click(comments, R.id.quetion_issue);
        assertEquals("说两句", ShadowToast.getTextOfLatestToast());
        type(comments, R.id.qustion_content, "剂量参考说明书");
        click(comments, R.id.quetion_issue);
        // After a post the list reloads from page one (10 rows, the new comment on top).
        // `server.comments` holds every topic's comments, 17 after this post.
        waitRows(list, 10);
        assertEquals(17, server.comments.size());
        assertEquals("张伟\n刚刚\n剂量参考说明书\n", rowText(list, 0));
        pull(comments, list, true); // paging restarts after the post: page 2 follows
        waitRows(list, 13);

        // Signing in with null gives a visitor: the comment tap shows the visitor tip and starts
        // no screen.
        ReadLiteratureActivity visitor = literature(null, -100);
        waitRows(tabList(visitor, 0), 5);
        tap(row(tabList(visitor, 0), 0), R.id.comment_list_layout);
        assertEquals(app.getString(R.string.visitor_tip), ShadowToast.getTextOfLatestToast());
        assertNull(next(visitor));
        // No stored user at all: the same tip.
        app.setUser(null);
        // With the in-memory user and the "base64" preferences both cleared, no user can be read
        // at all. The screen is started with no "type" extra and still lists 5 rows.
        app.getSharedPreferences("base64", 0).edit().clear().commit();
        ReadLiteratureActivity nobody = start(ReadLiteratureActivity.class, new Intent(app, ReadLiteratureActivity.class));
        waitRows(tabList(nobody, 0), 5);
        // Resetting first means the assertion below cannot pass on a toast left from the visitor
        // check.
        ShadowToast.reset();
        tap(row(tabList(nobody, 0), 0), R.id.dowload_pdf_layout);
        assertEquals(app.getString(R.string.visitor_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsLinkOrAttachmentByMailOrToWeChat() throws Exception {
        ReadLiteratureActivity screen = literature("zhangwei", -100);
        waitRows(tabList(screen, 0), 5);
        View row = row(tabList(screen, 0), 0);
        String downUrl = server.baseUrl() + "/files/doc-101.pdf";
        // While the PDF is not in the download folder, the mail share sends the document's URL as
        // text with its title as subject.
        tap(row, R.id.share_layout);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.findViewById(R.id.email).performClick());
        Intent mail = next(screen);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Surfactant therapy in preterm infants", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(downUrl, mail.getStringExtra(Intent.EXTRA_TEXT));

        // Scene 0 is sent by the first share button and scene 1 by the second; both share
        // `ApiHelper`'s page URL for document 101, not the file URL.
        for (int scene = 0; scene < 2; scene++) {
            assertTrue(share.findViewById(scene == 0 ? R.id.weixin : R.id.weixin_friends).performClick());
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
            assertEquals(scene, req.scene);
            assertEquals(ApiHelper.getDocumentShareUrl(101), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }

        FileUtils.checkRoot();
        File file = new File(FileUtils.ROOTPATH, "doc-101.pdf");
        // Once the PDF sits in the download folder, the mail share attaches it as `EXTRA_STREAM`
        // and leaves `EXTRA_TEXT` out.
        Files.write(file.toPath(), server.files.get("/files/doc-101.pdf"));
        assertTrue(share.findViewById(R.id.email).performClick());
        mail = next(screen);
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void literatureSearchAsksByTabPagesAndShowsNoResult() throws Exception {
        signIn("zhangwei");
        Bundle extras = new Bundle();
        extras.putInt("type", 0);
        // Type 0 searches the first tab's literature; searching with an empty input lists the
        // first page of 5.
        SeachLiteraturaActivity search = start(SeachLiteraturaActivity.class, extras);
        PullToRefreshListView list = list(search);
        click(search, R.id.search_btn);
        waitRows(list, 5);
        // `search` is reassigned further down, so the lambda needs this effectively final copy.
        SeachLiteraturaActivity foreign = search;
        whileDown(() -> {
            // Clearing the refreshing flag before each pull lets a new pull start each time the
            // block runs.
            list.setRefreshing(false);
            pull(foreign, list, true);
        });
        assertFalse(list.isRefreshing());
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        pull(search, list, true); // the failed page is asked again
        waitRows(list, 7);
        assertTrue(rowText(list, 6).contains("Neonatal ventilation strategies"));
        // A query that matches nothing empties the list, and the empty view shows the no-result
        // text.
        type(search, R.id.search_input, "zzz");
        click(search, R.id.search_btn);
        waitRows(list, 0);
        assertEquals(app.getString(R.string.no_result), text(search, R.id.empty_view));

        // The same Bundle is reused with "type" overwritten to 1, the second tab's literature.
        extras.putInt("type", 1);
        search = start(SeachLiteraturaActivity.class, extras);
        PullToRefreshListView domestic = list(search);
        type(search, R.id.search_input, "指南");
        click(search, R.id.search_btn);
        waitRows(domestic, 2);
        assertTrue(rowText(domestic, 0).contains("早产儿呼吸窘迫综合征防治指南"));
        // A search result opens the same comments screen as a list row, with the document's
        // journal in its header.
        tap(row(domestic, 0), R.id.comment_list_layout);
        CommentsActivity comments = start(CommentsActivity.class, next(search));
        PullToRefreshListView commentList = list(comments);
        assertTrue(header(commentList).contains("中华儿科杂志"));
        waitRows(commentList, 2);
        assertTrue(rowText(commentList, 0).contains("已转发科室"));
    }

    @Test
    public void meetingReportsPageDownloadCommentShareAndListMine() throws Exception {
        signIn("zhangwei");
        // A null Bundle gives the default report list and its title.
        MeetingReportActivity reports = start(MeetingReportActivity.class, (Bundle) null);
        assertEquals("会议报道", text(reports, R.id.tv_menu_title));
        PullToRefreshListView list = list(reports);
        waitRows(list, 5);
        pull(reports, list, true);
        waitRows(list, 7);
        View row = row(list, 0);
        assertTrue(shown(row).contains("新生儿呼吸支持年会报告\n张伟\n北京协和医院"));
        ImageView image = (ImageView) row.findViewById(R.id.trumpet);
        // The row's image loads in the background, so the test waits until a bitmap has been set.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

        TextView label = (TextView) row.findViewById(R.id.dowload_pdf);
        // Here the label itself takes the tap, and with no cancel step one tap downloads the whole
        // file.
        tap(row, R.id.dowload_pdf);
        waitUntil(() -> label.getText().toString().equals("播放"));
        tap(row, R.id.dowload_pdf);
        Intent viewer = next(reports);
        assertEquals(OtherActivity.class.getName(), viewer.getComponent().getClassName());
        // Reports open `OtherActivity`, and the path is built as ROOTPATH plus "/doc-301.pdf"
        // rather than from a `File`.
        assertEquals(FileUtils.ROOTPATH + "/doc-301.pdf", viewer.getStringExtra("path"));

        tap(row, R.id.comment);
        assertEquals(MeetingCommentsActivity.class.getName(), next(reports).getComponent().getClassName());
        tap(row, R.id.share);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.email).performClick());
        // The report's PDF is already downloaded at this point, so the mail share carries it as an
        // attachment.
        assertTrue(next(reports).getParcelableExtra(Intent.EXTRA_STREAM) != null);
        click(reports, R.id.iv_right_icon);
        assertEquals(app.getString(R.string.meeting_report_upload),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Bundle mine = new Bundle();
        mine.putInt("type", 103);
        // Type 103 lists only the user's own reports, under its own title.
        MeetingReportActivity own = start(MeetingReportActivity.class, mine);
        assertEquals("我的报道", text(own, R.id.tv_menu_title));
        PullToRefreshListView ownList = list(own);
        waitRows(ownList, 2);
        assertTrue(rowText(ownList, 1).contains("肺表面活性物质研讨会纪要"));
    }

    @Test
    public void reportCommentsShowHeaderListAndTakeAPost() throws Exception {
        signIn("zhangwei");
        // Nine copies of seeded comment 14 are appended. With the report's own 2, that makes 11
        // comments, one more than a page of 10, and the list holds 25 before the post.
        for (int i = 0; i < 9; i++) server.comments.add(new HashMap<>(server.comments.get(14)));
        MeetingReportActivity reports = start(MeetingReportActivity.class, (Bundle) null);
        PullToRefreshListView reportList = list(reports);
        waitRows(reportList, 5);
        tap(row(reportList, 0), R.id.comment);
        MeetingCommentsActivity comments = start(MeetingCommentsActivity.class, next(reports));
        assertEquals("评论", text(comments, R.id.tv_menu_title));
        PullToRefreshListView list = list(comments);
        // The header joins title, the seeded report's docTime and its kind, one per line.
        assertTrue(header(list).contains("新生儿呼吸支持年会报告\n" + server.docs.get(13).get("docTime") + "\n学术年会"));
        waitRows(list, 10);
        assertEquals("陈静\n3小时前\n请问有视频吗\n", rowText(list, 0));
        assertTrue(rowText(list, 1).contains("11小时前"));
        pull(comments, list, true);
        waitRows(list, 11);
        type(comments, R.id.qustion_content, "会议资料已收到");
        click(comments, R.id.quetion_issue);
        waitRows(list, 10);
        assertEquals("张伟\n刚刚\n会议资料已收到\n", rowText(list, 0));
        // With 25 comments held before, index 25 is the new post, and it carries the report's id
        // 301 as topicId.
        assertEquals("301", String.valueOf(server.comments.get(25).get("topicId")));
        pull(comments, list, true); // paging restarts after the post: page 2 follows
        waitRows(list, 12);
    }
}
