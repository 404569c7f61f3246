/*
 * Defines the two-way contract for the search screen. View lists what the presenter calls to
 * render chips, results and the search button's state. Presenter lists what the screen calls for
 * tag changes, picker results, paging, like updates and searches.
 */
package kr.co.velnozo.app.screen.search;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;

import java.util.List;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.InterestInfoData;

public interface SearchContract {
    interface View extends BaseView<Presenter> {
        void setInterestInfo(@NonNull List<InterestInfoData> interestInfo);

        void setTermsAndAreaTag(@NonNull List<InterestInfoData> interestInfo);

        void showSelectedTag(@NonNull boolean show);

        void scrollToPosition(@NonNull int position);

        void selectArea(@NonNull boolean select, @NonNull InterestInfoData interestInfoData);

        void setChangeDoneColor(@NonNull boolean done);

        void doSearch(@NonNull String keyword);

        void setSearchResult(@NonNull int totalCount);

        void setHomeAble(@NonNull boolean homeAble);

        void setDefault();

        void notifyDataChanged(@NonNull InterestInfoData interestInfoData);
    }

    interface Presenter extends BasePresenter {
        void getTermsAndAreaTag();

        void getInterestTag();

        void getKeyword(@NonNull Intent intent);

        void selectThisWeekend();

        void selectNextWeekend();

        void selectDate();

        void selectLocation();

        void removeIfDates(@NonNull InterestInfoData interestInfoData);

        void removeTag(@NonNull InterestInfoData interestInfoData);

        void addTag(@NonNull InterestInfoData interestInfoData);

        /**
         * The only method here whose keyword is marked nullable.
         */
        void search(@Nullable String keyword);

        void getResultFromSelectLocation(@NonNull Intent data);

        void getResultFromSelectTime(@NonNull Intent data);

        /**
         * The returned watcher is registered on the keyword field alongside the screen's own
         * watcher.
         */
        TextWatcher getTextWatcher();

        void updateLike(@NonNull int position, @NonNull boolean like);

        void loadMore();

        void refreshSearch();
    }
}
