/*
 * Pairs the in-app browser view, which receives a URL and a share flag, with a presenter that
 * reads them from the Intent.
 */
package kr.co.velnozo.app.screen.detail;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface WebViewContract {
    interface View extends BaseView<Presenter> {
        /**
         * Sets whether sharing is shown, then loads the URL.
         */
        void setUrl(@NonNull String url, @NonNull boolean shareable);
    }

    interface Presenter extends BasePresenter {
        void getContentsData(@NonNull Intent intent);
    }
}
