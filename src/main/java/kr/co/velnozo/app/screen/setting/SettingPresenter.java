/*
 * Serves the settings screen by calling repositories and forwarding results to the view.
 * getPushInfo and getMarketVersion deliver a Boolean and a String, and setPushInfo reports only
 * failures, through failUpdatePush. Every callback checks mView, so responses arriving after
 * detachView are dropped. getContext goes through the view cast to an Activity, so requests need
 * an attached view.
 */
package kr.co.velnozo.app.screen.setting;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.data.source.common.CommonDataRepository;
import kr.co.velnozo.app.data.source.sns.kakaotalk.KakaoDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class SettingPresenter implements SettingContract.Presenter {

	private SettingContract.View mView;
	/**
	 * Fetched lazily on the first push call and reused after that.
	 */
	private AccountDataRepository mAccountDataRepository;

	public SettingPresenter(@NonNull SettingContract.View view) {
		this.mView = view;
	}

	/**
	 * After this call mView is null, so the callbacks below check it before use.
	 */
	@Override
	public void detachView() {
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

	@Override
	public void getPushInfo() {
		if (mAccountDataRepository == null)
			mAccountDataRepository = AccountDataRepository.getInstance();

		mAccountDataRepository.getPushStatus(getContext(), new NetworkCallback() {
			@Override
			public void onSuccess(Object response) {
				// The push repository is expected to return a Boolean here.
				boolean push = (Boolean) response;
				if (mView != null)
					mView.setPushInfo(push);
			}

			@Override
			public void onError(int result, String error) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute() {
			}
		});
	}

	@Override
	public void setPushInfo(@NonNull boolean push) {
		if (mAccountDataRepository == null)
			mAccountDataRepository = AccountDataRepository.getInstance();

		// Success needs no action, because the view already shows the new state.
		mAccountDataRepository.updatePushStatus(getContext(), push, new NetworkCallback() {
			@Override
			public void onSuccess(Object response) {
			}

			@Override
			public void onError(int result, String error) {
                if (mView != null)
                    mView.failUpdatePush();
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute() {
			}
		});
	}

	@Override
	public void recommendZumoAtKakao(@NonNull Context context) {
		KakaoDataRepository.getInstance().recommendZumo(context);
	}

	@Override
	public void getMarketVersion() {
		// The version is passed on unchanged; the view compares it with the installed one.
		CommonDataRepository.getInstance().getMarketVersion(getContext(), new NetworkCallback() {
			@Override
			public void onSuccess(Object response) {
				String version = (String) response;
				if (mView != null)
					mView.setMarketVersion(version);
			}

			@Override
			public void onError(int result, String error) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute() {
			}
		});
	}
}
