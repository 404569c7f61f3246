/*
 * Robolectric test of the category list opened from the home screen's discover tab and filtered by
 * the area picked on the location screen. The area helper opens the location screen from the list,
 * clicks an area row and passes that screen's result intent back. The test then waits for the list
 * to refill or the empty view to show. Local servers run for the test in a try-with-resources
 * block, so they close even when an assertion fails.
 */
package kr.co.velnozo.app.screen.category;

import static kr.co.velnozo.app.VelnozoStart.click;
import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static kr.co.velnozo.app.VelnozoStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.location.LocationSelectActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryDetailActivityTest {

    /** Picks the area at this row of the location screen the list opens, and hands its result back. */
    private static void area(CategoryDetailActivity category, int row) throws InterruptedException {
        category.findViewById(R.id.base_location_imageButton).performClick();
        LocationSelectActivity location = open(category, LocationSelectActivity.class);
        ((LinearLayout) location.findViewById(R.id.area_container_layout)).getChildAt(row).performClick();
        // The result code is RESULT_OK here whatever the location screen set; only its result
        // intent is passed on.
        shadowOf(category).receiveResult(location.getIntent(), Activity.RESULT_OK, shadowOf(location).getResultIntent());
    }

    /** Discover -> a category: nationwide, then an area without its contents (the empty view), then the area that has them. */
    @Test
    public void categoryByArea() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(context)) {
            ZumoSharedPreference.setString(context, "encryption_user_no", VelnozoStart.MEMBER);
            Activity home = follow(launch(context));
            home.findViewById(R.id.discover_imageView).performClick();
            // Retried until the festival label is found and clicked, since the discover content
            // loads from the server.
            runUntil(() -> click(home.getWindow().getDecorView(), home.getString(R.string.category_festival)));
            CategoryDetailActivity category = open(home, CategoryDetailActivity.class);
            RecyclerView list = category.findViewById(R.id.recyclerView);
            View empty = category.findViewById(R.id.empty_layout);

            // The wait ends once there are more than 30 items; the nationwide count must then be
            // exactly 31.
            runUntil(() -> list.getAdapter().getItemCount() > 30);
            assertEquals(31, list.getAdapter().getItemCount());
            assertTrue(texts(category).toString(), texts(category).contains("겨울 빛 축제"));

            // Row 2 is an area without festival contents, so the empty view appears.
            area(category, 2);
            runUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, empty.getVisibility());

            // Row 1 brings back the same 31 items and hides the empty view.
            area(category, 1);
            runUntil(() -> empty.getVisibility() != View.VISIBLE);
            assertEquals(31, list.getAdapter().getItemCount());
        }
    }
}
