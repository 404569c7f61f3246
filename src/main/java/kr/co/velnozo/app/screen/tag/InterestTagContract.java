/*
 * Splits the interest-tag screen: the presenter reads tags from an Intent and runs paged tag
 * searches and like updates, while the View only positions the tag strip and records that a like
 * changed.
 */
package kr.co.velnozo.app.screen.tag;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface InterestTagContract {

    interface View extends BaseView<InterestTagContract.Presenter> {

        void setInitPosition(@NonNull int position);

        void updateStatus();

    }

    interface Presenter extends BasePresenter {

        void getInterestTag(@NonNull Intent intent);

        void selectItem(@NonNull String tagName, @NonNull int position);

        void doSearch(@NonNull String code);

        void getUserInformation();

        void loadMore();

        void search();

        void updateLike(@NonNull int position, @NonNull boolean isLike);

    }

}
