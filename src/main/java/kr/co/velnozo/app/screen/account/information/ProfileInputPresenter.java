/*
 * Reads the login details and an optional UserData from the launching intent, and passes the
 * UserData to the view for prefill. On submit it picks between two repository calls. If the intent
 * carried a UserData whose user number checkEmpty accepts, it modifies that user; otherwise it
 * signs up with the stored login details. Both calls turn couple and children code 2 into "Y" and
 * any other value into "N", and send gender as its decimal string. The callbacks check mView for
 * null because detachView may have cleared it while a request was running.
 */
package kr.co.velnozo.app.screen.account.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class ProfileInputPresenter implements ProfileInputContract.Presenter {

    private ProfileInputContract.View mView;

    /**
     * Fetched lazily on the first submit and dropped by detachView, so a later submit fetches it
     * again.
     */
    private AccountDataRepository mAccountDataRepository;

    /**
     * Filled by getUserData and used only by the sign-up branch; each one is null if the intent
     * lacks that extra.
     */
    private String mLoginType, mLoginId, mLoginEmail, mLoginName, mLoginPassword, mLoginProfileImage;

    private UserData mUserData;

    public ProfileInputPresenter(@NonNull ProfileInputContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        mAccountDataRepository = null;
    }

    @Override
    public Activity getActivity() {
        // The cast requires the view to be an Activity, and the view must still be attached; after
        // detachView this and getContext fail.
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void getUserData(@NonNull Intent intent) {
        mLoginType = intent.getStringExtra("intent_login_type");
        mLoginId = intent.getStringExtra("intent_login_id");
        mLoginEmail = intent.getStringExtra("intent_login_email");
        mLoginName = intent.getStringExtra("intent_login_name");
        mLoginPassword = intent.getStringExtra("intent_login_password");
        mLoginProfileImage = intent.getStringExtra("intent_login_profile_image");

        // Its presence later selects the modify branch over sign-up in updateUserInfo.
        mUserData = intent.getParcelableExtra("intent_user_data");

        if (mUserData != null) {
            mView.setUserData(mUserData);
        }
    }

    @Override
    public void updateUserInfo(@NonNull String birth, @NonNull int gender, @NonNull int couple, @NonNull int children, @Nullable String specialCode) {
        if (mAccountDataRepository == null) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }

        // For example, couple 2 and children 1 are sent as "Y" and "N", and gender 2 is sent as
        // "2".
        if (mUserData != null && StringUtils.checkEmpty(mUserData.getUser_no())) {
            mAccountDataRepository.modifyUserInfo(getContext(), birth, String.valueOf(gender), (couple == 2 ? "Y" : "N"), (children == 2 ? "Y" : "N"), specialCode, new NetworkCallback<UserData>() {
                @Override
                public void onSuccess(UserData response) {
                    // A null view means the screen was destroyed while the request was running, so
                    // the result is dropped.
                    if (mView == null)
                        return;
                    mView.successRegister(response);
                }

                @Override
                public void onError(int result, String error) {
                    if (mView != null)
                        mView.showSimpleAlert(error);
                }

                @Override
                public void onPreExecute() {
                    if (mView != null)
                        mView.showLoadingDialog(true);
                }

                @Override
                public void onPostExecute() {
                    if (mView != null)
                        mView.showLoadingDialog(false);
                }
            });
        } else {
            mAccountDataRepository.signUp(getContext(), mLoginType, mLoginId, mLoginName, mLoginEmail, mLoginPassword, birth, String.valueOf(gender), (couple == 2 ? "Y" : "N"), (children == 2 ? "Y" : "N"), specialCode, mLoginProfileImage, new NetworkCallback<UserData>() {
                @Override
                public void onSuccess(UserData response) {
                    if (mView == null)
                        return;
                    mView.successRegister(response);

                    // The login profile image is stored under "profile_url" only after a
                    // successful sign-up, and after the view has been told.
                    ZumoSharedPreference.setString(getContext(), "profile_url", mLoginProfileImage);
                }

                @Override
                public void onError(int result, String error) {
                    if (mView != null)
                        mView.showSimpleAlert(error);
                }

                @Override
                public void onPreExecute() {
                    if (mView != null)
                        mView.showLoadingDialog(true);
                }

                @Override
                public void onPostExecute() {
                    if (mView != null)
                        mView.showLoadingDialog(false);
                }
            });
        }
    }

}
