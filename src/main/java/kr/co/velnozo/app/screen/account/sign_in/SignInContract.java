/*
 * Declares the two sides of the sign-in screen: the presenter takes email and password, and the
 * view receives the signed-in UserData.
 */
package kr.co.velnozo.app.screen.account.sign_in;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.UserData;

public interface SignInContract
{
    interface Presenter extends BasePresenter
    {
        void signIn(@NonNull String email, @NonNull String password);
    }

    interface View extends BaseView<Presenter>
    {
        void successSignIn(@NonNull UserData userData);
    }
}
