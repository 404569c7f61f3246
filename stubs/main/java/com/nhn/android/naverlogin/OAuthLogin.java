/*
 * Stand-in for the Naver login SDK (com.nhn.android.naverlogin.OAuthLogin), which no Maven
 * registry serves. Instead of the Naver login page it hands out the access token named by the
 * system property "velnozo.naver.token" (valid one hour); without it the login ends as cancelled.
 * The app then reads the profile with that token itself (see NaverDataRepository).
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {

    public static final String TOKEN_PROPERTY = "velnozo.naver.token";

    private static final OAuthLogin sInstance = new OAuthLogin();

    private String mClientId;
    private String mAccessToken;
    private long mExpiresAt;
    private OAuthErrorCode mLastError = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return sInstance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        mClientId = clientId;
    }

    public boolean logoutAndDeleteToken(Context context) {
        mAccessToken = null;
        mExpiresAt = 0;
        return true;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String token = System.getProperty(TOKEN_PROPERTY);
        if (mClientId == null) {
            mLastError = OAuthErrorCode.NOT_INITIALIZED;
            handler.sendEmptyMessage(0);
        } else if (token == null || token.trim().isEmpty()) {
            mLastError = OAuthErrorCode.USER_CANCEL;
            handler.sendEmptyMessage(0);
        } else {
            mAccessToken = token.trim();
            mExpiresAt = System.currentTimeMillis() / 1000 + 3600;
            mLastError = OAuthErrorCode.NONE;
            handler.sendEmptyMessage(1);
        }
    }

    public String getAccessToken(Context context) {
        return mAccessToken;
    }

    public long getExpiresAt(Context context) {
        return mExpiresAt;
    }

    public String getTokenType(Context context) {
        return mAccessToken != null ? "bearer" : null;
    }

    public OAuthLoginState getState(Context context) {
        if (mClientId == null) {
            return OAuthLoginState.NEED_INIT;
        }
        return mAccessToken != null ? OAuthLoginState.OK : OAuthLoginState.NEED_LOGIN;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return mLastError;
    }

    public String getLastErrorDesc(Context context) {
        return mLastError.getCode();
    }
}
