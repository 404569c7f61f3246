/*
 * Pairs the name-change screen with its presenter: the presenter reads the current name from an
 * Intent and submits changes, and the view shows the name and handles success.
 */
package kr.co.velnozo.app.screen.my;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface ChangeNameContract {
    interface View extends BaseView<Presenter> {
        void setName(@NonNull String name);
        void successChangeName(@NonNull String name);
    }
    interface Presenter extends BasePresenter {
        void getName(@NonNull Intent data);
        void changeUserName(@NonNull String name);
    }
}
