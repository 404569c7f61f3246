/*
 * Contract between the notice detail screen and its presenter: the presenter pulls a NoticeData
 * from the launching Intent and pushes it to the view.
 */
package kr.co.velnozo.app.screen.notice;

import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.NoticeData;

public interface NoticeDetailContract {
    interface View extends BaseView<Presenter> {
        void setNoticeData(@NonNull NoticeData noticeData);
    }

    interface Presenter extends BasePresenter {
        void getNoticeData(@NonNull Intent intent);
    }
}
