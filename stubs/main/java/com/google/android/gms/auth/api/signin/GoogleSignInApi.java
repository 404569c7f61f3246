/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInApi), which
 * cannot run here: the sign-in intent goes to the stand-in account chooser (SignInHubActivity),
 * whose result is read back here; sign-out always succeeds.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String[] account = data != null ? data.getStringArrayExtra(SignInHubActivity.EXTRA_ACCOUNT) : null;
        if (account == null) {
            return new GoogleSignInResult(null, new Status(Status.CANCELED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(account[0], account[1], account[2], account[3], account[4]),
                new Status(Status.SUCCESS));
    }
}
