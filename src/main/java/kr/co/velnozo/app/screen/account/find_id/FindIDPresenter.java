/*
 * Sends the find-ID request through AccountDataRepository and turns its callbacks into loading and
 * alert calls on the view. The view is held until detachView nulls it. The success, error and
 * post-execute callbacks check for null first, so replies that arrive after the activity is
 * destroyed change nothing.
 */
package kr.co.velnozo.app.screen.account.find_id;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.IdInfo;
import kr.co.velnozo.app.data.jackson.IdListData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class FindIDPresenter implements FindIDContract.Presenter {

	private FindIDContract.View mView;
	private AccountDataRepository mAccountDataRepository;

	public FindIDPresenter(@NonNull FindIDContract.View view) {
		mView = view;
	}

	@Override
	public void detachView() {
		mView = null;
	}

	@Override
	public void findID(@NonNull String name, @NonNull String birth, @NonNull String gender) {
		// The repository is fetched lazily on the first request and reused after that.
		if (mAccountDataRepository == null) {
			mAccountDataRepository = AccountDataRepository.getInstance();
		}
		mAccountDataRepository.findID(getContext(), name, birth, gender, new NetworkCallback<IdListData>() {
			@Override
			public void onSuccess(IdListData response) {
				// This check has to come before getContext, which reaches the application context
				// through the view reference.
				if (mView == null) {
					return;
				}
				//아이디목록
				List<IdInfo> idList = response.getListId();
				String possibleIds = "";
				// Joins the IDs with a comma and newline, adding the separator only once
				// possibleIds already has text; IDs "a", "b", "c" give "a,\nb,\nc".
				for (IdInfo idInfo: idList) {
					if (StringUtils.checkEmpty(possibleIds)) {
						possibleIds = possibleIds + ",\n" + idInfo.getId();
					} else {
						possibleIds = possibleIds + idInfo.getId();
					}
				}
				// The joined list is inserted into the find_id_result_message format string and
				// shown in one alert.
				mView.showSimpleAlert(String.format(getContext().getString(R.string.find_id_result_message), possibleIds));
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
		// The cast holds because FindIDActivity passes itself to the constructor as the view.
		return (Activity) mView;
	}

	@Override
	public Context getContext() {
		return getActivity().getApplicationContext();
	}
}
