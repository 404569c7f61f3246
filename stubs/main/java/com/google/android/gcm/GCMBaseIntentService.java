/*
 * Stand-in for the GCM client library's service base (com.google.android.gcm.GCMBaseIntentService),
 * which no Maven registry serves. It maps the GCM intents to the four callbacks: REGISTRATION
 * (extra registration_id, or unregistered, or error) and RECEIVE (the push's extras).
 * GCMRegistrar delivers to the app's "<package>.GCMIntentService" in-process, at once.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }

    /**
     * Hands a GCM intent to the app's GCMIntentService (the job GCM's broadcast receiver does).
     */
    static void deliver(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        try {
            GCMBaseIntentService service = (GCMBaseIntentService)
                    Class.forName(app.getPackageName() + ".GCMIntentService").newInstance();
            service.attachBaseContext(app);
            service.onHandleIntent(intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no GCMIntentService in " + app.getPackageName(), e);
        }
    }
}
