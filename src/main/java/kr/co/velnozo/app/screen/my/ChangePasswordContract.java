/*
 * Pairs the password-change screen with its presenter: the presenter sends the current, new and
 * repeated passwords, and the view is told when the change succeeds.
 */
package kr.co.velnozo.app.screen.my;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface ChangePasswordContract {
    interface View extends BaseView<Presenter> {
        void successChangePassword();
    }
    interface Presenter extends BasePresenter {
        void changePassword(@NonNull String currentPassword, @NonNull String newPassword, @NonNull String newRePassword);
    }
}
