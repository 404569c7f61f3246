/*
 * Walks the search screen from the home menu through its filter panel, an area picked in
 * LocationSelectActivity and a day picked in CalendarActivity, then through a keyword search with
 * paging and a like in the list. The filter helper opens the panel, taps tags by their text and
 * closes the panel, which runs the search, then waits until no LoadingDialog is showing. Results
 * of the picker screens are passed back to the search screen by hand with receiveResult, using
 * each picker's own intent as the request. Expected titles come from the local content server's
 * data.
 */
package kr.co.velnozo.app.screen.search;

import static kr.co.velnozo.app.VelnozoStart.click;
import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static kr.co.velnozo.app.VelnozoStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.location.LocationSelectActivity;
import kr.co.velnozo.app.screen.tutorial.TutorialActivity;
import kr.co.velnozo.app.server.LocalServers;
import kr.co.velnozo.app.widget.LoadingDialog;
import z.likebutton.ListLikeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Sets the filter panel's tags by their texts, closes it (which searches) and waits for the answer. */
    private static void filter(SearchActivity search, String... tags) throws InterruptedException {
        // The panel must be open before its tags can be found by text in the window's decor view.
        search.findViewById(R.id.filter_imageButton).performClick();
        for (String tag : tags) {
            // runUntil retries until click finds and taps a view with this text, so tags that
            // appear only after loading are still reached.
            runUntil(() -> click(search.getWindow().getDecorView(), tag));
        }
        search.findViewById(R.id.close_textView).performClick();
        // the screen drops a search asked while one is loading: wait until this one's answer came
        runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /**
     * Polls the screen's texts for the title, then asserts with the texts as the message, so a
     * failure prints what was shown.
     */
    private static void waitFor(SearchActivity search, String title) throws InterruptedException {
        runUntil(() -> texts(search).contains(title));
        assertTrue(texts(search).toString(), texts(search).contains(title));
    }

    @Test
    public void keywordTagsAreaDatePagingAndLike() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(context)) {
            ZumoSharedPreference.setString(context, "encryption_user_no", VelnozoStart.MEMBER);
            Activity home = follow(launch(context));
            home.findViewById(R.id.search_imageButton).performClick();
            SearchActivity search = open(home, SearchActivity.class);
            // the tutorial, the first time
            assertEquals("search_tutorial_2", open(search, TutorialActivity.class).getIntent().getStringExtra("intent_tutorial_type"));

            // interest tag and this weekend; the area (nothing there); a date of the calendar in place of the weekend
            String deep = servers.content.data().at("/contents/1/title").asText();
            // Two tags are chosen in one pass of the panel; the answer must contain the title of
            // the second content in the server data.
            filter(search, "#친구", "#이번주말");
            waitFor(search, deep);
            // Taps the area tag; the test then expects LocationSelectActivity to have been started
            // from the search screen.
            filter(search, "#지역선택");
            LocationSelectActivity location = open(search, LocationSelectActivity.class);
            ((LinearLayout) location.findViewById(R.id.area_container_layout)).getChildAt(1).performClick();
            // Child 1 of the area container, the second entry, is tapped; its result intent goes
            // back to the search screen with RESULT_OK.
            shadowOf(search).receiveResult(location.getIntent(), Activity.RESULT_OK, shadowOf(location).getResultIntent());
            // The panel is closed again here to run the search with the chosen area.
            search.findViewById(R.id.close_textView).performClick();
            View none = search.findViewById(R.id.no_result_layout);
            // Waits for both the empty-result layout and the earlier title being gone, so a list
            // still showing the former answer does not pass.
            runUntil(() -> none.getVisibility() == View.VISIBLE && !texts(search).contains(deep));
            assertEquals(View.VISIBLE, none.getVisibility());
            // the area tag taken off in the strip of chosen tags
            assertTrue(click(search.getWindow().getDecorView(), "#서울"));
            // The earlier title comes back once the area tag is taken off.
            waitFor(search, deep);
            filter(search, "#기간지정");
            CalendarActivity calendar = open(search, CalendarActivity.class);
            // Taps today's day of the month as text, for example "7" on the seventh.
            assertTrue(click(calendar.getWindow().getDecorView(), String.valueOf(Calendar.getInstance().get(Calendar.DATE))));
            calendar.findViewById(R.id.confirm_textView).performClick();
            // The calendar's result intent goes back to the search screen the same way as the
            // area's.
            shadowOf(search).receiveResult(calendar.getIntent(), Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
            search.findViewById(R.id.close_textView).performClick();
            // the date's tag in place of the weekend's
            waitFor(search, String.format("#%1$tm/%1$td", Calendar.getInstance()));
            // The weekend tag must be gone once a date is chosen.
            assertFalse(texts(search).contains("#이번주말"));
            assertTrue(texts(search).contains(deep));

            // a keyword in a new search: the first page, the next one on scroll, a like in the list
            home.findViewById(R.id.search_imageButton).performClick();
            // A second SearchActivity is opened from home for a search that starts without filter
            // tags.
            SearchActivity keyword = open(home, SearchActivity.class);
            ((EditText) keyword.findViewById(R.id.keyword_editText)).setText("축제");
            keyword.findViewById(R.id.search_textView).performClick();
            RecyclerView list = keyword.findViewById(R.id.recyclerView);
            // The first answer of this search fills 31 rows, one more than the notice list.
            runUntil(() -> list.getAdapter().getItemCount() == 31);
            // Same paging loop as the notice test: stops at the first count other than 31, and the
            // assertion demands exactly one more row.
            for (int i = 0; i < 5 && list.getAdapter().getItemCount() == 31; i++) {
                list.scrollBy(0, 100000);
                runUntil(() -> list.getAdapter().getItemCount() > 31);
            }
            assertEquals(32, list.getAdapter().getItemCount());
            list.scrollToPosition(0);
            // The like is tried on adapter position 1, the second row, once it is laid out after
            // scrolling back up.
            runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
            ListLikeButton like = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.likeButton);
            like.performClick();
            // The server's data at /likes/1001 must then hold one entry, and the button must
            // report itself liked.
            runUntil(() -> servers.content.data().at("/likes/1001").size() == 1);
            assertTrue(like.isLiked());
        }
    }
}
