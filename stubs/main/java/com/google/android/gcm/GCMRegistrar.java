/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMRegistrar), which no Maven
 * registry serves, and for the GCM service behind it. register() makes a new registration id
 * (a 152-character random token), keeps it, and delivers it to the app's GCMIntentService
 * (onRegistered) before returning; unregister() drops it and delivers onUnregistered.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Google Play services are taken as present. */
    public static void checkDevice(Context context) {
    }

    /** The manifest entries GCM needs are not checked. */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        byte[] random = new byte[108];
        new SecureRandom().nextBytes(random);
        String registrationId = "APA91b" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();

        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        GCMBaseIntentService.deliver(context, intent);
    }

    public static void unregister(Context context) {
        String registrationId = getRegistrationId(context);
        getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();

        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, registrationId);
        GCMBaseIntentService.deliver(context, intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
