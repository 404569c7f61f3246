/*
 * Declares the view and presenter pair for the editor-pick pager screen. The view can jump to a
 * start page and report its current page. The presenter loads the entries from the Intent, applies
 * likes by page and item, and reacts to page changes.
 */
package kr.co.velnozo.app.screen.editor;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

/**
 * MVP contract
 */

public interface EditorsPickContract {
    interface View extends BaseView<Presenter> {
        void setInitPosition(@NonNull int initPosition);

        int getCurrentItemPosition();
    }

    interface Presenter extends BasePresenter {
        void getEditorsInfo(@NonNull Intent intent);

        /**
         * pagerPosition picks the page and position picks the item inside it.
         */
        void updateLike(@NonNull int pagerPosition, @NonNull int position, @NonNull boolean isLike);

        void onPageSelected(@NonNull int position);
    }
}
