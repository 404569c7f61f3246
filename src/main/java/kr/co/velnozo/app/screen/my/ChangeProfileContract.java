/*
 * Pairs the profile-edit screen with its presenter. The presenter loads and saves the user, and
 * the view receives the loaded UserData and the signal that saving succeeded.
 */
package kr.co.velnozo.app.screen.my;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.UserData;

public interface ChangeProfileContract {

    interface Presenter extends BasePresenter {

        void getUserInfo();

        void modifyUserInfo(@NonNull String birth, @NonNull int gender, @NonNull int cupl, @NonNull int child);
    }

    interface View extends BaseView<Presenter> {

        void setUserInfo(@NonNull UserData userData);

        void successModify();
    }
}
