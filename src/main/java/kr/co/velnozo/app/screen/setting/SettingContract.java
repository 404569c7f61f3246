/*
 * Pairs the settings screen with its presenter: the presenter fetches the push state and the store
 * version and hands results back to the View, which also hears of failed push updates.
 */
package kr.co.velnozo.app.screen.setting;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface SettingContract {

	interface View extends BaseView<SettingContract.Presenter> {

		void setPushInfo(@NonNull boolean push);

		void failUpdatePush();

		void setMarketVersion(@NonNull String marketVersion);

	}

	interface Presenter extends BasePresenter {

		void getPushInfo();

		void setPushInfo(@NonNull boolean push);

		void recommendZumoAtKakao(@NonNull Context context);

		void getMarketVersion();

	}

}
