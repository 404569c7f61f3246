/*
 * Opens an editor's pick from the home discover tab and checks the list's paging, a like made in
 * the list, and the like state that the detail hands back. The servers live in try-with-resources,
 * so they close even when an assertion fails.
 */
package kr.co.velnozo.app.screen.editor;

import static kr.co.velnozo.app.VelnozoStart.click;
import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.detail.DetailActivity;
import kr.co.velnozo.app.server.LocalServers;
import z.likebutton.LikeButton;
import z.likebutton.ListLikeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorsPickActivityTest {

    private static ListLikeButton like(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so callers
        // first wait for the row.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.likeButton);
    }

    /** Discover -> an editor's pick: its first page of 30, the next page on scroll, a like in the list, a like changed in the detail. */
    @Test
    public void picksPageLikeAndDetailResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(context)) {
            ZumoSharedPreference.setString(context, "encryption_user_no", VelnozoStart.MEMBER);
            Activity home = follow(launch(context));
            home.findViewById(R.id.discover_imageView).performClick();
            String title = servers.content.data().at("/discover/listEdrcInfo/0/title").asText();
            // Retried until the pick's title is on screen and has been clicked.
            runUntil(() -> click(home.getWindow().getDecorView(), title));
            EditorsPickActivity picks = open(home, EditorsPickActivity.class);

            RecyclerView list = picks.findViewById(R.id.recyclerView);
            // the header row and the first page
            runUntil(() -> list.getAdapter().getItemCount() == 31);
            assertEquals(31, list.getAdapter().getItemCount());
            // Scrolls at most 5 times while only the first page is loaded, and waits after each
            // scroll for the count to grow.
            for (int i = 0; i < 5 && list.getAdapter().getItemCount() == 31; i++) {
                list.scrollBy(0, 100000);
                runUntil(() -> list.getAdapter().getItemCount() > 31);
            }
            // 32 means the next page added exactly one pick in this data set.
            assertEquals(32, list.getAdapter().getItemCount());

            list.scrollToPosition(0);
            // Row 1 is the first pick under the header; it must be bound again after scrolling
            // back.
            runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
            like(list, 1).performClick();
            JsonNode first = servers.content.data().at("/contents/0/contents_no");
            // JsonNode equality compares JSON values, so this waits until the first stored like is
            // contents/0's number.
            runUntil(() -> servers.content.data().at("/likes/1001/0").equals(first));
            assertEquals(first, servers.content.data().at("/likes/1001/0"));
            assertTrue(like(list, 1).isLiked());

            // the detail shows the like, is unliked there, and the list follows its result
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            DetailActivity detail = open(picks, DetailActivity.class);
            LikeButton detailLike = detail.findViewById(R.id.likeButton);
            runUntil(detailLike::isLiked);
            detailLike.performClick();
            runUntil(() -> servers.content.data().at("/likes/1001").size() == 0);
            detail.finish();
            // Robolectric does not deliver a result on finish, so the detail's result intent is
            // handed to picks here.
            shadowOf(picks).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
            runUntil(() -> !like(list, 1).isLiked());
            assertFalse(like(list, 1).isLiked());
        }
    }
}
