package kr.co.velnozo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.velnozo.app.screen.account.LoginActivity;
import kr.co.velnozo.app.screen.home.HomeActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The content app's start: with the loopback servers running, launches the manifest's launcher
 * activity (IntroActivity) as the system does, follows the screens it opens and prints each one
 * (activity and visible texts): a new user reaches LoginActivity, a signed-in user HomeActivity.
 * Run: mvn -B test-compile surefire:test@velnozo -Dtest=kr.co.velnozo.app.VelnozoStart
 */
@RunWith(RobolectricTestRunner.class)
public class VelnozoStart {

    /** A signed-in member of the content server's data set (its encryption_user_no). */
    public static final String MEMBER = "5f1c0e9a7d3b4e21";

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalServers servers = LocalServers.start(context)) {
            Activity login = follow(launch(context));
            print(login);
            assertEquals(LoginActivity.class, login.getClass());

            ZumoSharedPreference.setString(context, "encryption_user_no", MEMBER);
            Activity home = follow(launch(context));
            String weekend = servers.content.data().at("/weekend/listThisWeekendInfo/0/title").asText();
            runUntil(() -> texts(home).contains(weekend));
            print(home);
            assertEquals(HomeActivity.class, home.getClass());
        }
    }

    /** Starts the launcher activity of the manifest with the launcher intent. */
    public static Activity launch(Context context) throws ClassNotFoundException {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        print(launcher.getComponent().getClassName() + " (launcher)");
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher).setup().get();
    }

    /** Waits for the activity to start the next screen, and starts that one with its intent. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = nextStarted(from);
        if (next == null || next.getComponent() == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** The next intent the activity starts, waited for while the app's threads and main looper run. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start this screen (skipping others it starts first) and starts it with its intent. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        if (next[0] == null || next[0].getComponent() == null || !next[0].getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no " + screen.getSimpleName());
        }
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Clicks the shown text (or the nearest clickable view holding it); false when it is not shown. */
    public static boolean click(View root, String text) {
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View view = root;
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper (advancing its clock) until done, for at most 60 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts of the activity's shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown text views under this view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(Activity activity) {
        print(activity.getClass().getName() + ": " + texts(activity));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    private static void print(String line) {
        System.out.println("[velnozo] " + line);
    }
}
