/*
 * Stand-in for the Facebook SDK's login (com.facebook.login.LoginManager), which cannot sign in
 * here. Instead of the Facebook login screen it signs in the account named by the system property
 * "velnozo.facebook.account" ("id,email,name,pictureUrl"); without it the login is cancelled.
 * The result comes on the main thread to the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final String ACCOUNT_PROPERTY = "velnozo.facebook.account";

    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;
    private AccessToken mAccessToken;
    private String[] mAccount;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        String setting = System.getProperty(ACCOUNT_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            logOut();
        } else {
            String[] fields = setting.split(",", -1);
            mAccount = new String[4];
            for (int i = 0; i < mAccount.length; i++) {
                mAccount[i] = i < fields.length ? fields[i].trim() : "";
            }
            // the e-mail is only given when asked for
            if (!permissions.contains("email")) {
                mAccount[1] = "";
            }
            mAccessToken = new AccessToken(UUID.randomUUID().toString());
        }
        final AccessToken token = mAccessToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (token == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        mAccessToken = null;
        mAccount = null;
    }

    /**
     * The signed-in account for this token (id, email, name, picture url), or null.
     */
    public String[] getAccount(AccessToken accessToken) {
        return mAccessToken != null && accessToken != null && mAccessToken.getToken().equals(accessToken.getToken()) ? mAccount : null;
    }
}
