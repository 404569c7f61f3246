/*
 * Drives login. Email sign-in and sign-up just open other screens, while each social provider is
 * started through its singleton repository, which reports back through onResult or onFail.
 * onResult may check the account by email with AccountDataRepository, then chooses between the
 * required-info screen, an old-style sign-up, home or profile input. Repository fields stay null
 * until their button is first used, so detachView, onActivityResult and stopAutoManagingGoogle
 * touch only providers actually started. mView is nulled on detach, and each network callback that
 * uses it checks it first.
 */
package kr.co.velnozo.app.screen.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.data.source.sns.facebook.FacebookDataRepository;
import kr.co.velnozo.app.data.source.sns.google.GoogleDataRepository;
import kr.co.velnozo.app.data.source.sns.kakaotalk.KakaoDataRepository;
import kr.co.velnozo.app.data.source.sns.naver.NaverDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class LoginPresenter implements LoginContract.Presenter, OnSNSLoginResultCallback {
    /**
     * Set in the constructor and nulled in detachView; getActivity casts it, so it must be an
     * Activity.
     */
    private LoginContract.View mView;

    /**
     * Each provider repository is fetched from getInstance only when its button is pressed, and
     * stays null until then.
     */
    private FacebookDataRepository mFacebookRepository;
    private KakaoDataRepository mKakaoDataRepository;
    private GoogleDataRepository mGoogleDataRepository;
    private NaverDataRepository mNaverDataRepository;

    /**
     * Created on the first onResult that needs it and reused afterwards.
     */
    private AccountDataRepository mAccountDataRepository;

    public LoginPresenter(@NonNull LoginContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // Cleared before the repositories so that pending callbacks already see a detached view
        // and bail out.
        mView = null;

        if (mFacebookRepository != null) {
            mFacebookRepository.clearData();
        }
        if (mKakaoDataRepository != null) {
            mKakaoDataRepository.clearData();
        }
        if (mNaverDataRepository != null) {
            mNaverDataRepository.clearData();
        }
        if (mGoogleDataRepository != null) {
            mGoogleDataRepository.clearData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the same result to each started Kakao, Facebook or Google repository, since they
        // share this one activity callback.
        if (mKakaoDataRepository != null) {
            mKakaoDataRepository.onActivityResult(requestCode, resultCode, data);
        }
        if (mFacebookRepository != null) {
            mFacebookRepository.onActivityResult(requestCode, resultCode, data);
        }
        if (mGoogleDataRepository != null) {
            mGoogleDataRepository.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loginWithEmail() {
        ActivityUtils.startSignInActivity(getActivity());
    }

    @Override
    public void loginWithFacebook() {
        // initialize runs before signIn on every press; the presenter itself is passed as the
        // OnSNSLoginResultCallback.
        mFacebookRepository = FacebookDataRepository.getInstance();
        mFacebookRepository.initialize();
        mFacebookRepository.signIn(getActivity(), this);
    }

    @Override
    public void loginWithKakaotalk() {
        mKakaoDataRepository = KakaoDataRepository.getInstance();
        mKakaoDataRepository.initialize();
        mKakaoDataRepository.signIn(getActivity(), this);
    }

    @Override
    public void loginWithNaver() {
        mNaverDataRepository = NaverDataRepository.getInstance();
        // Unlike the others, Naver's initialize takes the application Context from getContext.
        mNaverDataRepository.initialize(getContext());
        mNaverDataRepository.signIn(getActivity(), this);
    }

    @Override
    public void loginWithGoogle() {
        mGoogleDataRepository = GoogleDataRepository.getInstance();
        // Google has no separate signIn call here; initialize receives both the activity and this
        // callback.
        mGoogleDataRepository.initialize(getActivity(), this);
    }

    @Override
    public void signUpWithEmail() {
        ActivityUtils.startSignUpActivity(getActivity());
    }

    @Override
    public Activity getActivity() {
        // Valid only while a view is attached; after detachView the cast yields null, which is why
        // the callbacks in onResult check mView first.
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onResult(@NonNull final String loginType, @NonNull final String id, @Nullable final String email, @Nullable final String name, @Nullable final String profileImage) {
        // When checkEmpty(email) returns true, the email is checked on the server. Success opens
        // the required-info screen. Any error triggers signUpOld, then home or profile input
        // depending on cupl_yn. When it returns false, required-info opens at once with no
        // request.
        if (StringUtils.checkEmpty(email)) {
            if (mAccountDataRepository == null)
                mAccountDataRepository = AccountDataRepository.getInstance();
            mAccountDataRepository.checkMemberById(getContext(), email, new NetworkCallback() {
                @Override
                public void onSuccess(Object response) {
                    // The reply can arrive after the activity is destroyed; returning here avoids
                    // using a null view.
                    if (mView == null) return;
                    ActivityUtils.startRequiredInfoActivity(getActivity(), loginType, id, email, name, profileImage);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (mView == null) return;
                    // Reached on any error from checkMemberById; registers the provider account,
                    // passing name before email in this call's argument order.
                    mAccountDataRepository.signUpOld(getContext(), loginType, id, name, email, profileImage, new NetworkCallback<UserData>() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onPostExecute() {
                        }

                        @Override
                        public void onSuccess(UserData response) {
                            if (mView == null) return;
                            if (response != null) {
                                if (StringUtils.checkEmpty(response.getCupl_yn())) {
                                    // Stores the provider's profile image under "profile_url"
                                    // before going home; the value may be null.
                                    ZumoSharedPreference.setString(getContext(), "profile_url", profileImage);
                                    ActivityUtils.startHomeActivity(getActivity());
                                    // Closes the login screen through the view so it is not left
                                    // beneath home.
                                    mView.forceFinish();
                                } else {
                                    // The login screen stays open here to receive
                                    // RESULT_AFTER_PROFILE_INPUT.
                                    ActivityUtils.startProfileInputActivity(getActivity(), response);
                                }
                            }
                        }

                        @Override
                        public void onError(int result, String error) {
                            if (mView == null) return;
                            mView.showSimpleAlert(error);
                        }
                    });
                }

                @Override
                public void onPreExecute() {
                    // The loading dialog covers only the member check; signUpOld leaves its pre
                    // and post hooks empty.
                    if (mView != null) mView.showLoadingDialog(true);
                }

                @Override
                public void onPostExecute() {
                    if (mView != null) mView.showLoadingDialog(false);
                }
            });
        } else {
            // Opens the required-info screen directly with whatever the provider returned.
            ActivityUtils.startRequiredInfoActivity(getActivity(), loginType, id, email, name, profileImage);
        }
    }

    @Override
    public void onFail(@NonNull String errorMessage) {
        // Shows the provider's error message on the view.
        mView.showSimpleAlert(errorMessage);
    }

    @Override
    public void stopAutoManagingGoogle() {
        if (mGoogleDataRepository != null) {
            // Called from LoginActivity.onPause.
            mGoogleDataRepository.stopAutoManaging(getActivity());
        }
    }
}
