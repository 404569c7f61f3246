/*
 * Runs Google sign-in through a GoogleApiClient that the singleton builds and keeps. If the stored
 * client is still connected, initialize signs in at once. Otherwise it releases the old client and
 * builds a new auto-managed one, whose first connection triggers signIn. signIn signs out first
 * and then starts the sign-in activity. The host activity must forward the result to
 * onActivityResult, which passes the parsed result to handleSignInResult. The login callback waits
 * in a field between these steps, so a later signIn replaces the earlier caller's callback.
 */
package kr.co.velnozo.app.data.source.sns.google;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.common.Constants;

public class GoogleDataRepository implements GoogleRemoteDataSource {

    private static GoogleDataRepository sInstance = null;

    /**
     * Shared by every method; it stays null until initialize runs and is replaced whenever
     * initialize finds it disconnected.
     */
    private GoogleApiClient mGoogleApiClient;
    private OnSNSLoginResultCallback mOnSNSLoginResultCallback;

    public static GoogleDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleDataRepository();
        }

        return sInstance;
    }

    public void clearData() {
        sInstance = null;
    }

    // ------------------------------------------------------------------------------------------
    //  Google SNS 로그인  : Android --------------------------------------------------------------
    // ------------------------------------------------------------------------------------------


    public void signOut(@NonNull ResultCallback resultCallback) {
        // If no client exists yet, nothing happens and resultCallback is never invoked, so signIn
        // opens no sign-in screen before initialize has built a client.
        if (mGoogleApiClient != null) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(resultCallback);
        }
    }

    public void signIn(@NonNull final Activity activity, @NonNull OnSNSLoginResultCallback callback) {
        mOnSNSLoginResultCallback = callback;

        // Signing out before asking for the sign-in intent clears the previously chosen account,
        // so the user sees the account chooser again instead of being signed straight back in.
        signOut(new ResultCallback() {
            @Override
            public void onResult(@NonNull Result result) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The request code must match the one onActivityResult checks, or the result is
                // dropped.
                activity.startActivityForResult(signInIntent, Constants.RESULT_AFTER_GOOGLE_AUTH);
            }
        });
    }

    public void initialize(@NonNull final Activity activity,
                           @NonNull OnSNSLoginResultCallback callback) {
        // Asks for the email address on top of the default sign-in data, because
        // handleSignInResult reports it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // A client that is still connected is reused, so sign-in starts at once without
        // rebuilding.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            signIn(activity, callback);
        } else {
            if (mGoogleApiClient != null) {
                // The old client is detached from the activity and disconnected before the new one
                // is built, so the activity does not end up holding two auto-managed clients.
                stopAutoManaging(activity);
            }
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage((FragmentActivity) activity, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        // Per-client flag: onConnected may fire again after a reconnect, and the
                        // flag limits each built client to one automatic sign-in.
                        private boolean mSignInStarted = false;

                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            if (!mSignInStarted) {
                                mSignInStarted = true;
                                signIn(activity, callback);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .build();
        }
    }

    public void stopAutoManaging(@NonNull Activity activity) {
        if (activity != null && mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) activity);
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so a host activity can forward all of
        // its results here.
        if (requestCode == Constants.RESULT_AFTER_GOOGLE_AUTH) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success, the given name, id, email and photo URL go to the login callback. Afterwards a
     * connected client is signed out so no Google session is kept, and a disconnected client is
     * kept so initialize can release it and build a new one.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            Zlog.d(getClass().getSimpleName(), "acc Name = " + acct.getDisplayName());

            if (acct != null && acct.getAccount() != null) {
                Account account = acct.getAccount();
                Zlog.d(getClass().getSimpleName(), "accountName = " + account.name);
                Zlog.d(getClass().getSimpleName(), "account.type = " + account.type);
                Zlog.d(getClass().getSimpleName(), "display name = " + acct.getDisplayName());
                Zlog.d(getClass().getSimpleName(), "acct.getEmail()= " + acct.getEmail());
                Zlog.d(getClass().getSimpleName(), "acct.getFamilyName()= " + acct.getFamilyName());
                Zlog.d(getClass().getSimpleName(), "acct.getGivenName()= " + acct.getGivenName());
                Zlog.d(getClass().getSimpleName(), "acct.getId()= " + acct.getId());
                Zlog.d(getClass().getSimpleName(), "acct.getPhotoUrl()= " + acct.getPhotoUrl());
            }

            String name = acct.getGivenName();
            String id = acct.getId();
            String email = acct.getEmail();
            // An account without a photo is reported with an empty image string rather than null.
            String profile_image = "";
            if (acct.getPhotoUrl() != null) {
                profile_image = acct.getPhotoUrl().toString();
            }

            if (mOnSNSLoginResultCallback != null) {
                // The callback receives the literal "G", then the id, email, given name and image
                // URL, in that order.
                mOnSNSLoginResultCallback.onResult("G", id, email, name, profile_image);
            }

            if (mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                });
            }
        } else {
            // A failed or null result only logs the status; the login callback is not called.
            Zlog.d("asdf", "result.getStatus() = " + (result != null ? result.getStatus() : null));
        }
    }

}
