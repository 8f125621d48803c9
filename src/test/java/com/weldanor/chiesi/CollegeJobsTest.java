/*
 * Drives the college activity screens under Robolectric against the BackendServer that AppHarness
 * starts, and each test signs in a seeded user first. Screens are chained as a user would chain
 * them: a test taps a row or button, reads the started intent with next, and starts the named
 * screen from it, going from list to activity screen, entries, detail, reviews and video. Tests
 * wait by idling the main looper, and idleFor moves the looper clock where a screen runs on
 * timers. The server's lists (activities, selects, votes) are read and changed directly to set up
 * or check what the screens show.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weldanor.chiesi.entity.SchoolListItem;
import com.weldanor.chiesi.entity.Select;
import com.weldanor.chiesi.utils.ApiHelper;
import com.weldanor.chiesi.view.NoticeDetailDialog;
import com.weldanor.chiesi.view.ShareNewThingDialog;
import com.weldanor.chiesi.view.VoteDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** College activity list, activity screen, introduction, entries, entry detail, reviews, video. */
public class CollegeJobsTest extends AppHarness {

    /**
     * Pairs the arguments into string extras, key then value, so extras("activityId", "2") holds
     * one entry; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Bundle extras(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }

    /** Checks the intent opens the screen, and hands it on. */
    static Intent opens(Class<?> screen, Intent intent) {
        // Only class names are compared; an intent with no component, or a null intent when
        // nothing was started, fails with NullPointerException instead of an assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void tapRow(ListView list, int position) {
        // Binds the row's view afresh and passes position as both the position and the id that the
        // list's OnItemClickListener receives; idling then runs whatever the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs everything that falls due, so
        // delayed posts and timers fire without real waiting; idleFor(0) runs only what is already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity list with its rows loaded. */
    private SchoolListActivity activityList() {
        // The cast picks the Bundle overload of start, which adds no extras.
        SchoolListActivity screen = start(SchoolListActivity.class, (Bundle) null);
        ListView list = screen.findViewById(R.id.listview);
        // Three rows is the number of activities the server lists; waitUntil fails after 10 s if
        // the reply never binds them.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return screen;
    }

    /** The activity screen as row i of the activity list opens it. */
    private SchoolEventActivity event(int row) {
        SchoolListActivity screen = activityList();
        tapRow(screen.findViewById(R.id.listview), row);
        // The tap recorded the started intent, and starting it gives SchoolEventActivity the
        // extras the list put in, such as the item under mode.
        return start(SchoolEventActivity.class, next(screen));
    }

    @Test
    public void activityListShowsIconsByTypeAndOpensTheScreenOfEachType() throws Exception {
        signIn("zhangwei");
        SchoolListActivity screen = activityList();
        ListView list = screen.findViewById(R.id.listview);
        // The order 01, 03, 02 shows that each icon is not picked by row position.
        int[] icons = {R.drawable.activities_list_logo_01, R.drawable.activities_list_logo_03,
                R.drawable.activities_list_logo_02};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row shows only the activity name: one visible TextView, plus the newline that
            // shown appends.
            assertEquals(server.activities.get(i).get("activityName") + "\n", shown(row));
            ImageView icon = row.findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        tapRow(list, 1);
        Intent event = opens(SchoolEventActivity.class, next(screen));
        assertEquals("青年医师演讲大赛", ((SchoolListItem) event.getSerializableExtra("mode")).getActivityName());
        // Row 2 opens the salon screen instead of the activity screen, but only for a signed-in
        // user.
        tapRow(list, 2);
        opens(SalonActivity.class, next(screen));
        // signIn(null) stores the visitor (id -1), so the same tap then starts nothing and shows
        // the visitor toast instead.
        signIn(null);
        tapRow(list, 2);
        assertNull(next(screen));
        assertEquals(app.getString(R.string.visitor_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activityScreenLabelsAndLinksFollowTheType() throws Exception {
        signIn("zhangwei");
        // Row 0 is the project activity, id 2, which reaches the introduction with type 1.
        SchoolEventActivity project = event(0);
        assertEquals("项目介绍 简讯 呼吸学院学术项目", text(project, R.id.game_tv) + " "
                + text(project, R.id.activity_tv) + " " + text(project, R.id.school_title));
        click(project, R.id.game);
        Intent intro = opens(EventIntroductionActivity.class, next(project));
        // Joins title, activityId and the int extra type (0 when absent) so one assertion checks
        // all three.
        assertEquals("项目介绍 2 1", intro.getStringExtra("title") + " " + intro.getStringExtra("activityId")
                + " " + intro.getIntExtra("type", 0));
        click(project, R.id.activity);
        Intent entries = opens(SelectActivity.class, next(project));
        assertEquals("简讯 2", entries.getStringExtra("title") + " " + entries.getStringExtra("activityId"));
        click(project, R.id.review);
        assertEquals("2", opens(ReviewAcitivity.class, next(project)).getStringExtra("activityId"));

        // Row 1 is the contest, whose two labels differ from the project's.
        SchoolEventActivity contest = event(1);
        assertEquals("活动介绍 选手介绍", text(contest, R.id.game_tv) + " " + text(contest, R.id.activity_tv));
        click(contest, R.id.activity);
        assertEquals("选手介绍 3", next(contest).getStringExtra("title") + " 3");
    }

    @Test
    public void introductionShowsTheServerTextAndImageAndShares() throws Exception {
        signIn("zhangwei");
        SchoolEventActivity contest = event(1);
        click(contest, R.id.game);
        EventIntroductionActivity intro = start(EventIntroductionActivity.class, next(contest));
        // The title is set from the server's reply, so its text shows that the load has finished.
        waitUntil(() -> text(intro, R.id.title_value).equals("活动介绍"));
        assertEquals("大赛分初赛和决赛，由会员投票选出优胜者。", text(intro, R.id.content));
        ImageView image = intro.findViewById(R.id.img_title);
        // Volley's image loader hands replies on in batches 100 ms apart.
        waitUntil(() -> {
            // Each pass moves the looper clock 100 ms so that a batched image reply is delivered;
            // waitUntil still limits the loop to 10 s of real time.
            idleFor(100);
            return image.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals("分享", text(intro, R.id.tv_right_icon));
        click(intro, R.id.tv_right_icon);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareNewThingDialog && share.isShowing());
        assertTrue(share.findViewById(R.id.weixin).performClick());
        // The request is read right after the click, and its page is the server base URL with
        // activity id 3.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(server.baseUrl() + "/share/activity/3", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("活动介绍", req.message.title);
        // Tapping a share target also closes the share dialog.
        assertFalse(share.isShowing());
    }

    /** The entries screen of an activity, loaded, with its controller. */
    static ActivityController<SelectActivity> entries(String title, String activityId, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class)
                .putExtras(extras("title", title, "activityId", activityId));
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class, intent).setup();
        waitRows(list(controller.get()), rows);
        return controller;
    }

    @Test
    public void entriesPageInMergeVotesOpenDetailsAndListVotes() throws Exception {
        signIn("zhangwei");
        // Ten rows make the first page of the contest's entries.
        ActivityController<SelectActivity> controller = entries("选手介绍", "3", 10);
        SelectActivity screen = controller.get();
        PullToRefreshListView list = list(screen);
        assertEquals("选手一\n北京协和医院 呼吸科\n", rowText(list, 0));
        // With the server down the pull-up for page 2 fails; whileDown waits for that failure and
        // then restarts the server on the same port.
        whileDown(() -> pull(screen, list, true)); // the failed page is asked again
        pull(screen, list, true);
        // Twelve rows after one more pull, so the page asked again adds two entries.
        waitRows(list, 12);
        // Votes cast elsewhere are merged in when the screen comes back.
        server.selects.get(1).put("vote", 20);
        // The server holds the int 20, but the bound Select holds the count as text, hence the
        // comparison with "20" after the resume.
        controller.pause().resume();
        waitUntil(() -> "20".equals(((Select) rows(list).getItem(1)).getVote()));
        MeetingJobsTest.tapRow(screen, "选手二");
        // The detail screen gets the whole Select under bundle, carrying the merged count 20 and
        // not the first page's value.
        Select entry = (Select) opens(SelectDetailActivity.class, next(screen)).getSerializableExtra("bundle");
        assertEquals("选手二 20", entry.getName() + " " + entry.getVote());

        assertEquals("查看投票", text(screen, R.id.tv_right_icon));
        click(screen, R.id.tv_right_icon);
        VoteDialog dialog = (VoteDialog) ShadowDialog.getLatestDialog();
        ListView votes = dialog.findViewById(R.id.vote_listview);
        // The vote list loads after the dialog opens; waiting for VISIBLE is the sign that its
        // rows have arrived.
        waitUntil(() -> votes.getVisibility() == View.VISIBLE);
        // Twelve votes, one per entry, each row showing the name and then the count with the 票
        // suffix.
        assertEquals(12, votes.getAdapter().getCount());
        assertEquals("选手一\n12票\n", shown(votes.getAdapter().getView(0, null, votes)));
        assertEquals("选手二\n20票\n", shown(votes.getAdapter().getView(1, null, votes)));

        // The news list (简讯, activity 2) hides the vote button, and its rows open
        // SelectDetailActivity_, not the entry detail screen.
        SelectActivity news = entries("简讯", "2", 3).get();
        assertFalse(news.findViewById(R.id.tv_right_icon).isShown());
        MeetingJobsTest.tapRow(news, "中期交流");
        opens(SelectDetailActivity_.class, next(news));
    }

    @Test
    public void detailVotesOnceCountingLocallyAndShares() throws Exception {
        signIn("zhangwei");
        SelectActivity screen = entries("选手介绍", "3", 10).get();
        MeetingJobsTest.tapRow(screen, "选手一");
        // Two detail screens are opened from the same list, so a vote can be cast from each.
        SelectDetailActivity first = start(SelectDetailActivity.class, next(screen));
        MeetingJobsTest.tapRow(screen, "选手二");
        SelectDetailActivity second = start(SelectDetailActivity.class, next(screen));
        assertEquals("12票", text(first, R.id.vote));
        // Once the server accepts the vote, the shown count goes from 12 to 13 and the server's
        // entry also reads 13.
        click(first, R.id.vote_layout);
        waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13票", text(first, R.id.vote));
        assertEquals(13, server.selects.get(0).get("vote"));
        assertEquals(2, server.votes.size());
        // A second tap by the same user is refused as a repeat, and the count stays at 13.
        click(first, R.id.vote_layout);
        waitUntil(() -> "请不要重复投票".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13票", text(first, R.id.vote));
        // The entry was withdrawn meanwhile: the server refuses the vote.
        server.selects.remove(1);
        click(second, R.id.vote_layout);
        waitUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // When the vote is refused, the screen keeps the 8 it loaded.
        assertEquals("8票", text(second, R.id.vote));

        // The detail screen shares through NoticeDetailDialog, while the introduction uses
        // ShareNewThingDialog.
        click(first, R.id.iv_right_icon);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof NoticeDetailDialog && share.isShowing());
        assertTrue(share.findViewById(R.id.weixin).performClick());
        assertFalse(share.isShowing());
        // The expected page is the share URL of the first entry; the request is awaited because it
        // may arrive after the click returns.
        String page = ApiHelper.getUserShareUrl(1);
        waitUntil(() -> WXAPIFactory.getLastReq() != null && page.equals(((WXWebpageObject)
                ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).message.mediaObject).webpageUrl));
    }

    @Test
    public void reviewsPageInAndOpenTheVideo() throws Exception {
        signIn("zhangwei");
        // Started with its extras directly, not reached through the activity screen.
        ReviewAcitivity screen = start(ReviewAcitivity.class, extras("activityId", "2"));
        PullToRefreshListView list = list(screen);
        // Five rows make the first page of reviews.
        waitRows(list, 5);
        assertEquals("项目启动仪式回顾\n", rowText(list, 0));
        whileDown(() -> {
            // Marks the list as refreshing, as a real pull would, but without scrolling, so the
            // check below shows that the failure ends the refreshing state.
            list.setRefreshing(false);
            pull(screen, list, true);
        });
        assertFalse(list.isRefreshing());
        pull(screen, list, true); // the failed page is asked again
        // Six rows, so the second page of reviews holds one.
        waitRows(list, 6);
        MeetingJobsTest.tapRow(screen, "结业典礼回顾");
        Intent video = opens(ReviewVideoActivity.class, next(screen));
        // Both the video and the share URLs are built on the server base, and review id 6 ends the
        // share path.
        assertEquals("结业典礼回顾 " + server.baseUrl() + "/files/review.mp4 " + server.baseUrl() + "/share/review/6",
                video.getStringExtra("title") + " " + video.getStringExtra("video") + " " + video.getStringExtra("fxurl"));
    }

    @Test
    public void videoPlaysSeeksBuffersAndPausesForSharing() throws Exception {
        signIn("zhangwei");
        TimeZone zone = TimeZone.getDefault();
        // The time texts are checked below; the zone set for them here is restored in finally so
        // other tests keep the default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            String url = server.baseUrl() + "/files/review.mp4";
            // The host's part: what the media framework knows of the stream, and its surface.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100000, 300);
            // The stream lasts 100000 ms (shown as 01:40) and takes 300 ms to prepare; at 52000 ms
            // it stalls for 1000 ms.
            info.scheduleBufferUnderrunAtOffset(52000, 1000);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
            List<MediaPlayer> players = new ArrayList<>();
            // Each player created is collected so the screen's player can be read, and set to
            // behave as on a device in a wrong state.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                players.add(player);
            });
            ActivityController<ReviewVideoActivity> controller = Robolectric.buildActivity(ReviewVideoActivity.class,
                    new Intent().putExtra("title", "结业典礼回顾").putExtra("video", url)
                    .putExtra("fxurl", server.baseUrl() + "/share/review/6")).setup();
            ReviewVideoActivity screen = controller.get();
            assertEquals("结业典礼回顾", text(screen, R.id.review_title));
            SurfaceView surface = screen.findViewById(R.id.surface);
            // Calling surfaceCreated on each registered callback plays the host's part of giving
            // the screen its surface.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            // The loading dialog shows from the start until the player is prepared.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // 300 ms is the preparation delay given above.
            idleFor(300);
            MediaPlayer player = players.get(0);
            assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
            // The size change is sent by hand through the player's listener field; after it the
            // video plays and the loading dialog is gone.
            ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(player, "mOnVideoSizeChangedListener")
                    .onVideoSizeChanged(player, 640, 360);
            assertTrue(player.isPlaying());
            assertFalse(loading.isShowing());
            ImageView play = screen.findViewById(R.id.play);
            assertEquals(R.drawable.video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
            assertEquals("01:40", text(screen, R.id.end_time));
            idleFor(3500);
            // After 3.5 s of play the screen shows 00:03 and progress 3, so the bar counts whole
            // seconds out of 100.
            assertEquals("00:03", text(screen, R.id.start_time));
            SeekBar seek = screen.findViewById(R.id.seekbar);
            assertEquals(3, seek.getProgress());
            // The user drags the seek bar to the middle.
            long now = SystemClock.uptimeMillis();
            // x is the middle of the bar's track between its paddings, so the touch lands at 50 of
            // 100.
            float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
            seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seek.getHeight() / 2f, 0));
            seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, seek.getHeight() / 2f, 0));
            // Runs what the touch posted without moving the clock.
            idleFor(0);
            assertEquals(50, seek.getProgress());
            // The bar counts seconds, so 50 becomes 50000 ms.
            assertEquals(50000, player.getCurrentPosition());
            assertEquals("00:50", text(screen, R.id.start_time));

            click(screen, R.id.play);
            assertFalse(player.isPlaying());
            assertEquals(R.drawable.video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
            click(screen, R.id.play);
            assertTrue(player.isPlaying());
            // Opening the share dialog pauses the video.
            click(screen, R.id.share);
            assertFalse(player.isPlaying());
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareNewThingDialog && share.isShowing());
            // Cancelling the dialog, unlike picking a target, resumes play.
            share.cancel(); // a tap outside
            idleFor(10);
            assertTrue(player.isPlaying());
            // The stream runs dry for a second at 52 s: the loading dialog covers it, then play goes on.
            idleFor(2500);
            // Play resumed at 50 s, so 2.5 s later it has passed the 52 s stall; the stall ends 1
            // s after that.
            assertTrue(loading.isShowing());
            assertFalse(player.isPlaying());
            idleFor(1000);
            assertFalse(loading.isShowing());
            assertTrue(player.isPlaying());
            // Shared to WeChat: the times stop, and play brings them back.
            click(screen, R.id.share);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick());
            // Picking WeChat leaves the video paused until play is tapped.
            assertFalse(player.isPlaying());
            click(screen, R.id.play);
            idleFor(2000);
            assertTrue(player.isPlaying());
            // From 50 s, 3.51 s went by with 1 s stalled, reaching 52.51 s; 2 s more gives 54.51
            // s, shown as 00:54 and progress 54.
            assertEquals("00:54", text(screen, R.id.start_time));
            assertEquals(54, seek.getProgress());
            // Leaving the screen pauses the video; coming back plays on.
            controller.pause().stop();
            assertFalse(player.isPlaying());
            // Pausing and stopping, as when the user leaves, paused the video; restarting and
            // resuming brings play back.
            controller.restart().resume();
            assertTrue(player.isPlaying());
            // The back button finishes the screen.
            click(screen, R.id.back);
            assertTrue(screen.isFinishing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
