/*
 * Contract between the notice list screen and its presenter: initial load and next-page loading.
 */
package kr.co.velnozo.app.screen.notice;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface NoticeContract {
    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {
        void getNoticeInfo();
        void loadMore();
    }
}
