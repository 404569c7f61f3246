/*
 * Sends the joined special code through AccountDataRepository and reports the outcome to
 * SpecialCodeActivity. It shows a loading dialog around the call, an alert on error, and on
 * success passes the returned user's memr_grad_cd to successSetSpecialCode. The repository is
 * fetched lazily on first use.
 */
package kr.co.velnozo.app.screen.my;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class SpecialCodePresenter implements SpecialCodeContract.Presenter {

    private SpecialCodeContract.View mView;
    private AccountDataRepository mAccountDataRepository;

    public SpecialCodePresenter(@NonNull SpecialCodeContract.View view){
        mView = view;
    }

    @Override
    public void setSpecialCode(@NonNull String code) {
        if(mAccountDataRepository == null){
            mAccountDataRepository = AccountDataRepository.getInstance();
        }
        mAccountDataRepository.setSpecialCode(getContext(), code, new NetworkCallback<UserData>() {
            @Override
            public void onSuccess(UserData data) {
                // Only the memr_grad_cd field of the returned user reaches the view.
                mView.successSetSpecialCode(data.getMemr_grad_cd());
            }

            @Override
            public void onError(int code, String message) {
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
        mView = null;
    }

    @Override
    public Activity getActivity() {
        // Requires the view to be an Activity; after detachView this returns null, and getContext
        // depends on it.
        return (Activity)mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
