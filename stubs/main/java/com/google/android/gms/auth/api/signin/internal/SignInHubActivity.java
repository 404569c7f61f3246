/*
 * Stand-in for Google Sign-In's account chooser (the activity behind the sign-in intent), which
 * cannot run here. It picks the account named by the system property "velnozo.google.account"
 * ("id,email,givenName,familyName,photoUrl") and returns it as RESULT_OK; without it the sign-in
 * ends as cancelled. Must be listed in the app manifest.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String ACCOUNT_PROPERTY = "velnozo.google.account";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String setting = System.getProperty(ACCOUNT_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            String[] fields = setting.split(",", -1);
            String[] account = new String[5];
            for (int i = 0; i < account.length; i++) {
                account[i] = i < fields.length ? fields[i].trim() : "";
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        }
        finish();
    }
}
