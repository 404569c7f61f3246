/*
 * Declares the view and presenter pair for one editor-pick page: the presenter reads a Bundle,
 * pages its list through loadMore and sets likes by item position, while the view only toggles a
 * loading indicator.
 */
package kr.co.velnozo.app.screen.editor;

import android.os.Bundle;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;

/**
 * MVP contract
 */

public interface EditorsPickFragmentContract {
    interface View {
        void showLoading(@NonNull boolean isLoading);
    }

    interface Presenter extends BasePresenter {
        void getEditorsInfo(@NonNull Bundle bundle);

        void loadMore();

        void updateLike(@NonNull int position, @NonNull boolean isLike);
    }
}
