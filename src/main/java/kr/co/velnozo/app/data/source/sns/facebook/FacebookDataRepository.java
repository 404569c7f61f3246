/*
 * Uses Facebook login only to read the user's profile, and shares links through the Facebook share
 * dialog. One lazily created instance holds the callback manager and the latest login callback.
 * initialize must run before signIn so the LoginManager result reaches mFacebookCallback, and the
 * hosting activity must forward onActivityResult here. On success a Graph "me" request is sent,
 * its fields go to the caller, and the Facebook session is logged out right afterwards, whether
 * the request returned data or not.
 */
package kr.co.velnozo.app.data.source.sns.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.Arrays;

import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.network.NetworkConfig;

/**
 * 페이스북 로그인과 공유.
 * 로그인 후 Graph API 의 내 정보(id, 이름, 이메일, 사진)를 읽어 onResult("F", ...) 로 넘기고 바로 로그아웃한다
 * (앱은 자체 계정을 쓴다). 취소하면 아무것도 알리지 않고, 오류는 onFail 로 알린다.
 */
public class FacebookDataRepository implements FacebookRemoteDataSource {

    /**
     * Built by getInstance on first use; after clearData the next getInstance returns a new object
     * with no callback manager until initialize runs again.
     */
    private static FacebookDataRepository sInstance = null;

    private CallbackManager mCallbackManager;
    private OnSNSLoginResultCallback mOnSNSLoginResultCallback;

    public static FacebookDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookDataRepository();
        }
        return sInstance;
    }

    @Override
    public void clearData() {
        sInstance = null;
    }

    @Override
    public void initialize() {
        // Each call creates a new CallbackManager, and onActivityResult forwards only to the
        // current one.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before initialize has run are dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void signIn(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback) {
        // Kept in a field because the login result arrives later through mFacebookCallback; a
        // second signIn replaces the earlier callback.
        mOnSNSLoginResultCallback = callback;
        // Asks for the "public_profile" and "email" read permissions; the email field in the Graph
        // response depends on the second one.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null object means the Graph request failed; the response's raw error JSON
                    // becomes the failure message, and the session is still logged out.
                    if (object == null) {
                        if (mOnSNSLoginResultCallback != null) {
                            mOnSNSLoginResultCallback.onFail(String.valueOf(response.getJSONObject()));
                        }
                        signOut();
                        return;
                    }
                    // optString returns an empty string for a missing key, so a user without a
                    // shared email arrives with "" rather than null.
                    String id = object.optString("id");
                    String email = object.optString("email");
                    String name = object.optString("name");
                    // The picture comes back nested as picture.data.url; if either level is
                    // missing the image URL falls back to "".
                    JSONObject picture = object.optJSONObject("picture");
                    JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
                    String profileImage = pictureData != null ? pictureData.optString("url") : "";

                    if (mOnSNSLoginResultCallback != null) {
                        // The first argument is the literal "F"; the rest are the Graph values in
                        // the order id, email, name, image.
                        mOnSNSLoginResultCallback.onResult("F", id, email, name, profileImage);
                    }
                    signOut();
                }
            });
            Bundle parameters = new Bundle();
            // Limits the "me" response to these four fields.
            parameters.putString("fields", "id,name,email,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // A cancelled login only logs, so the caller's callback receives neither onResult nor
            // onFail.
            Zlog.d("FacebookDataRepository", "login cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            if (mOnSNSLoginResultCallback != null) {
                mOnSNSLoginResultCallback.onFail(error.getMessage());
            }
        }
    };

    /**
     * 컨텐츠 공유 주소 (예: 컨텐츠 12 -> .../sharedInfoNew/A12/Y) 를 페이스북 공유 창으로 보낸다.
     */
    @Override
    public void shareContents(@NonNull Activity activity, @NonNull DetailRootData detailRootData) {
        // Event contents use the event share base address and other contents the normal one; the
        // contents number gets an "A" prefix and a "/Y" suffix.
        String url = (detailRootData.isEvent_YN() ? NetworkConfig.ZUMO_SHARE_EVENT_URL : NetworkConfig.ZUMO_SHARE_URL)
                + "A" + detailRootData.getContents_no() + "/Y";
        shareUrl(activity, url);
    }

    @Override
    public void shareUrl(@NonNull Activity activity, @NonNull String url) {
        // Opens Facebook's share UI with only the link; the outcome of the share is not reported
        // back.
        ShareDialog.show(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }
}
