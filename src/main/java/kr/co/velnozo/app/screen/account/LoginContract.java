/*
 * Defines the two sides of the login screen. The presenter receives button actions, forwarded
 * activity results and the pause signal. The view adds only forceFinish to what BaseView provides.
 */
package kr.co.velnozo.app.screen.account;

import android.content.Intent;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface LoginContract {
    interface Presenter extends BasePresenter {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void loginWithEmail();

        void loginWithFacebook();

        void loginWithKakaotalk();

        void loginWithNaver();

        void loginWithGoogle();

        void signUpWithEmail();

        void stopAutoManagingGoogle();
    }

    interface View extends BaseView<Presenter> {
        void forceFinish();
    }
}
