/*
 * Runs the detail screen end to end under Robolectric against local servers, which are started and
 * signed in as a member before each test and closed after it. weekendDetail takes a weekend card's
 * title from the served data, pages the home ViewPager to that card, clicks it and returns the
 * opened DetailActivity. likes() reads the like list stored under key 1001 on the server, so the
 * tests check what the server recorded and not only what the screen shows. The first test covers
 * the three detail kinds, liking, sharing and the in-app web view. The second covers an unknown
 * content number and a like the server refuses.
 */
package kr.co.velnozo.app.screen.detail;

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
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.stream.Collectors;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.server.LocalServers;
import z.likebutton.LikeButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private Context mContext;
    /**
     * Each test gets fresh servers in setUp, so data changed by one test does not reach the next.
     */
    private LocalServers mServers;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServers = LocalServers.start(mContext);
        // Stored before any activity is launched, so home starts as this member;
        // missingContentAndRefusedLike removes it partway through so that the next like goes out
        // without one.
        ZumoSharedPreference.setString(mContext, "encryption_user_no", VelnozoStart.MEMBER);
    }

    @After
    public void tearDown() {
        mServers.close();
    }

    /** Opens the detail of the weekend card at this position of the signed-in home screen. */
    private DetailActivity weekendDetail(Activity home, int position) throws InterruptedException {
        // The title comes from the served data rather than a literal, so it follows the data set;
        // for position 2 the pointer is "/weekend/listThisWeekendInfo/2/title".
        String title = mServers.content.data().at("/weekend/listThisWeekendInfo/" + position + "/title").asText();
        ViewPager cards = home.findViewById(R.id.viewPager);
        // ViewPager clamps setCurrentItem to the adapter's count, so the card count must already
        // exceed position before the pager moves.
        runUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > position);
        cards.setCurrentItem(position, false);
        // A ViewPager keeps only pages near the current one as children, so this waits until the
        // target page is laid out with its title.
        runUntil(() -> texts(cards).contains(title));
        // Neighbouring pages are children too, and child order need not match position, so the
        // card is found by its title and not by index.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (texts(cards.getChildAt(i)).contains(title)) {
                cards.getChildAt(i).performClick();
            }
        }
        return open(home, DetailActivity.class);
    }

    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message_textView);
        // Gives an empty string when the latest dialog has no message view, so runUntil can keep
        // polling without failing.
        return message == null ? "" : message.getText().toString();
    }

    private JsonNode likes() {
        // Jackson's at() returns a missing node when the key is absent, and its size() is 0, so
        // "no likes" and "no entry" both read as size 0.
        return mServers.content.data().at("/likes/1001");
    }

    @Test
    public void detailsOfEachKindWithLikeShareAndLink() throws Exception {
        Activity home = follow(launch(mContext));
        JsonNode listicle = mServers.content.data().at("/contents/0");

        // listicle (01): title, tips, tags, related contents of its category
        DetailActivity detail = weekendDetail(home, 0);
        // Waits for a tag text, which appears only after the detail's content has been bound.
        runUntil(() -> texts(detail).contains("#야경"));
        List<String> texts = texts(detail);
        // The full text list is the failure message, so a failed check shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of(listicle.path("title").asText(), "#야경", "빛의 터널", "겨울 빛 축제 1")));

        // like, and the state goes back to the caller; then unlike
        LikeButton like = detail.findViewById(R.id.likeButton);
        assertFalse(like.isLiked());
        like.performClick();
        // The like is sent to the server; the single stored entry must be this content's number,
        // 3101.
        runUntil(() -> likes().size() == 1);
        assertEquals("3101", likes().get(0).asText());
        detail.finish();
        // Finishing sets the result, and intent_like tells the caller that the content is now
        // liked.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("intent_like", false));
        // Under Robolectric the finished activity object keeps its views, so the same button is
        // pressed again to unlike.
        like.performClick();
        runUntil(() -> likes().size() == 0);
        assertEquals(0, likes().size());

        // share: Facebook's web share page, KakaoTalk (installed) gets the feed message
        detail.findViewById(R.id.facebook_imageButton).performClick();
        Intent facebook = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The share page's "u" parameter must end with a path that carries content number 3101.
        assertTrue(facebook.getData().getQueryParameter("u").endsWith("/A3101/Y"));
        Intent kakao = new Intent(Intent.ACTION_SEND, android.net.Uri.parse("kakaolink://send")).setPackage("com.kakao.talk");
        android.content.pm.ResolveInfo talk = new android.content.pm.ResolveInfo();
        talk.activityInfo = new android.content.pm.ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.Link";
        // Registering a resolver for this intent makes a query for it find an activity, so the
        // chat app appears installed to the share code.
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(kakao, talk);
        detail.findViewById(R.id.kakao_imageButton).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.kakao.talk", sent.getPackage());
        // The template sent to the chat app must carry the listicle's title.
        assertTrue(sent.getStringExtra("template_json").contains(listicle.path("title").asText()));

        // the action link opens the in-app web view: a followed link, back, forward, refresh, copy
        detail.findViewById(R.id.action_textView).performClick();
        WebViewActivity web = open(detail, WebViewActivity.class);
        android.webkit.WebView view = web.findViewById(R.id.webView);
        assertEquals(listicle.path("dpen_url").asText(), view.getUrl());
        // Calls the client the way the engine would for a tapped link; the view's URL then becomes
        // the followed link.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://sled.example/price");
        assertEquals("http://sled.example/price", view.getUrl());
        // the page history the browser engine keeps of the two pages
        shadowOf(view).pushEntryToHistory(listicle.path("dpen_url").asText());
        shadowOf(view).pushEntryToHistory("http://sled.example/price");
        web.findViewById(R.id.back_imageButton).performClick();
        web.findViewById(R.id.forward_imageButton).performClick();
        web.findViewById(R.id.refeesh_imageButton).performClick();
        // Each button is pressed once, so each count shows exactly one forward to the view.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        web.findViewById(R.id.copy_textView).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the page now shown, the followed link, on the clipboard.
        assertEquals(view.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // deep (02) and long-tail (03) with its tel and link rows merged into the rows before them
        DetailActivity deep = weekendDetail(home, 1);
        String info = mServers.content.data().at("/contents/1/detail_info").asText();
        runUntil(() -> texts(deep).contains(info));
        assertTrue(texts(deep).contains(info));
        DetailActivity longTail = weekendDetail(home, 2);
        runUntil(() -> texts(longTail).contains("매표소"));
        // (the view's own line-break marks left out)
        texts = texts(longTail).stream().map(t -> t.replace("\u200B", "").replace('\u00A0', ' ')).collect(Collectors.toList());
        assertTrue(texts.toString(), texts.containsAll(List.of("이용 안내", "매표소", "단체 예약은 전화로", "홈페이지", "예약과 요금 안내")));
        // The phone number does not appear as a text of its own, which shows that the tel row was
        // merged.
        assertFalse(texts.contains("031-987-6543"));
        // This content's own pager holds 2 pages.
        assertEquals(2, ((ViewPager) longTail.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void missingContentAndRefusedLike() throws Exception {
        Activity home = follow(launch(mContext));
        // Content number 9999 is absent from the served data, so the detail should report that
        // nothing was found.
        ActivityUtils.startDetailActivity(home, "9999", false, -1);
        DetailActivity missing = open(home, DetailActivity.class);
        runUntil(() -> message().equals("컨텐츠를 찾을 수 없습니다."));
        assertEquals("컨텐츠를 찾을 수 없습니다.", message());

        // a like the server refuses (no member signed in any more) shows the former state again
        DetailActivity detail = weekendDetail(home, 0);
        runUntil(() -> texts(detail).contains("#야경"));
        ZumoSharedPreference.removeKey(mContext, "encryption_user_no");
        LikeButton like = detail.findViewById(R.id.likeButton);
        like.performClick();
        // The button turns liked at once, before the server answers, and then goes back once the
        // refusal arrives.
        assertTrue(like.isLiked());
        runUntil(() -> !like.isLiked());
        assertFalse(like.isLiked());
        // A missing node shows that no like list was ever created under 1001.
        assertTrue(likes().isMissingNode());
    }
}
