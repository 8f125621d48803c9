/*
 * Exercises the Q&A screens under Robolectric against the test server: the question list with its
 * paging and relative times, the ask form and its input rules, the answers page with posting, and
 * the question search. questions signs a user in, or no one when given null, and starts the list;
 * tapRow clicks a row the way the list's item listener receives it. Each test checks both what the
 * screens show and what the server stored.
 */
package com.weldanor.chiesi;

import static com.weldanor.chiesi.LiteratureJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Q&A list, asking, answers, Q&A search. */
public class QuestionJobsTest extends AppHarness {

    private QuestionAndAnswerMeeting questions(String user) throws Exception {
        signIn(user);
        return start(QuestionAndAnswerMeeting.class, (Bundle) null);
    }

    /** Taps row i of the list as the user does (the list's item click). */
    private static void tapRow(PullToRefreshListView list, int i) {
        ListView view = list.getRefreshableView();
        // The inner list of a PullToRefreshListView carries header views, so data row i sits at
        // position headers + i, and the adapter is asked for the id at that same shifted position.
        int position = view.getHeaderViewsCount() + i;
        view.performItemClick(null, position, view.getAdapter().getItemId(position));
        // Runs the work the click posted, so the started intent is there when the test reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void questionListPagesWithTimesAskSearchAndOpen() throws Exception {
        QuestionAndAnswerMeeting screen = questions("zhangwei");
        assertEquals("会议问答", text(screen, R.id.tv_menu_title));
        PullToRefreshListView list = list(screen);
        // The first page holds five questions, newest first, with ages shown relative to now.
        waitRows(list, 5);
        assertTrue(rowText(list, 0).startsWith("刘洋\n向杨教授提问\n1小时前\n雾化器需要多久消毒一次?"));
        assertTrue(rowText(list, 2).contains("16小时前"));
        // Pulling with true appends page two (five to seven rows); pulling with false reloads page
        // one alone.
        pull(screen, list, true);
        waitRows(list, 7);
        assertTrue(rowText(list, 6).contains("3天前"));
        pull(screen, list, false);
        waitRows(list, 5);

        // Each entry point starts its own screen: my_question the ask form, the right icon the
        // search, a row tap the answers.
        click(screen, R.id.my_question);
        assertEquals(MyQuestionActivity.class.getName(), next(screen).getComponent().getClassName());
        click(screen, R.id.iv_right_icon);
        assertEquals(SeachActivity.class.getName(), next(screen).getComponent().getClassName());
        tapRow(list, 1);
        assertEquals(CatMoreAnswer.class.getName(), next(screen).getComponent().getClassName());

        // Signed out, the ask button is hidden.
        assertEquals(View.GONE, questions(null).findViewById(R.id.my_question).getVisibility());
    }

    @Test
    public void askPostsTheQuestionReturns200AndTheListReloads() throws Exception {
        QuestionAndAnswerMeeting screen = questions("zhangwei");
        waitRows(list(screen), 5);
        click(screen, R.id.my_question);
        Intent ask = next(screen);
        MyQuestionActivity form = start(MyQuestionActivity.class, ask);
        type(form, R.id.to_pquestion, "周主任");
        type(form, R.id.question_content, "早产儿贫血何时输血?");
        click(form, R.id.send_question);
        waitUntil(form::isFinishing);
        assertEquals("提交提问成功", ShadowToast.getTextOfLatestToast());
        // The form returns 200, and the server keeps the asked person and the asker's real name
        // with the eighth discussion.
        assertEquals(200, shadowOf(form).getResultCode());
        assertEquals(8, server.discussions.size());
        assertEquals("周主任", server.discussions.get(7).get("disName"));
        assertEquals("张伟", server.discussions.get(7).get("trueName"));

        // Handing that 200 back to the list makes it reload, with the new question on top aged 刚刚.
        shadowOf(screen).receiveResult(ask, 200, null);
        waitRows(list(screen), 5);
        assertTrue(rowText(list(screen), 0).startsWith("张伟\n向周主任提问\n刚刚\n早产儿贫血何时输血?"));
    }

    @Test
    public void askFormRulesLimitTheNameAndCheckEmptyFields() throws Exception {
        signIn("zhangwei");
        MyQuestionActivity form = start(MyQuestionActivity.class, (Bundle) null);
        View clear = form.findViewById(R.id.clear_btn);
        assertEquals(View.GONE, clear.getVisibility());
        // Each pair is typed and the kept text expected; the cuts fit a budget of ten units with a
        // Chinese character counting two: twelve letters keep ten, six characters keep five, and
        // 张三abcdefg (2×2 + 7 = 11 units) keeps 张三abcdef (10 units).
        String[][] cuts = {{"abcdefghijkl", "abcdefghij"}, {"abcdefghij", "abcdefghij"},
                {"一二三四五六", "一二三四五"}, {"一二三四五", "一二三四五"}, {"张三abcdefg", "张三abcdef"}};
        for (String[] cut : cuts) {
            type(form, R.id.to_pquestion, cut[0]);
            assertEquals(cut[0], cut[1], text(form, R.id.to_pquestion));
        }
        // The cuts raised this toast; the clear button shows while the field has text.
        assertEquals("请输入5个以内的汉字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(form, R.id.clear_btn);
        assertEquals("", text(form, R.id.to_pquestion));
        assertEquals(View.GONE, clear.getVisibility());

        // Empty fields are refused on the device in order, the asked person first.
        click(form, R.id.send_question);
        assertEquals("被提问人不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.to_pquestion, "周主任");
        click(form, R.id.send_question);
        assertEquals("提问内容不能为空", ShadowToast.getTextOfLatestToast());
        // Blank spaces pass the client check but the server refuses them: the form stays open and
        // the discussion count stays seven.
        type(form, R.id.question_content, "   ");
        click(form, R.id.send_question);
        waitUntil(() -> "提交提问失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(7, server.discussions.size());
    }

    @Test
    public void answersShowTheQuestionPageAndTakeAnAnswer() throws Exception {
        QuestionAndAnswerMeeting screen = questions("zhangwei");
        PullToRefreshListView questions = list(screen);
        waitRows(questions, 5);
        pull(screen, questions, true);
        waitRows(questions, 7);
        // Row 6 is on page two, the question asked three days ago.
        tapRow(questions, 6);
        CatMoreAnswer answers = start(CatMoreAnswer.class, next(screen));
        PullToRefreshListView list = list(answers);
        // The question appears in the list header, above five answers newest first.
        assertTrue(header(list).contains("刘洋\n向王教授提问\n3天前\n早产儿何时使用肺表面活性物质?"));
        waitRows(list, 5);
        assertTrue(rowText(list, 0).contains("最新一条回答"));
        pull(answers, list, true);
        waitRows(list, 7);
        assertTrue(rowText(list, 6).contains("出现呼吸窘迫时尽早使用"));

        // An empty answer is refused with a prompt.
        click(answers, R.id.quetion_issue);
        assertEquals("说两句", ShadowToast.getTextOfLatestToast());
        type(answers, R.id.qustion_content, "可参考胎龄和氧需求");
        click(answers, R.id.quetion_issue);
        // After posting, the list reloads page one: the server holds nine answers and the new one
        // is first.
        waitRows(list, 5);
        assertEquals(9, server.answers.size());
        assertTrue(rowText(list, 0).startsWith("张伟\n"));
        assertTrue(rowText(list, 0).contains("可参考胎龄和氧需求"));
        // (?s) lets . cross newlines, so the pattern finds one line holding a full yyyy-MM-dd
        // HH:mm:ss time anywhere in the row.
        assertTrue(rowText(list, 0).matches("(?s).*\n\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\n.*"));
        pull(answers, list, true); // paging restarts after the post: page 2 follows
        waitRows(list, 8);
    }

    @Test
    public void questionSearchPagesOpensAnswersAndShowsNoResult() throws Exception {
        QuestionAndAnswerMeeting screen = questions("zhangwei");
        click(screen, R.id.iv_right_icon);
        SeachActivity search = start(SeachActivity.class, next(screen));
        PullToRefreshListView list = list(search);
        // Searching with an empty box lists the questions, five per page.
        click(search, R.id.search_btn);
        waitRows(list, 5);
        whileDown(() -> pull(search, list, true)); // the failed page is asked again
        pull(search, list, true);
        waitRows(list, 7);
        type(search, R.id.search_input, "哮喘");
        click(search, R.id.search_btn);
        // A keyword narrows the list to one row, led by the person asked and then the asker line.
        waitRows(list, 1);
        assertTrue(rowText(list, 0).startsWith("陈教授\n提问人：刘洋\n"));
        assertTrue(rowText(list, 0).matches("(?s).*\n\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\n.*"));
        tapRow(list, 0);
        assertEquals(CatMoreAnswer.class.getName(), next(search).getComponent().getClassName());

        // A term with no match leaves the list empty and shows the no_result text in the empty
        // view.
        type(search, R.id.search_input, "zzz");
        click(search, R.id.search_btn);
        waitRows(list, 0);
        assertEquals(app.getString(R.string.no_result), text(search, R.id.empty_view));
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
    }
}
