/*
 * Drives the app from launch through the home menu to the notice list and one notice's detail
 * page, under Robolectric against local servers that also supply the expected notice HTML. It
 * checks that the list pages on scroll, that the detail WebView loads the notice text and that the
 * page's WebViewClient answers a toapp: link and a tel: link.
 */
package kr.co.velnozo.app.screen.notice;

import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.detail.WebViewActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /** Home menu -> notices: a page of 30, the last one on scroll, a notice's HTML and its toapp: and tel: links. */
    @Test
    public void noticesPageAndLinks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // try-with-resources closes the local servers when the test ends, also when an assertion
        // fails.
        try (LocalServers servers = LocalServers.start(context)) {
            // The member number is stored before launch, so the app starts with this value already
            // in its preferences.
            ZumoSharedPreference.setString(context, "encryption_user_no", VelnozoStart.MEMBER);
            Activity home = follow(launch(context));
            home.findViewById(R.id.notice_layout).performClick();
            NoticeActivity notices = open(home, NoticeActivity.class);
            RecyclerView list = notices.findViewById(R.id.recyclerView);
            // The first answer fills exactly 30 rows.
            runUntil(() -> list.getAdapter().getItemCount() == 30);
            // Up to five long scrolls, stopping as soon as the count leaves 30. The assertion
            // below then demands exactly 31, so the second page must add one notice: 30, scroll,
            // 31, loop ends.
            for (int i = 0; i < 5 && list.getAdapter().getItemCount() == 30; i++) {
                list.scrollBy(0, 100000);
                runUntil(() -> list.getAdapter().getItemCount() > 30);
            }
            assertEquals(31, list.getAdapter().getItemCount());

            // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
            // list goes back to the top and waits for row 0 before tapping it.
            list.scrollToPosition(0);
            runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            NoticeDetailActivity detail = open(notices, NoticeDetailActivity.class);
            WebView page = detail.findViewById(R.id.webView);
            // The JSON pointer takes the first notice of the server's data; its "text" is the HTML
            // the detail page must hand to loadDataWithBaseURL.
            JsonNode notice = servers.content.data().at("/notices/0");
            assertEquals(notice.path("text").asText(), shadowOf(page).getLastLoadDataWithBaseURL().data);

            WebViewClient client = shadowOf(page).getWebViewClient();
            // Takes the first single-quoted href that starts with toapp: from that HTML. find() is
            // not checked, so group(1) throws IllegalStateException when the notice has no such
            // link.
            Matcher link = Pattern.compile("href='(toapp:[^']*)'").matcher(notice.path("text").asText());
            link.find();
            // Calls the client directly, as the WebView would when a link is followed; a toapp:
            // link must open WebViewActivity with the URL in "intent_url".
            client.shouldOverrideUrlLoading(page, link.group(1));
            assertEquals("http://event.example/photo",
                    open(detail, WebViewActivity.class).getIntent().getStringExtra("intent_url"));
            // A tel: URL must start a dial intent from the detail screen rather than load in the
            // page.
            client.shouldOverrideUrlLoading(page, "tel:1588-0000");
            Intent dial = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:1588-0000", dial.getDataString());
        }
    }
}
