/*
 * Stand-in for the Kakao SDK's login session (com.kakao.auth.Session), which no Maven registry
 * serves. Instead of the KakaoTalk app or the Kakao account page, it signs in the account named by
 * the system property "velnozo.kakao.account" ("id,email,nickname,profileImageUrl"; id a number).
 * Without it, opening the session fails as a cancelled login. Callbacks come on the main thread.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public static final String ACCOUNT_PROPERTY = "velnozo.kakao.account";

    private static final Session sCurrent = new Session();

    private final List<ISessionCallback> mCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String[] mAccount;

    public static Session getCurrentSession() {
        return sCurrent;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        mCallbacks.remove(callback);
    }

    public boolean isOpened() {
        return mAccount != null;
    }

    /** the signed-in account fields (id, email, nickname, profile image), or null when closed */
    public String[] getAccount() {
        return mAccount;
    }

    /**
     * Opens the session again from the stored login (reports it opened if it still is).
     */
    public boolean checkAndImplicitOpen() {
        if (mAccount != null) {
            dispatch(null);
            return true;
        }
        return false;
    }

    public void open(AuthType authType, Activity activity) {
        String setting = System.getProperty(ACCOUNT_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            mAccount = null;
            dispatch(new KakaoException("CANCELED_OPERATION"));
            return;
        }
        String[] fields = setting.split(",", -1);
        mAccount = new String[4];
        for (int i = 0; i < 4; i++) {
            mAccount[i] = i < fields.length ? fields[i].trim() : "";
        }
        dispatch(null);
    }

    /**
     * The real SDK finishes a KakaoTalk login here; this one has no such activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void dispatch(final KakaoException failure) {
        final List<ISessionCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : callbacks) {
                    if (failure == null) {
                        callback.onSessionOpened();
                    } else {
                        callback.onSessionOpenFailed(failure);
                    }
                }
            }
        });
    }
}
