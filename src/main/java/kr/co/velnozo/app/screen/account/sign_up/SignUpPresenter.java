/*
 * Runs the sign-up screen. signUp creates an account repository on first use and asks it to check
 * the entered email with checkMemberById, and the result goes back to the view. On success the
 * view gets successSignUp with the entered values, and on error it gets an alert. A loading dialog
 * is shown before the request and hidden after it. Each callback first checks that a view is still
 * attached, since detachView may clear it while a request is outstanding.
 */
package kr.co.velnozo.app.screen.account.sign_up;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class SignUpPresenter implements SignUpContract.Presenter {

    private SignUpContract.View mView;
    private AccountDataRepository mAccountDataRepository;

    public SignUpPresenter(@NonNull SignUpContract.View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        // Clearing the repository too means the next signUp builds a new one.
        this.mView = null;
        this.mAccountDataRepository = null;
    }

    @Override
    public void signUp(@NonNull final String name, @NonNull final String email, @NonNull final String password) {
        if (this.mAccountDataRepository == null) {
            this.mAccountDataRepository = new AccountDataRepository();
        }

        this.mAccountDataRepository.checkMemberById(getContext(), email, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // The request can finish after detachView, so a null view means nobody is left to
                // update.
                if (mView == null) {
                    return;
                }
                mView.successSignUp(name, email, password);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView == null) {
                    return;
                }
                mView.showSimpleAlert(errorMessage);
            }

            @Override
            public void onPreExecute() {
                if (mView == null) {
                    return;
                }
                mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute() {
                if (mView == null) {
                    return;
                }
                mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public Activity getActivity() {
        // The view must be an Activity, and getContext relies on this cast, so both work only
        // while a view is attached.
        return (Activity) this.mView;
    }

    @Override
    public Context getContext() {
        return this.getActivity().getApplicationContext();
    }
}
