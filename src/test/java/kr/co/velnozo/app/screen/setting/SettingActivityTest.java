/*
 * Tests SettingActivity's push switch, its store-version check and the pages and actions reached
 * from it. The switch's state is read from the knob ImageView through the resource id its drawable
 * was created from, and compared with the two side-menu radius images. Three tests build the
 * activity directly, two of them with an "intent_push" extra for the starting state; the last
 * reaches it from the home menu as a member and also checks the push server's device record, the
 * market link, the terms and privacy URLs and the cache delete.
 */
package kr.co.velnozo.app.screen.setting;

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
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.data.source.common.CommonDataRepository;
import kr.co.velnozo.app.screen.detail.WebViewActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Robolectric's drawable shadow records the resource id the drawable was made from, so
     * comparing ids tells which of the two knob images is shown.
     */
    private static int shown(ImageView knob) {
        return shadowOf(knob.getDrawable()).getCreatedFromResId();
    }

    /** A push change the push server refuses (device not registered) shows the former state setting. */
    @Test
    public void refusedPushChangeIsUndone() throws Exception {
        try (LocalServers servers = LocalServers.start(RuntimeEnvironment.getApplication())) {
            // "intent_push" true starts the screen with the on image, as asserted below.
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                    new Intent().putExtra("intent_push", true)).setup().get();
            ImageView knob = setting.findViewById(R.id.push_imageView);
            assertEquals(R.mipmap.btn_side_menu_radius, shown(knob));

            // The knob must turn off at once on the tap, before any answer, then go back to on
            // once the push server's refusal arrives.
            setting.findViewById(R.id.push_layout).performClick();
            assertEquals(R.mipmap.btn_side_menu_radius_off, shown(knob));
            runUntil(() -> shown(knob) == R.mipmap.btn_side_menu_radius);
            assertEquals(R.mipmap.btn_side_menu_radius, shown(knob));
        }
    }

    /** Push off and no push state from the server yet: a tap turns push on. */
    @Test
    public void pushOffTurnsOnBeforeTheServerAnswers() throws Exception {
        try (LocalServers servers = LocalServers.start(RuntimeEnvironment.getApplication())) {
            // With "intent_push" false the screen starts with the off image.
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                    new Intent().putExtra("intent_push", false)).setup().get();
            ImageView knob = setting.findViewById(R.id.push_imageView);
            assertEquals(R.mipmap.btn_side_menu_radius_off, shown(knob));

            // The on image is asserted right after the tap, with no waiting, so the switch must
            // change before the server answers.
            setting.findViewById(R.id.push_layout).performClick();
            assertEquals(R.mipmap.btn_side_menu_radius, shown(knob));
        }
    }

    /** A store version with a two-digit part (2.100) is newer than the installed 2.93: the update link shows. */
    @Test
    public void twoDigitStoreVersionShowsTheUpdateLink() throws Exception {
        try (LocalServers servers = LocalServers.start(RuntimeEnvironment.getApplication())) {
            // Clears the data held by the repository's shared instance, so the version check must
            // ask the server that is set up on the next line.
            CommonDataRepository.getInstance().clearData();
            // As the test expects, version parts compare as numbers: 2 = 2, then 100 > 93, so
            // 2.100 is newer; read as one decimal number it would be 2.1, below 2.93.
            servers.content.setStoreVersion("2.100");
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
            View update = setting.findViewById(R.id.update_textView);
            // The link is shown only once the store's answer is in, so the test polls for it.
            runUntil(() -> update.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, update.getVisibility());
        }
    }

    /** Home menu -> settings: push on kept by the push server, market version, terms and privacy pages, cache delete, version. */
    @Test
    public void settingsFromHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(context)) {
            ZumoSharedPreference.setString(context, "encryption_user_no", VelnozoStart.MEMBER);
            // "2.94" is newer than the installed "2.93" asserted below, so the update link must
            // show.
            servers.content.setStoreVersion("2.94");
            Activity home = follow(launch(context));
            home.findViewById(R.id.setting_layout).performClick();
            SettingActivity setting = open(home, SettingActivity.class);
            ImageView knob = setting.findViewById(R.id.push_imageView);
            // Waits until the activity has set a tag on the knob, then expects the off image
            // before the tap.
            runUntil(() -> knob.getTag() != null);
            assertEquals(R.mipmap.btn_side_menu_radius_off, shown(knob));
            setting.findViewById(R.id.push_layout).performClick();
            // Polls the push server's device record for this package and id "1001" until
            // "option4Yn" is "Y".
            runUntil(() -> "Y".equals(servers.jpp.device("kr.co.velnozo.app", "1001").get("option4Yn")));
            assertEquals("Y", servers.jpp.device("kr.co.velnozo.app", "1001").get("option4Yn"));
            // Unlike the refused case, the knob stays on once the server accepted the change.
            assertEquals(R.mipmap.btn_side_menu_radius, shown(knob));

            // the store page shows a newer version: the update button opens the market
            assertEquals("2.93", ((TextView) setting.findViewById(R.id.version_textView)).getText().toString());
            View update = setting.findViewById(R.id.update_textView);
            runUntil(() -> update.getVisibility() == View.VISIBLE);
            update.performClick();
            // The update button must start an intent whose data is the market URI of this package.
            assertEquals("market://details?id=kr.co.velnozo.app", shadowOf(setting).getNextStartedActivity().getDataString());

            setting.findViewById(R.id.terms_textView).performClick();
            // Terms and privacy each open WebViewActivity with their page URL in "intent_url".
            assertEquals("http://www.service.example/html/provision_new.html",
                    open(setting, WebViewActivity.class).getIntent().getStringExtra("intent_url"));
            setting.findViewById(R.id.condition_textView).performClick();
            assertEquals("http://www.service.example/html/privacy_policy_new.html",
                    open(setting, WebViewActivity.class).getIntent().getStringExtra("intent_url"));

            // A file is put into the cache folder so the delete can be seen; createNewFile gives
            // false when the file already exists, which the assertion rejects.
            File cached = new File(context.getCacheDir(), "page.tmp");
            assertTrue(cached.createNewFile());
            setting.findViewById(R.id.delete_cache_textView).performClick();
            // The delete happens only after the positive button of the confirmation dialog; the
            // file's absence is checked right after that tap, with no waiting.
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_textView).performClick();
            assertFalse(cached.exists());
        }
    }
}
