/*
 * Checks three rules behind the college and salon screens under Robolectric: how vote counts
 * fetched again on resume merge into entries already listed, how a chat room orders messages by
 * their creation time, and what EmojiFilter strips from text. The vote test edits the stub
 * server's select rows between a pause and a resume, then polls the shown adapter until the fresh
 * count appears. The chat test builds the room activity without creating it and calls its
 * sortChatTime method by reflection.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListAdapter;

import com.weldanor.chiesi.entity.Chat;
import com.weldanor.chiesi.entity.Select;
import com.weldanor.chiesi.utils.EmojiFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Rules of the college and salon screens: vote merging, chat order, emoji filtering. */
public class CollegeRulesTest extends AppHarness {

    /**
     * Reads the vote text of adapter row i; the cast holds because this list's items are Select
     * entries.
     */
    private static String vote(ListAdapter entries, int i) {
        return ((Select) entries.getItem(i)).getVote();
    }

    @Test
    public void votesMergeIntoEntriesByNameWithoutTheUnit() throws Exception {
        signIn("zhangwei");
        ActivityController<SelectActivity> controller = CollegeJobsTest.entries("选手介绍", "3", 10);
        ListAdapter entries = rows(list(controller.get()));
        // Row 0's count is raised on the server, so the wait below can only pass once counts have
        // been fetched again.
        server.selects.get(0).put("vote", 30);
        // An entry beyond the page with the same name, listed later: its count wins.
        server.selects.get(10).put("name", "选手二");
        // The removal comes after the rename, because removing index 2 first would shift the entry
        // that index 10 is meant to reach.
        server.selects.remove(2);
        // The pause and resume cycle makes the screen fetch counts again, and the adapter captured
        // above is the one updated, so the wait can read it directly.
        controller.pause().resume();
        waitUntil(() -> "30".equals(vote(entries, 0)));
        assertEquals("1", vote(entries, 1));
        // No count for the entry any more: it keeps its own.
        assertEquals("5 3", vote(entries, 2) + " " + vote(entries, 3));
    }

    @Test
    public void chatMessagesSortByParsedTimeOldestFirstTiesInArrivalOrder() {
        // The activity is only built, so no lifecycle method runs and only the sorting method is
        // exercised.
        YoungChatRoomActicity room = Robolectric.buildActivity(YoungChatRoomActicity.class).get();
        List<Chat> chats = new ArrayList<>();
        // Times mix padded and unpadded months and days, and b and c name the same instant. The
        // expected order "debca" traces as: d unreadable, then e in 2014, then b and c tied and
        // kept in arrival order, then a on the tenth.
        String[][] arrived = {{"a", "2015-1-10 08:00:00"}, {"b", "2015-1-9 08:00:00"},
                {"c", "2015-01-09 08:00:00"}, {"d", "昨天"}, {"e", "2014-12-31 23:59:59"}};
        for (String[] one : arrived) {
            Chat chat = new Chat();
            chat.setContent(one[0]);
            chat.setCreateTime(one[1]);
            chats.add(chat);
        }
        // The list is sorted in place, since the order is read back from the same list object
        // passed in.
        ReflectionHelpers.callInstanceMethod(room, "sortChatTime", ClassParameter.from(List.class, chats));
        StringBuilder order = new StringBuilder();
        for (Chat chat : chats) {
            order.append(chat.getContent());
        }
        // An unreadable time counts as the oldest.
        assertEquals("debca", order.toString());
    }

    @Test
    public void emojiFilterKeepsTextAndDropsEmoji() {
        // Each escaped sequence is removed whole, including the code units that follow it, while
        // the Chinese text, full-width punctuation, ASCII letters and digits stay.
        assertEquals("早上好，Hi! 123。", EmojiFilter.filterEmoji("早上好\uD83D\uDE00，Hi! 123\u2600\uFE0F。"));
        assertEquals("1家", EmojiFilter.filterEmoji("1\u20E3家\u2764\u200D\uD83D\uDD25"));
        // Every character here is dropped, so the result is the empty string; the list ends with
        // an unpaired high surrogate, so a lone half is removed too.
        assertEquals("", EmojiFilter.filterEmoji("\u2B50\u3030\u303D\u3297\u3299\u2934\u2194\u231A\u2605\uD83C"));
        // Symbols such as ©, ® and ™, accented Latin, a fraction and a full-width tilde all pass
        // unchanged, so the filter is not a plain strip of non-ASCII text.
        assertEquals("（注）©®™ àü½ ～", EmojiFilter.filterEmoji("（注）©®™ àü½ ～"));
        // Characters beyond the BMP go too, CJK extension B included.
        assertEquals("野家", EmojiFilter.filterEmoji("\uD842\uDFB7野家"));
        // A null input comes back as null rather than as an empty string.
        assertNull(EmojiFilter.filterEmoji(null));
    }
}
