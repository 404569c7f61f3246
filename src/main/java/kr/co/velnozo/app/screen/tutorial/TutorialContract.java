/*
 * Declares the tutorial screen's pair: the presenter reads the tutorial type from an intent and
 * records confirmation, and the view shows the matching tutorial.
 */
package kr.co.velnozo.app.screen.tutorial;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface TutorialContract {

    interface View extends BaseView<Presenter> {

        void showTutorial(@NonNull String type);
    }

    interface Presenter extends BasePresenter {

        void getType(@NonNull Intent intent);

        void confirm();
    }
}
