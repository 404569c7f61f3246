/*
 * Pairs the special-code screen with its presenter: the presenter submits a code, and the view
 * receives the resulting group value on success.
 */
package kr.co.velnozo.app.screen.my;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface SpecialCodeContract {
    interface View extends BaseView<Presenter> {
        void successSetSpecialCode(@NonNull String groupName);
    }

    interface Presenter extends BasePresenter {
        void setSpecialCode(@NonNull String code);
    }
}
