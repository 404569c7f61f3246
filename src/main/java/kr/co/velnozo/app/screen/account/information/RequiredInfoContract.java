/*
 * Pairs the required-info screen with its presenter. The view only accepts a prefilled name and
 * email, while the presenter reads them from an Intent and runs sign-up.
 */
package kr.co.velnozo.app.screen.account.information;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface RequiredInfoContract {
    interface View extends BaseView<Presenter> {

        void setDefaultInformation(@Nullable String name, @Nullable String email);
    }

    interface Presenter extends BasePresenter {

        void signUp(@Nullable String name, @Nullable String email);

        void getDefaultInformation(@NonNull Intent intent);
    }
}
