/*
 * Runs the account settings screen's three account operations through AccountDataRepository. Each
 * callback shows a loading dialog before and hides it after, and puts the error message in an
 * alert. On success, the load fills the view, logout clears saved account info, opens the intro
 * screen and closes the view, and withdrawal hands off to the view's successWithDraw.
 */
package kr.co.velnozo.app.screen.my;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class ModifyUserInfoPresenter implements ModifyUserInfoContract.Presenter {

    private ModifyUserInfoContract.View mView;
    private AccountDataRepository mAccountDataRepository;

    public ModifyUserInfoPresenter(@NonNull ModifyUserInfoContract.View view) {
        mView = view;
    }

    @Override
    public void getUserInformation() {
        // Only this method caches the repository; logOut and withDraw call getInstance each time.
        if (mAccountDataRepository == null) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }
        // Uses refreshUserInfo, while the profile-edit presenter uses getUserInformation.
        mAccountDataRepository.refreshUserInfo(getContext(), new NetworkCallback<UserData>() {
            @Override
            public void onSuccess(UserData response) {
                if (response != null) {
                    mView.setUserInformation(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                mView.showSimpleAlert(errorMessage);
            }

            @Override
            public void onPreExecute() {
                mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public void logOut() {
        AccountDataRepository.getInstance().signOut(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // The saved info is cleared and the intro screen started while mView is still
                // attached, since getContext and getActivity both read it. forceFinish closes this
                // screen last.
                AccountDataRepository.getInstance().deleteSavedAccountInfo(getContext());
                ActivityUtils.startIntroActivity(getActivity());
                mView.forceFinish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                mView.showSimpleAlert(errorMessage);
            }

            @Override
            public void onPreExecute() {
                mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public void withDraw() {
        AccountDataRepository.getInstance().withDraw(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // Cleanup is left to the view, unlike logOut, which clears the saved info itself.
                mView.successWithDraw();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                mView.showSimpleAlert(errorMessage);
            }

            @Override
            public void onPreExecute() {
                mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Activity getActivity() {
        // The cast requires the view to be an Activity; ModifyUserInfoActivity passes itself.
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
