/*
 * Submits a new member name through AccountDataRepository and reads the starting name from an
 * Intent, reporting back through the view. The view is cast to Activity for context, so it must be
 * one, and the repository is fetched lazily on first use.
 */
package kr.co.velnozo.app.screen.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.BaseData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class ChangeNamePresenter implements ChangeNameContract.Presenter {

    private ChangeNameContract.View mView;
    private AccountDataRepository mAccountDataRepository;

    public ChangeNamePresenter (@NonNull ChangeNameContract.View view)
    {
        mView = view;
    }

    @Override
    public void changeUserName(@NonNull final String name) {
        if (mAccountDataRepository == null) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }

        mAccountDataRepository.updateMemberName(getContext(), name, new NetworkCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData response) {
                // Reports the name that was sent, captured as a final parameter. The BaseData
                // response is not read.
                mView.successChangeName(name);
            }

            @Override
            public void onError(int result, String message) {
                // Shows the server-supplied message as an alert; the loading dialog wraps the
                // request on both sides.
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
    public void getName(@NonNull Intent data) {
        if (data != null) {
            // Reads the key that ChangeNameActivity.successChangeName writes, so the name goes in
            // and comes back under one key.
            String name = data.getStringExtra("intent_login_name");
            mView.setName(name);
        }
    }

    @Override
    public void detachView() {
        // After this, getActivity returns null, and getContext throws, so neither may be called
        // once the view is detached.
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
