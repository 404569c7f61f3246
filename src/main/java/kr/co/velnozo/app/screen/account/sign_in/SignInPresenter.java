/*
 * Connects the sign-in view to AccountDataRepository. signIn creates the repository on first use
 * and starts the request with the application context. The callback's pre and post hooks map to
 * the loading dialog, success to successSignIn, and errors to a simple alert. detachView clears
 * both references, and each callback checks the view for null first, so results arriving after the
 * activity is destroyed are ignored.
 */
package kr.co.velnozo.app.screen.account.sign_in;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class SignInPresenter implements SignInContract.Presenter
{
    private SignInContract.View mView;
    private AccountDataRepository mAccountDataRepository;

    public SignInPresenter(@NonNull SignInContract.View view)
    {
        this.mView = view;
    }

    @Override
    public void detachView()
    {
        mView = null;
        mAccountDataRepository = null;
    }

    @Override
    public void signIn(@NonNull String email, @NonNull String password)
    {
        // Created on first use, and again after detachView has cleared it.
        if (mAccountDataRepository == null)
        {
            mAccountDataRepository = new AccountDataRepository();
        }

        mAccountDataRepository.signIn(getContext(), email, password, new NetworkCallback<UserData>()
        {
            @Override
            public void onSuccess(UserData response)
            {
                if (mView != null) mView.successSignIn(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                if (mView != null) mView.showSimpleAlert(errorMessage);
            }

            @Override
            public void onPreExecute()
            {
                if (mView != null) mView.showLoadingDialog(true);
            }

            @Override
            public void onPostExecute()
            {
                if (mView != null) mView.showLoadingDialog(false);
            }
        });
    }

    @Override
    public Activity getActivity()
    {
        // Assumes the attached view is an Activity, as SignInActivity is.
        return (Activity) mView;
    }

    @Override
    public Context getContext()
    {
        return getActivity().getApplicationContext();
    }
}
