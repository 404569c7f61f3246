/*
 * Receives push messages through the GCM client library, turns each into a status-bar notification
 * that opens IntroActivity, and keeps the device registration ID in shared preferences. onMessage
 * parses a two-level JSON payload: the msg extra holds an object whose msg field is itself a JSON
 * string with the push id, object id, recipient, type, alert mode and badge. The push id is both
 * the PendingIntent request code and the notification id, and type plus object id form the
 * notification tag. The alert mode comes from the payload, falling back to a stored preference and
 * then to sound.
 */
package kr.co.velnozo.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.screen.IntroActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    // GCM Project ID
    private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";

    /**
     * No-argument constructor, the one the system uses to create the service; it passes the fixed
     * sender ID to the base class.
     */
    public GCMIntentService() {
        this(PROJECT_ID);
    }

    public GCMIntentService(String senderId) {
        super(senderId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Zlog.i(getClass().getSimpleName(), String.format("onError. errorId : %s", errorId));
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Zlog.i("qsef","push onMessage enter!!!");
        try {
            // The msg extra is a JSON string; if it is empty or missing, everything is skipped and
            // no notification is shown.
            String c2dm_msg = intent.getExtras().getString("msg");
            if(!TextUtils.isEmpty(c2dm_msg)) {
                Zlog.i(getClass().getSimpleName(), String.format("msg : %s", c2dm_msg));

                JSONObject json = new JSONObject(c2dm_msg);
                String alert = json.getString("alert");
                String msg = json.getString("msg");
                // The inner msg field is a string holding JSON, so it is parsed a second time; a
                // missing key at either level makes getString throw JSONException, which is caught
                // below, so no notification is shown.
                JSONObject retjson = new JSONObject(msg);
                String push_id = retjson.getString("id");
                String obj_id = retjson.getString("obj_id");
                String recv_id = retjson.getString("recv_id");
                String type = retjson.getString("type");
                String alram = retjson.getString("alram");
                String badge_num = retjson.getString("badge");

                Intent intent2 = new Intent(context, IntroActivity.class);
                // If IntroActivity is already in the task, the activities above it are closed and
                // it receives this intent instead of a second copy starting.
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("push_id", push_id);
                intent2.putExtra("obj_id", obj_id);
                intent2.putExtra("recv_id", recv_id);
                intent2.putExtra("type", type);
                intent2.putExtra("badge_num", badge_num);
                intent2.putExtra("msg", alert);

                // A per-push request code keeps the PendingIntents of different pushes apart,
                // since extras are ignored when matching them; FLAG_ONE_SHOT lets each one fire
                // only once.
                PendingIntent pIntent = PendingIntent.getActivity( context, Integer.parseInt(push_id)/*requestCode*/, intent2, PendingIntent.FLAG_ONE_SHOT);

                NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

                // Generate Custom Layout
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.view_notification_remote);

                remoteViews.setTextViewText(R.id.message_textView, alert);
                // The date shown is the time of receipt, not a time from the payload.
                remoteViews.setTextViewText(R.id.date_textView, StringUtils.getCurrentNotificationTime());

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, null);
                mBuilder.setSmallIcon(R.mipmap.logo2)
                        .setTicker(alert)
                        .setPriority(Notification.PRIORITY_MAX) // heads-up notification
                        .setAutoCancel(true)
                        .setCustomContentView(remoteViews);

                // Alarm type 선택도록 처리
                String tempAlramType = ZumoSharedPreference.getString(getApplicationContext(), "JPP_GCM_Property", "alramtype");
                // Fallback chain: a nonblank alram in the payload wins, otherwise the stored
                // alramtype, otherwise S; for example, an empty alram with no stored preference
                // ends as S and gets the default sound.
                if (tempAlramType == null) {
                    tempAlramType = "S";
                }

                if (alram == null || "".equals(alram.trim())) {
                    alram = tempAlramType;
                }

                // V uses a vibrate pattern of no delay then 2000 ms on; N uses only the default
                // lights; any other code sets no defaults.
                if ("V".equals(alram)) {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    long[] vibrate = { 0, 2000 };
                    mBuilder.setVibrate(vibrate);
                } else if ("S".equals(alram)) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                } else if ("N".equals(alram)) {
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                }

                mBuilder.setContentIntent(pIntent);

                StringBuffer sbSub = new StringBuffer();
                sbSub.append(type);
                sbSub.append(":");
                sbSub.append(obj_id);

                // Tag and id together identify the notification: type 3, obj_id 77 and push id 12
                // give tag 3:77 with id 12, and a later push with the same pair replaces it
                // instead of adding another.
                nm.notify(sbSub.toString(), Integer.parseInt(push_id), mBuilder.build());

                // 받은 Noti 뱃지 카운트
                Intent intentBroadcast = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

                intentBroadcast.putExtra("badge_count_package_name", BuildConfig.APPLICATION_ID);
                intentBroadcast.putExtra("badge_count_class_name", "kr.co.velnozo.app.screen.IntroActivity");

                // The badge count sent is always 1, whatever the payload badge value, and the
                // class name is fixed to IntroActivity.
                intentBroadcast.putExtra("badge_count", 1);
                sendBroadcast(intentBroadcast);
            }

        } catch (JSONException e) {
            // Parse failures are only logged, and the push is dropped.
            Zlog.e(getClass().getSimpleName(), "JSONException: " + e.getMessage());
        }
    }

    @Override
    protected void onRegistered(Context context, String registerId) {
        Zlog.i(getClass().getSimpleName(), "onRegistered.");

        // Saved under the same preference file and key that onUnregistered removes.
        ZumoSharedPreference.setString(context, "JPP_GCM_Property", "prefGCMRegsterID", registerId);
    }

    @Override
    protected void onUnregistered(Context context, String registerId) {
        Zlog.i(getClass().getSimpleName(), "onUnregistered.");

        ZumoSharedPreference.removeKey(context, "JPP_GCM_Property", "prefGCMRegsterID");
    }
}
