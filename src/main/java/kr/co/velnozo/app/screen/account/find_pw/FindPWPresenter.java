/*
 * Sends the find-password request through AccountDataRepository and maps its callbacks to the
 * loading dialog and a simple alert on the view. Every callback checks the view for null, so work
 * that finishes after detachView changes nothing on screen.
 */
package kr.co.velnozo.app.screen.account.find_pw;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class FindPWPresenter implements FindPWContract.Presenter {

	private FindPWContract.View mView;
	private AccountDataRepository mAccountDataRepository;

	public FindPWPresenter(@NonNull FindPWContract.View view) {
		mView = view;
	}

	@Override
	public void detachView() {
		// The repository reference is released too, so the next findPW call fetches the instance
		// again.
		mAccountDataRepository = null;
		mView = null;
	}

	@Override
	public void findPW(@NonNull String name, @NonNull String email) {
		if (mAccountDataRepository == null) {
			mAccountDataRepository = AccountDataRepository.getInstance();
		}
		mAccountDataRepository.findPW(getContext(), name, email, new NetworkCallback() {
			@Override
			public void onSuccess(Object response) {
				// The response body is not read; success shows only the fixed
				// send_temporary_password message.
				if (mView != null) mView.showSimpleAlert(getContext().getString(R.string.send_temporary_password));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				if (mView != null) mView.showSimpleAlert(errorMessage);
			}

			@Override
			public void onPreExecute() {
				if (mView != null) mView.showLoadingDialog(true);
			}

			@Override
			public void onPostExecute() {
				if (mView != null) mView.showLoadingDialog(false);
			}
		});
	}

	@Override
	public Activity getActivity() {
		// The cast holds because FindPWActivity passes itself to the constructor as the view.
		return (Activity) mView;
	}

	@Override
	public Context getContext() {
		return getActivity().getApplicationContext();
	}
}
