/*
 * Declares the two sides of the category detail screen. The view shows the combined title and
 * toggles the empty state. The presenter loads from an intent, applies a location result, pages
 * with loadMore and patches likes by position.
 */
package kr.co.velnozo.app.screen.category;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface CateogryDetailContract {

    interface View extends BaseView<Presenter> {

        void setCategoryInfo(@NonNull String categoryTitle, @NonNull String areaTitle);

        void showEmpty(@NonNull boolean show);

    }

    interface Presenter extends BasePresenter {

        void getCategoryDetailInfo(@NonNull Intent intent);

        void selectLocation();

        void getResultFromSelectLocation(@NonNull Intent intent);

        void loadMore();

        void updateLike(@NonNull int position, @NonNull boolean isLike);
    }
}
