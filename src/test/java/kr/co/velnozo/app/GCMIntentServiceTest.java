/*
 * Drives the app's GCM push handling under Robolectric. A RECEIVE broadcast carrying a JSON
 * envelope is sent, the main looper is run, and the test checks the notification, the badge
 * broadcast and the intent behind a tap. push builds the outer envelope, message builds the inner
 * payload, and shown reads a posted notification back by tag and id. The second test shows the
 * alarm type choosing the notification defaults, and a payload missing a field posting nothing.
 */
package kr.co.velnozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.co.velnozo.app.screen.IntroActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Sends a push as the push service does: the GCM RECEIVE broadcast with the message in extra "msg". */
    private void push(String alert, JSONObject msg) throws Exception {
        // The inner message travels as a JSON string inside the outer object, so it is parsed
        // twice. The category and package aim the broadcast at this app alone.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
                .setPackage(mApp.getPackageName())
                .putExtra("msg", new JSONObject().put("alert", alert).put("msg", msg.toString()).toString());
        mApp.sendBroadcast(push);
        // Broadcast receivers run on the main looper, so idling it delivers the push before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills in every field the handling reads, so a test can remove one and check that it is
     * rejected. type and obj_id make the notification tag, and id makes the notification id.
     */
    private static JSONObject message(String id, String alram) throws Exception {
        return new JSONObject().put("id", id).put("obj_id", "3101").put("recv_id", "1001").put("type", "contents")
                .put("alram", alram).put("badge", "2");
    }

    private Notification shown(String tag, int id) {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
    }

    @Test
    public void pushShowsNotificationThatOpensIntro() throws Exception {
        push("주말 축제가 열렸어요", message("7", "V"));

        // Tag is type and obj_id joined by a colon, id is the push id: contents:3101 and 7.
        Notification notification = shown("contents:3101", 7);
        FrameLayout parent = new FrameLayout(mApp);
        // The notification's RemoteViews are inflated into a throwaway parent so the text view
        // holding the message can be read.
        TextView text = notification.contentView.apply(mApp, parent).findViewById(R.id.message_textView);
        assertEquals("주말 축제가 열렸어요", text.getText().toString());
        assertEquals("주말 축제가 열렸어요", notification.tickerText.toString());
        // Alarm type V gives vibration only.
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
        // The badge update is taken as the last broadcast the app sent.
        Intent badge = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));

        // the tap opens IntroActivity with the push's extras
        notification.contentIntent.send();
        // The content intent starts an activity, so sending it records a started activity on the
        // shadow application.
        Intent tap = shadowOf(mApp).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("push_id"));
        assertEquals("3101", tap.getStringExtra("obj_id"));
        assertEquals("contents", tap.getStringExtra("type"));
        assertEquals("2", tap.getStringExtra("badge_num"));
        assertEquals("주말 축제가 열렸어요", tap.getStringExtra("msg"));
    }

    /** A blank alarm type takes the stored one (else sound); a message missing a field shows nothing. */
    @Test
    public void alarmTypeFallbackAndMissingField() throws Exception {
        push("a", message("8", " "));
        // A blank alarm type with nothing stored gives sound.
        assertEquals(Notification.DEFAULT_SOUND, shown("contents:3101", 8).defaults);
        // Storing N in the JPP_GCM_Property file makes the next blank type give lights.
        ZumoSharedPreference.setString(mApp, "JPP_GCM_Property", "alramtype", "N");
        push("b", message("9", ""));
        assertEquals(Notification.DEFAULT_LIGHTS, shown("contents:3101", 9).defaults);

        JSONObject missing = message("10", "S");
        // Without badge the payload is rejected: notification 10 never appears.
        missing.remove("badge");
        push("c", missing);
        assertNull(shown("contents:3101", 10));
        // Only notifications 8 and 9 remain posted.
        assertTrue(shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 2);
    }
}
