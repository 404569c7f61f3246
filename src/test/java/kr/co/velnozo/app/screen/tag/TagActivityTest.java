/*
 * Walks from home's discover view to TagActivity, adds interest tags until confirm is enabled,
 * saves them, then checks the server's member data, the discover view after home resumes, and the
 * contents opened by one tag. Home is built through an ActivityController kept by the test, so it
 * can be paused and resumed to show the saved tags.
 */
package kr.co.velnozo.app.screen.tag;

import static kr.co.velnozo.app.VelnozoStart.click;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.nextStarted;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static kr.co.velnozo.app.VelnozoStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.home.HomeActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    /** Discover -> tag setting: five to ten tags (fewer keep confirm off), saved, shown by discover, and a tag's contents. */
    @Test
    public void chooseSaveAndShowInterestTags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(context)) {
            ZumoSharedPreference.setString(context, "encryption_user_no", VelnozoStart.MEMBER);
            // The intent that the launch screen started is used to build HomeActivity under a
            // controller that the test keeps for pause and resume.
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                    nextStarted(launch(context))).setup();
            HomeActivity home = controller.get();
            home.findViewById(R.id.discover_imageView).performClick();
            // Discover must already show "#캠핑" before editing, one of the two tags the member
            // starts with.
            runUntil(() -> texts(home).contains("#캠핑"));
            home.findViewById(R.id.interest_edit_imageButton).performClick();
            TagActivity tags = open(home, TagActivity.class);
            View confirm = tags.findViewById(R.id.confirm_textView);
            View root = tags.getWindow().getDecorView();

            runUntil(() -> texts(tags).contains("#가족"));
            // Confirm stays off below five tags. The member starts with two; "#가족" and "#친구" make
            // four, still off; "#맛집" makes five and turns it on, matching the five interests saved
            // on the server.
            assertFalse(confirm.isEnabled());
            // && stops at the first failed click, so the second tag is tapped only when the first
            // was found.
            assertTrue(click(root, "#가족") && click(root, "#친구"));
            assertFalse(confirm.isEnabled());
            assertTrue(click(root, "#맛집"));
            assertTrue(confirm.isEnabled());
            confirm.performClick();
            // Confirm ends the screen; the test waits until it is finishing before reading its
            // result code.
            runUntil(tags::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
            // The member's saved interests on the server must be exactly the five chosen tags.
            assertEquals(5, servers.content.data().at("/members/0/listUserInterests").size());

            // back on home, discover shows the saved tags; a tag opens its contents
            controller.pause().resume();
            // After pause and resume, home must show the newly added tag, then all five.
            runUntil(() -> texts(home).contains("#맛집"));
            assertTrue(texts(home).containsAll(java.util.List.of("#데이트", "#가족", "#친구", "#캠핑", "#맛집")));
            // Tapping "#친구" must open InterestTagActivity listing the same content title that the
            // search test expects for this tag.
            assertTrue(click(home.getWindow().getDecorView(), "#친구"));
            InterestTagActivity contents = open(home, InterestTagActivity.class);
            String deep = servers.content.data().at("/contents/1/title").asText();
            runUntil(() -> texts(contents).contains(deep));
            assertTrue(texts(contents).contains(deep));
        }
    }
}
