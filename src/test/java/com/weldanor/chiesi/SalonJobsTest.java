/*
 * Covers the salon under Robolectric against the test server: its phone-number prompt, the chat
 * room, the list of posts and publishing a post. closeDatabase runs before each test so the salon
 * database is opened afresh. focused builds a screen through resume and then gives it window
 * focus, since the posts list loads page one again on focus. The tests then read dialogs, list
 * rows, stored database rows and server lists to check each step.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.weldanor.chiesi.db.Phote;
import com.weldanor.chiesi.db.ServiceFactory;
import com.weldanor.chiesi.utils.SharedPrefUtilis;
import com.weldanor.chiesi.view.SalonDialog;
import com.weldanor.chiesi.view.ShareNewThingDialog;
import com.weldanor.chiesi.wxapi.IssueNewthingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Salon, chat room, posts, publishing a post. */
public class SalonJobsTest extends AppHarness {

    /** The salon's database outlives one app in the test process: each test starts on its own. */
    @Before
    public void closeDatabase() {
        // Releases the factory first, then the ORMLite helper shared through OpenHelperManager.
        ServiceFactory.getInstance(app).release();
        OpenHelperManager.releaseHelper();
    }

    /** Starts the screen and gives its window the focus, as the window system does. */
    static <T extends Activity> ActivityController<T> focused(Class<T> screen) {
        // setup() runs create, start and resume and makes the window visible; focus comes after,
        // as on a device.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup().windowFocusChanged(true);
        // Runs what those callbacks posted, such as a dialog, before the caller looks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void type(Dialog dialog, int field, String text, int button) {
        ((EditText) dialog.findViewById(field)).setText(text);
        // performClick returns true only when a click listener ran, so a button without one fails
        // here.
        assertTrue(dialog.findViewById(button).performClick());
    }

    @Test
    public void salonAsksTheNumberOnceAndItsTilesOpenChatAndPosts() throws Exception {
        signIn("zhangwei");
        SharedPrefUtilis.saveLoginInfo("zhangwei", "123456");
        // The first visit shows a SalonDialog; cancelling it closes the salon.
        SalonActivity left = focused(SalonActivity.class).get();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof SalonDialog && ask.isShowing());
        assertTrue(ask.findViewById(R.id.salon_cancel).performClick());
        waitUntil(() -> left.isFinishing());

        ActivityController<SalonActivity> controller = focused(SalonActivity.class);
        SalonActivity salon = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A blank number counts as missing.
        type(dialog, R.id.salon_phone, " ", R.id.salon_sure);
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        // A number the server reports as used keeps the dialog open.
        type(dialog, R.id.salon_phone, "13900139002", R.id.salon_sure);
        waitUntil(() -> "抱歉!该手机号码已被使用请输入有效号码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // A free number closes the dialog, is stored as the server user's code, and leaves a local
        // Phote row for zhangwei.
        type(dialog, R.id.salon_phone, "13700001111", R.id.salon_sure);
        waitUntil(() -> !dialog.isShowing());
        assertEquals("13700001111", server.userByName("zhangwei").get("code"));
        List<Phote> stored = ServiceFactory.getInstance(app).creatPhotoDetailDao().queryForAll();
        // Appending " and more" when more than one row exists makes the single assertion check
        // both the stored name and the row count.
        assertEquals("zhangwei", stored.get(0).getPhotoNum() + (stored.size() == 1 ? "" : " and more"));
        // Known now: neither the focus coming back nor a new visit asks again.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        focused(SalonActivity.class);
        // No newer dialog appeared, so the latest is still the first prompt.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // The two tiles start the chat room and the posts list.
        click(salon, R.id.layout1);
        CollegeJobsTest.opens(YoungChatRoomActicity.class, next(salon));
        click(salon, R.id.layout2);
        CollegeJobsTest.opens(NewBlogListActivity.class, next(salon));
    }

    private static boolean onRight(View row) {
        // Masks to the horizontal bits so a vertical gravity on the row does not spoil the
        // right-side check.
        return (((LinearLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    @Test
    public void chatRoomSortsByTimeSendsWithoutEmojiAndPullsOlderPages() throws Exception {
        signIn("zhangwei");
        YoungChatRoomActicity room = start(YoungChatRoomActicity.class, (Bundle) null);
        PullToRefreshListView list = list(room);
        waitRows(list, 5);
        String[] newest = {"今天讨论什么?", "聊聊无创通气", "好的", "我先说说我们科的经验", "最新一条消息"};
        // Five newest messages, oldest at the top; only the third, 好的, sits on the right as the
        // signed-in user's own.
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            assertTrue(shown(row).endsWith(newest[i] + "\n"));
            assertEquals(i == 2, onRight(row));
        }
        whileDown(() -> pull(room, list, false)); // the failed page is asked again
        // Pulling down adds three older messages above: eight rows, with 大家好 now first.
        pull(room, list, false);
        waitRows(list, 8);
        assertTrue(rowText(list, 0).endsWith("大家好\n"));

        click(room, R.id.quetion_issue);
        // An empty message is refused.
        assertEquals("说两句", ShadowToast.getTextOfLatestToast());
        ((EditText) room.findViewById(R.id.qustion_content)).setText("早上好\uD83D\uDE00\u2600");
        // The server keeps 早上好 without the two escaped characters typed after it, with user id 1;
        // the reloaded page shows it last and on the right, and the input is cleared.
        click(room, R.id.quetion_issue);
        waitRows(list, 5);
        Map<String, Object> sent = server.chats.get(server.chats.size() - 1);
        assertEquals("早上好 1", sent.get("content") + " " + sent.get("userId"));
        View last = row(list, 4);
        assertTrue(shown(last).endsWith("张伟\n早上好\n"));
        assertTrue(onRight(last));
        assertEquals("", text(room, R.id.qustion_content));
    }

    @Test
    public void postsPageClampLongTextsOpenImagesAndReloadAfterPublishing() throws Exception {
        signIn("zhangwei");
        // Counts every finished Volley request so the test can wait for both page-one loads before
        // reading rows.
        AtomicInteger answered = new AtomicInteger();
        app.getVolleyQueue().addRequestFinishedListener(request -> answered.incrementAndGet());
        ActivityController<NewBlogListActivity> controller = focused(NewBlogListActivity.class);
        NewBlogListActivity posts = controller.get();
        PullToRefreshListView list = list(posts);
        waitUntil(() -> answered.get() == 2); // page 1 loads on start and again on focus
        waitRows(list, 5);
        assertTrue(rowText(list, 0).contains("最新一条新鲜事\n沙龙开张啦。\n"));
        // Page two adds a single post.
        pull(posts, list, true);
        waitRows(list, 6);
        assertTrue(rowText(list, 5).contains("科室新年聚会"));
        // The ten-line post, laid out in the list: clamped to eight lines until "more" is tapped.
        ListView rows = list.getRefreshableView();
        // Selecting row 4 (after the headers) scrolls it to the top, so child 0 is that row laid
        // out in the list, which getLineCount needs.
        rows.setSelection(4 + rows.getHeaderViewsCount());
        CollegeJobsTest.idleFor(100);
        View tenLines = rows.getChildAt(0);
        TextView content = tenLines.findViewById(R.id.blog_content);
        // Ten lines laid out, eight allowed.
        assertEquals("读书笔记 10 8", text(tenLines, R.id.blog_title) + " " + content.getLineCount() + " " + content.getMaxLines());
        // Tapping more lifts the limit and hides the more control.
        assertTrue(tenLines.findViewById(R.id.blog_more).performClick());
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        assertFalse(tenLines.findViewById(R.id.blog_more).isShown());

        // The post without text, bound into a row that showed another post's text.
        View picture = rows(list).getView(2, row(list, 0), list.getRefreshableView());
        assertEquals("", text(picture, R.id.blog_content));
        assertEquals(View.VISIBLE, picture.findViewById(R.id.blog_img).getVisibility());
        assertTrue(picture.findViewById(R.id.blog_img).performClick());
        // Tapping the image opens the viewer with the server's absolute file URL.
        assertEquals(server.baseUrl() + "/files/entry.png",
                CollegeJobsTest.opens(ShowImageActivity.class, next(posts)).getStringExtra("url"));

        // A stale picked image is stored; opening the publish screen clears it.
        SharedPrefUtilis.saveSelectImagePath("/old.png", "3", "file:///old.png");
        click(posts, R.id.iv_right_icon);
        IssueNewthingActivity issue = start(IssueNewthingActivity.class,
                CollegeJobsTest.opens(IssueNewthingActivity.class, next(posts)));
        assertEquals("", SharedPrefUtilis.getSelectImagePath());
        // Someone else posts meanwhile; leaving the publish screen reloads the first page.
        Map<String, Object> fresh = new HashMap<>(server.newthings.get(0));
        // A copy of an existing post with a new title and the current time, so it sorts first.
        fresh.put("title", "刚刚发布");
        fresh.put("createTime", System.currentTimeMillis());
        server.newthings.add(fresh);
        click(issue, R.id.left);
        waitUntil(() -> rows(list).getCount() == 5
                && rowText(list, 0).contains("刚刚发布"));
        // Paging goes on from the reloaded first page.
        pull(posts, list, true);
        waitRows(list, 7);
        // After pause and stop, no receiver for the list's action remains registered.
        controller.pause().stop();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.newbloglistactivity.action")));
    }

    @Test
    public void publishNeedsTitleAndContentUploadsThePickedImageAndOffersSharing() throws Exception {
        signIn("zhangwei");
        // Clears any saved picked image so the screen starts without one.
        SharedPrefUtilis.saveSelectImagePath("", "", "");
        ActivityController<IssueNewthingActivity> controller = focused(IssueNewthingActivity.class);
        IssueNewthingActivity issue = controller.get();
        click(issue, R.id.right);
        assertEquals("请先输入标题", ShadowToast.getTextOfLatestToast());
        EditText title = issue.findViewById(R.id.title);
        // Builds 200 copies of one character; the field keeps 150 and shows a toast.
        title.setText(new String(new char[200]).replace('\0', '题'));
        assertEquals("您输入的文字过多，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(150, title.length());
        // A title with no content and no picture is refused.
        click(issue, R.id.right);
        assertEquals("您还未输入任何内容", ShadowToast.getTextOfLatestToast());

        // The host's part: a camera picture saved through the media store (which names its file).
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "ward.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting into the media store yields a row whose DATA column gives the file path used
        // below.
        Uri saved = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picture;
        try (Cursor row = app.getContentResolver().query(saved, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            picture = new File(row.getString(0));
        }
        // The parent folder may not exist yet; the bytes written are the server's entry.png.
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), server.files.get("/files/entry.png"));
        // The picker lists the one stored picture; choosing it finishes the picker and saves its
        // path and media id, the last segment of the insert URI.
        click(issue, R.id.add_image);
        ChangeImageActivity picker = start(ChangeImageActivity.class, next(issue));
        GridView grid = picker.findViewById(R.id.change_image_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        assertTrue(picker.isFinishing());
        assertEquals(picture.getPath() + " " + saved.getLastPathSegment(),
                SharedPrefUtilis.getSelectImagePath() + " " + SharedPrefUtilis.getSelectImageId());
        // Pausing and resuming with focus, as on return from the picker, shows the picked image
        // and keeps the screen open.
        controller.pause().resume().windowFocusChanged(true);
        assertFalse(issue.isFinishing());
        assertEquals(View.VISIBLE, issue.findViewById(R.id.image).getVisibility());

        title.setText("病房新貌");
        // Title plus picture is enough, so the content may stay empty.
        click(issue, R.id.right);
        waitUntil(() -> server.newthings.size() == 7);
        Map<String, Object> upload = server.uploads.get(0);
        // The uploaded size matches the file, and the post carries the upload's imgUrl with empty
        // content, hence the two spaces in the expected text.
        assertEquals(picture.length(), ((Number) upload.get("size")).longValue());
        Map<String, Object> post = server.newthings.get(6);
        assertEquals("病房新貌  " + upload.get("imgUrl"), post.get("title") + " " + post.get("content") + " " + post.get("imgUrl"));
        // Success offers sharing in a ShareNewThingDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareNewThingDialog);
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发布成功，分享到"));
    }

    /**
     * Reads a text view inside a given row or view rather than a whole screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
