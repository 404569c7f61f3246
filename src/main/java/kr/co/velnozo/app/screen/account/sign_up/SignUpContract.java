/*
 * Declares the sign-up screen's presenter, which takes name, email and password, and the view
 * callbacks for a successful sign-up and for closing the screen.
 */
package kr.co.velnozo.app.screen.account.sign_up;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface SignUpContract
{
    interface Presenter extends BasePresenter
    {
        void signUp(@NonNull String name, @NonNull String email, @NonNull String password);
    }

    interface View extends BaseView<Presenter>
    {
        void successSignUp(@NonNull String name, @NonNull String email, @NonNull String password);

        void forceFinish();
    }
}
