/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which cannot run here: the
 * signed-in Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String mId;
    private final String mEmail;
    private final String mGivenName;
    private final String mFamilyName;
    private final String mPhotoUrl;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName, String photoUrl) {
        mId = id;
        mEmail = email;
        mGivenName = givenName;
        mFamilyName = familyName;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    /**
     * Unlike the real account, whose display name is its own field, this stub builds it from given
     * and family name joined by a space and trimmed.
     */
    public String getDisplayName() {
        return (mGivenName + " " + mFamilyName).trim();
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl == null || mPhotoUrl.isEmpty() ? null : Uri.parse(mPhotoUrl);
    }

    public Account getAccount() {
        return mEmail == null || mEmail.isEmpty() ? null : new Account(mEmail, "com.google");
    }
}
