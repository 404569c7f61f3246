/*
 * Turns the profile-edit screen's requests into AccountDataRepository calls. Both calls use the
 * same callback shape: a loading dialog shown before and hidden after, the server message as an
 * alert on error, and a view method on success. The repository is fetched on first use and kept
 * for later calls.
 */
package kr.co.velnozo.app.screen.my;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class ChangeProfilePresenter implements ChangeProfileContract.Presenter {

    private ChangeProfileContract.View mView;
    private AccountDataRepository mAccountDataRepository;

    /**
     * The view must be an Activity, since getActivity casts it and getContext reads its
     * application context.
     */
    public ChangeProfilePresenter(@NonNull ChangeProfileContract.View view) {
        mView = view;
    }

    @Override
    public void getUserInfo() {
        if (mAccountDataRepository == null) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }
        mAccountDataRepository.getUserInformation(getContext(), new NetworkCallback<UserData>() {
            @Override
            public void onSuccess(UserData response) {
                // A null response is dropped, so the form keeps its defaults.
                if (response != null) {
                    mView.setUserInfo(response);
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
    public void modifyUserInfo(@NonNull String birth, @NonNull int gender, @NonNull int cupl, @NonNull int child) {
        if (mAccountDataRepository == null) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }
        // Gender is sent as its code in text, so 1 becomes "1". The couple and child codes become
        // "Y" only for 2, so both 1 and an unset 0 are sent as "N".
        mAccountDataRepository.modifyUserInfo(getContext(), birth, String.valueOf(gender),
                cupl == 2 ? "Y" : "N", child == 2 ? "Y" : "N", "",
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        mView.successModify();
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
        // getContext goes through mView, so no new request should start after this has run.
        mView = null;
    }

    @Override
    public Activity getActivity() {
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
