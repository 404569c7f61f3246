/*
 * Robolectric tests that start the app at its intro screen against local servers and check where
 * the start leads: the login screen for a new user, the home screen with server content for a
 * stored member number, and alerts that end or redirect the start when the app check fails, an
 * update is required or the account is unknown. A LocalServers set is started before each test and
 * closed after it. Tests change its parts (content data, push server, app-check server) to steer
 * the intro. Shared preferences carry the state the screens read: the stored member number, and
 * the push token read through gcmToken.
 */
package kr.co.velnozo.app.screen;

import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.nextStarted;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static kr.co.velnozo.app.VelnozoStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.account.LoginActivity;
import kr.co.velnozo.app.screen.home.HomeActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private Context mContext;
    private LocalServers mServers;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServers = LocalServers.start(mContext);
    }

    @After
    public void tearDown() {
        mServers.close();
    }

    private String gcmToken() {
        // Reads the push registration token the app stores under this preference file and key; the
        // app-check test expects null from it when registration never ran.
        return ZumoSharedPreference.getString(mContext, "JPP_GCM_Property", "prefGCMRegsterID");
    }

    /** The alert the intro shows, once it is up. */
    private Dialog alert(Activity intro) throws InterruptedException {
        // ShadowDialog keeps the most recently created dialog, so an earlier dialog of the same
        // test is not returned once a newer one exists; assertNotNull fails the test if the wait
        // ends without a showing dialog.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static String message(Dialog dialog) {
        // Reads the text of the app's own alert layout; a dialog without message_textView would
        // make the cast or the read throw, so this fits only those alerts.
        return ((TextView) dialog.findViewById(R.id.message_textView)).getText().toString();
    }

    @Test
    public void newUserGoesFromIntroToLogin() throws Exception {
        long start = System.currentTimeMillis();
        Activity login = follow(launch(mContext));

        assertEquals(LoginActivity.class, login.getClass());
        // registered through the GCM stand-in at once, not after the push library's 22 s wait
        assertTrue(System.currentTimeMillis() - start < 10000);
        // Only checks that a token of at least 50 characters was stored during the start, not its
        // exact value.
        assertTrue(gcmToken().length() >= 50);
    }

    @Test
    public void signedInUserReachesHomeWithServerContent() throws Exception {
        // A stored member number makes the start go to home instead of login.
        ZumoSharedPreference.setString(mContext, "encryption_user_no", VelnozoStart.MEMBER);
        Activity home = follow(launch(mContext));
        assertEquals(HomeActivity.class, home.getClass());

        JsonNode data = mServers.content.data();
        // The JSON pointer takes the title of the second entry of the weekend list, so the check
        // depends on the order of the server data.
        String weekend = data.at("/weekend/listThisWeekendInfo/1/title").asText();
        // Home content arrives from the server after the screen opens, so the texts are polled
        // before the snapshot below is taken.
        runUntil(() -> texts(home).contains(weekend));
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.contains(weekend));
        assertTrue(texts.contains(data.at("/discover/listEdrcInfo/0/title").asText()));
        // The recommendation heading formatted with the arguments 12 and 3 must appear among the
        // shown texts.
        assertTrue(texts.contains(home.getString(R.string.month_week_recommend, "12", "3")));

        // the member's device is registered at the push server with the GCM token
        Map<String, String> device = mServers.jpp.device("kr.co.velnozo.app", data.at("/members/0/user_no").asText());
        // The device is looked up by package name and the first member's user_no; null would mean
        // the app never registered the device.
        assertNotNull(device);
        assertEquals(gcmToken(), device.get("token"));

        // a push change in the menu that does not reach the push server shows the former state again
        ImageView knob = home.findViewById(R.id.push_imageView);
        // A set tag is awaited as the sign that the knob shows its loaded state; the drawable's
        // resource id is then the state to compare against.
        runUntil(() -> knob.getTag() != null);
        int shown = shadowOf(knob.getDrawable()).getCreatedFromResId();
        // With the push server closed, the change the click requests cannot be confirmed.
        mServers.jpp.close();
        home.findViewById(R.id.push_layout).performClick();
        // Right after the click the knob already shows the other state, before any answer; the
        // wait below then sees it turn back.
        assertNotEquals(shown, shadowOf(knob.getDrawable()).getCreatedFromResId());
        runUntil(() -> shadowOf(knob.getDrawable()).getCreatedFromResId() == shown);
        assertEquals(shown, shadowOf(knob.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedAppShieldCheckEndsIntro() throws Exception {
        // a changed app: the installed APK is not the released one
        Path apk = Paths.get(mContext.getApplicationInfo().publicSourceDir);
        Path released = Files.createTempFile("released", ".apk");
        byte[] bytes = Files.readAllBytes(apk);
        // Flipping the lowest bit of the middle byte (index 500 for a 1000-byte file) keeps the
        // length but changes the content, so the installed APK no longer matches the registered
        // release.
        bytes[bytes.length / 2] ^= 1;
        Files.write(released, bytes);
        // Registers the altered file as the released build for this package; the intro's check
        // compares the installed APK against it.
        mServers.xas.release(mContext.getPackageName(), "2.93", released);

        Activity intro = launch(mContext);
        Dialog dialog = alert(intro);
        assertEquals(intro.getString(R.string.error_app_shield), message(dialog));
        // No push token is stored, so the refusal stops the start before registration.
        assertNull(gcmToken());

        dialog.findViewById(R.id.positive_textView).performClick();
        assertTrue(intro.isFinishing());
        // The confirm button only finishes the intro; no other screen is started.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // no answer from the app-shield server: the network notice, and the intro ends too
        mServers.xas.close();
        // A second launch in the same test; the latest dialog is now the new intro's alert.
        intro = launch(mContext);
        dialog = alert(intro);
        assertEquals(intro.getString(R.string.error_network_check), message(dialog));
        dialog.findViewById(R.id.positive_textView).performClick();
        assertTrue(intro.isFinishing());
        Files.delete(released);
    }

    @Test
    public void updateRequiredAnswerLeadsToUpdateNotice() throws Exception {
        // Raises the minimum version the content server reports, so the start is answered with an
        // update requirement.
        mServers.content.setMinimumAppVersion("3.0");
        ZumoSharedPreference.setString(mContext, "encryption_user_no", VelnozoStart.MEMBER);
        Activity intro = launch(mContext);
        Dialog dialog = alert(intro);
        assertEquals("새 버전이 나왔습니다. 업데이트 후 이용해 주세요.", message(dialog));

        dialog.findViewById(R.id.positive_textView).performClick();
        // The confirm button opens the store page for this package and ends the intro.
        Intent market = nextStarted(intro);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=kr.co.velnozo.app", market.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void invalidAccountGoesOnToHomeAndBackToLogin() throws Exception {
        // A member number the server does not know.
        ZumoSharedPreference.setString(mContext, "encryption_user_no", "no-such-member");
        Activity home = follow(launch(mContext));
        assertEquals(HomeActivity.class, home.getClass());

        String notice = "계정 정보가 없습니다. 다시 로그인해 주세요.";
        // Home is reached first; the account notice comes from a later server answer, so it is
        // waited for.
        runUntil(() -> message(ShadowDialog.getLatestDialog()).equals(notice));
        // Each call removes one started intent from the shadow's queue; the empty loop drains them
        // so the intents examined afterwards are the ones the notice's button starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the location permission request of the weekend tab
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_textView).performClick();
        // Confirming the notice clears the stored member number to an empty string.
        assertEquals("", ZumoSharedPreference.getString(mContext, "encryption_user_no"));
        // Two steps through started screens lead from home to the login screen.
        assertEquals(LoginActivity.class, follow(follow(home)).getClass());
    }
}
