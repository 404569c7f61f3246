/*
 * Sends a password change through AccountDataRepository and reports the result to the view as a
 * success callback, an alert or loading-dialog toggles. The view is cast to Activity for context,
 * so it must be one, and the repository is fetched lazily on first use.
 */
package kr.co.velnozo.app.screen.my;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class ChangePasswordPresenter implements ChangePasswordContract.Presenter {

    private ChangePasswordContract.View mView;
    private AccountDataRepository mAccountDataRepository;

    public ChangePasswordPresenter (@NonNull ChangePasswordContract.View view)
    {
        mView = view;
    }

    @Override
    public void changePassword(@NonNull String currentPassword, @NonNull String newPassword, @NonNull String newRePassword) {
        if (mAccountDataRepository == null) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }

        // All three strings, including the repeat, go to the repository as typed; this presenter
        // does not compare or validate them.
        mAccountDataRepository.updatePassword(getContext(), currentPassword, newPassword, newRePassword,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The callback is raw and its response object is ignored, so success alone
                        // triggers the view.
                        mView.successChangePassword();
                    }

                    @Override
                    public void onError(int result, String message) {
                        // The server-supplied message is shown as an alert, and the screen stays
                        // open so the user can retry.
                        mView.showSimpleAlert(message);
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
        // After this, getActivity returns null and getContext throws, so no request may start once
        // the view is detached.
        mView = null;
    }

    @Override
    public Activity getActivity() {
        return (Activity)mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
