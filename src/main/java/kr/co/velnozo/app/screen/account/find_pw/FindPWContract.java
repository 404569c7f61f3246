/*
 * Pairs the find-password screen with its presenter: the view adds nothing beyond BaseView, and
 * the presenter takes a name and an email.
 */
package kr.co.velnozo.app.screen.account.find_pw;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface FindPWContract {
	interface View extends BaseView<FindPWContract.Presenter> {

	}

	interface Presenter extends BasePresenter {
		void findPW(@NonNull String name, @NonNull String email);
	}
}
