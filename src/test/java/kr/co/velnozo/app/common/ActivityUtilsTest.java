/*
 * Checks that each ActivityUtils navigation helper starts its screen with the expected extras and
 * request code. A bare Activity built by Robolectric is the caller, and its shadow queues every
 * intent it starts. next takes the next intent started for result, asserts its class and request
 * code, and returns it for checks on the extras. The tutorial test shows that a stored OK flag for
 * a tutorial type stops the start and reports through the callback instead.
 */
package kr.co.velnozo.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.data.CustomDate;
import kr.co.velnozo.app.network.NetworkConfig;
import kr.co.velnozo.app.screen.account.information.RequiredInfoActivity;
import kr.co.velnozo.app.screen.account.sign_up.SignUpActivity;
import kr.co.velnozo.app.screen.detail.DetailActivity;
import kr.co.velnozo.app.screen.detail.WebViewActivity;
import kr.co.velnozo.app.screen.location.LocationSelectActivity;
import kr.co.velnozo.app.screen.search.CalendarActivity;
import kr.co.velnozo.app.screen.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each navigation starts its target with the extras the target reads and the request code the
 * caller's onActivityResult checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh caller with an empty
     * started-activity queue.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowActivity mShadow = shadowOf(mActivity);

    private Intent next(Class<?> target, int requestCode) {
        // If nothing was started for result this is null, and the next line fails the test with a
        // NullPointerException.
        ShadowActivity.IntentForResult started = mShadow.getNextStartedActivityForResult();
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void accountScreensAnswerTheLoginScreen() {
        ActivityUtils.startSignUpActivity(mActivity);
        // The intent is not inspected further here.
        next(SignUpActivity.class, 3003);

        // The arguments map, in order, to the login type, id, email, name and profile image
        // extras.
        ActivityUtils.startRequiredInfoActivity(mActivity, "K", "123", "a@b.c", "Kim", "http://img");
        Intent required = next(RequiredInfoActivity.class, 3006);
        assertEquals("K", required.getStringExtra("intent_login_type"));
        assertEquals("123", required.getStringExtra("intent_login_id"));
        assertEquals("a@b.c", required.getStringExtra("intent_login_email"));
        assertEquals("Kim", required.getStringExtra("intent_login_name"));
        assertEquals("http://img", required.getStringExtra("intent_login_profile_image"));
    }

    @Test
    public void contentScreensGetWhatTheyRead() {
        // true and 4 come back as intent_homeable and intent_position.
        ActivityUtils.startDetailActivity(mActivity, "A12", true, 4);
        Intent detail = next(DetailActivity.class, 3010);
        assertEquals("A12", detail.getStringExtra("intent_contents_number"));
        assertTrue(detail.getBooleanExtra("intent_homeable", false));
        assertEquals(4, detail.getIntExtra("intent_position", -1));
        // without a shared view the detail screen slides in
        assertFalse(detail.getBooleanExtra("intent_animate", true));

        ActivityUtils.startLocationSelectActivity(mActivity, "3");
        assertEquals("3", next(LocationSelectActivity.class, 3004).getStringExtra("intent_area_no"));

        ArrayList<CustomDate> dates = new ArrayList<>(Arrays.asList(new CustomDate(2026, 11, 19), new CustomDate(2026, 11, 20)));
        ActivityUtils.startCalendarActivity(mActivity, dates);
        // Reading the list back requires CustomDate to be Parcelable.
        ArrayList<CustomDate> sent = next(CalendarActivity.class, 3005).getParcelableArrayListExtra("intent_selected_dates");
        assertEquals(dates, sent);

        ActivityUtils.startHtmlActivity(mActivity, Constants.CONDITION);
        // The HTML screen is started without a result, so it is read from the plain
        // started-activity queue instead of through next.
        Intent html = mShadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), html.getComponent().getClassName());
        // The URL is the main host joined with the page path for CONDITION, and sharing is off for
        // this page.
        assertEquals(NetworkConfig.ZUMO_MAIN_URL + Constants.CONDITION_URL, html.getStringExtra("intent_url"));
        assertFalse(html.getBooleanExtra("intent_shareable", true));
    }

    @Test
    public void aSeenTutorialIsSkipped() {
        final boolean[] skipped = new boolean[1];
        // A null callback is accepted when the tutorial is actually shown.
        ActivityUtils.startTutorialActivity(mActivity, "search_tutorial_1", null);
        assertEquals("search_tutorial_1", next(TutorialActivity.class, 3011).getStringExtra("intent_tutorial_type"));

        // OK stored under the tutorial type's own key marks that tutorial as seen.
        ZumoSharedPreference.setString(mActivity, "search_tutorial_1", "OK");
        ActivityUtils.startTutorialActivity(mActivity, "search_tutorial_1", finish -> skipped[0] = finish);
        // Nothing is started for result, and the callback receives true instead.
        assertNull(mShadow.getNextStartedActivityForResult());
        assertTrue(skipped[0]);
    }
}
