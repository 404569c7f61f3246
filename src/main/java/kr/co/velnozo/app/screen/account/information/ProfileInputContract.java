/*
 * Pairs the profile screen with its presenter: the view asks the presenter to read the launching
 * intent and to submit the form, and the presenter calls back with prefill data or the saved
 * result.
 */
package kr.co.velnozo.app.screen.account.information;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.UserData;

public interface ProfileInputContract {

    interface View extends BaseView<Presenter> {

        void setUserData(@NonNull UserData userData);

        void successRegister(@NonNull UserData userData);

    }

    interface Presenter extends BasePresenter {

        void getUserData(@NonNull Intent intent);

        /**
         * gender, couple and children use the same codes as the activity's fields: 0 for unset,
         * otherwise 1 or 2.
         */
        void updateUserInfo(@NonNull String birth, @NonNull int gender, @NonNull int couple, @NonNull int children, @Nullable String specialCode);

    }

}
