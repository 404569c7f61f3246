/*
 * Starts the app from its launcher intent through IntroActivity into HomeActivity with a signed-in
 * member. It checks the weather text under denied and granted location, the side menu, and the
 * discover tab. It also checks that discover reloads when home comes back from the background, and
 * that the first-run dialogs lead to the event popup. The second test destroys home while a
 * discover refresh is pending and advances the main looper past it.
 */
package kr.co.velnozo.app.screen.home;

import static kr.co.velnozo.app.VelnozoStart.nextStarted;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static kr.co.velnozo.app.VelnozoStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.VelnozoStart;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.data.source.tag.TagDataRepository;
import kr.co.velnozo.app.screen.IntroActivity;
import kr.co.velnozo.app.screen.detail.DetailActivity;
import kr.co.velnozo.app.screen.home.contents.DiscoverFragment;
import kr.co.velnozo.app.screen.tutorial.TutorialActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The order of these two permissions matches the grant arrays passed with them below.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Signed in: weather of the default sector and of the location fix, the menu, the discover tab (loaded anew on a return from the background), and the event popup after the first-run push question and tutorial. */
    @Test
    public void homeWeatherMenuTabsAndEventPopup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(app)) {
            ZumoSharedPreference.setString(app, "encryption_user_no", VelnozoStart.MEMBER);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
            // Home is built from the intent that intro started, so it receives the same extras
            // intro passes on.
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, nextStarted(intro.get())).setup();
            // Intro is paused and stopped, as the system does when another activity covers it.
            intro.pause().stop();
            HomeActivity home = controller.get();
            TextView weather = home.findViewById(R.id.weather_textView);

            // location refused: the default sector (Seoul); granted, with a fix in Busan: Busan's
            home.onRequestPermissionsResult(2001, LOCATION, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            runUntil(() -> weather.getText().toString().contains("흐림"));
            assertTrue(weather.getText().toString(), weather.getText().toString().contains("맑음"));
            shadowOf(app).grantPermissions(LOCATION);
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // Permissions are granted and the network provider is enabled before this callback, so
            // home can register for location right away.
            home.onRequestPermissionsResult(2001, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Location busan = new Location(LocationManager.NETWORK_PROVIDER);
            busan.setLatitude(35.10);
            busan.setLongitude(129.03);
            // The fix goes to listeners registered on the manager, and the weather text then
            // changes to the new area's.
            shadowOf(manager).simulateLocation(busan);
            runUntil(() -> weather.getText().toString().contains("비"));
            assertTrue(weather.getText().toString().contains("비"));

            // the side menu: the member's name and the new-notice dot
            runUntil(() -> "김민지".equals(((TextView) home.findViewById(R.id.name_textView)).getText().toString()));
            assertEquals(View.VISIBLE, home.findViewById(R.id.notice_new_imageView).getVisibility());

            // the discover tab
            home.findViewById(R.id.discover_imageView).performClick();
            // Discover is page 1 of the pager that cannot be swiped.
            assertEquals(1, ((ViewPager) home.findViewById(R.id.non_swipe_viewPager)).getCurrentItem());
            // The heading built from month_week_recommend with arguments "12" and "3" appears once
            // discover has loaded.
            runUntil(() -> texts(home).contains(home.getString(R.string.month_week_recommend, "12", "3")));

            // back from the background on the discover tab, discover is loaded anew (tags changed meanwhile elsewhere)
            runUntil(() -> texts(home).contains("#캠핑"));
            controller.pause().stop();
            TagDataRepository.getInstance().setInterestTagInfo(app, List.of("22", "23", "31", "45", "51"), null);
            // Waits for the server to store all five tags, so that the resume below loads the new
            // tags and not the old ones.
            runUntil(() -> servers.content.data().at("/members/0/listUserInterests").size() == 5);
            controller.restart().resume();
            runUntil(() -> texts(home).contains("#맛집"));
            assertTrue(texts(home).toString(), texts(home).contains("#맛집"));

            // first run: the push question, the tutorial, then the event popup opens the event's detail
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.positive_textView) != null) {
                    dialog.findViewById(R.id.positive_textView).performClick();
                }
            }
            TutorialActivity tutorial = open(home, TutorialActivity.class);
            // The tutorial's result is delivered by hand; after it, home shows the event popup.
            shadowOf(home).receiveResult(tutorial.getIntent(), Activity.RESULT_OK, null);
            // A dialog with a not_today view is the event popup.
            runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.not_today_textView) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.imageView).performClick();
            DetailActivity event = open(home, DetailActivity.class);
            String apply = "\uc751\ubaa8\ud558\uae30";
            // Waits for the label held in apply, then checks that contents/3's title is shown as
            // well.
            runUntil(() -> texts(event).contains(apply));
            assertTrue(texts(event).contains(servers.content.data().at("/contents/3/title").asText()));
            // The event detail hides its like button.
            assertEquals(View.GONE, event.findViewById(R.id.likeButton).getVisibility());
        }
    }

    /** The home screen closed within the discover refresh's delay: the late refresh does not crash the app. */
    @Test
    public void homeClosedDuringTheDiscoverRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(app)) {
            ZumoSharedPreference.setString(app, "encryption_user_no", VelnozoStart.MEMBER);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, nextStarted(intro.get())).setup();
            HomeActivity home = controller.get();
            home.findViewById(R.id.discover_imageView).performClick();
            runUntil(() -> texts(home).contains(home.getString(R.string.month_week_recommend, "12", "3")));

            DiscoverFragment discover = null;
            // Keeps the last DiscoverFragment among home's fragments.
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DiscoverFragment) {
                    discover = (DiscoverFragment) fragment;
                }
            }
            discover.refresh();
            controller.pause().stop().destroy();
            // Advances the main looper 600 ms so the delayed refresh runs after destroy; the test
            // passes if nothing throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }
}
