/*
 * Pairs the account settings screen with its presenter. The presenter loads user data, logs out
 * and withdraws; the view shows the data, closes itself or handles a finished withdrawal.
 */
package kr.co.velnozo.app.screen.my;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.UserData;

public interface ModifyUserInfoContract {

    interface Presenter extends BasePresenter {

        void getUserInformation();

        void logOut();

        void withDraw();
    }

    interface View extends BaseView<Presenter> {

        void setUserInformation(@NonNull UserData userInformation);

        void forceFinish();

        void successWithDraw();
    }
}
