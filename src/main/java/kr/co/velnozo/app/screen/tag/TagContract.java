/*
 * Declares the view/presenter pair for the interest-tag screen: the presenter loads and saves tag
 * selections, and the view receives the loaded list and the save-success signal.
 */
package kr.co.velnozo.app.screen.tag;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.InterestInfoData;

public interface TagContract {

    interface View extends BaseView<Presenter> {

        void setInterestInfo(@NonNull List<InterestInfoData> interestInfo);

        void successInterestTag();
    }

    interface Presenter extends BasePresenter {

        void getInterestTag();

        void setInterestTag(@NonNull List<String> selectedCode);

    }
}
