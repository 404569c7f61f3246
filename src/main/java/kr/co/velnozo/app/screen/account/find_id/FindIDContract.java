/*
 * Pairs the find-ID screen with its presenter: the view adds nothing beyond BaseView, and the
 * presenter takes name, birth and gender as strings.
 */
package kr.co.velnozo.app.screen.account.find_id;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface FindIDContract {
	interface View extends BaseView<FindIDContract.Presenter> {

	}

	interface Presenter extends BasePresenter {
		void findID(@NonNull String name, @NonNull String birth, @NonNull String gender);
	}
}
