/*
 * Pairs the my-page view and presenter: the view adds only a scroll request to the base view, and
 * the presenter exposes loading, paging, image upload, un-like and tag-screen actions.
 */
package kr.co.velnozo.app.screen.my;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface MyPageContract {

    interface View extends BaseView<Presenter> {
        void scrollToLike(@NonNull int likeCount);
    }

    interface Presenter extends BasePresenter {
        void getUserInformation();
        void loadMore();
        void pickImage(@NonNull Intent data);

        void unLike(@NonNull String contentsNo, @NonNull int position);
        void getType(@NonNull Intent intent);
        void startInterestInfo(@NonNull int position);
    }

}
