/*
 * Declares the discover section's contract: a presenter that checks, loads and refreshes discover
 * data and starts interest info for a list position, and a view that receives the loaded
 * DiscoverRootData.
 */
package kr.co.velnozo.app.screen.home.contents;

import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.data.jackson.DiscoverRootData;

public interface DiscoverContract {

    interface View {
        void setDiscoverInfo(@NonNull DiscoverRootData discoverRootData);
    }

    interface Presenter extends BasePresenter {
        void checkDiscoverInfoData();

        void getDiscoverInfo();

        void startInterestInfo(@NonNull int position);

        void refreshDiscover();
    }
}
