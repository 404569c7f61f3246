/*
 * Reads the NoticeData passed under "intent_notice_data" in the screen's Intent and hands it to
 * the view. The view is held as the Activity behind getActivity and getContext, so it must be an
 * Activity.
 */
package kr.co.velnozo.app.screen.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.NoticeData;

public class NoticeDetailPresenter implements NoticeDetailContract.Presenter {
    private NoticeDetailContract.View mView;

    public NoticeDetailPresenter(@NonNull NoticeDetailContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void getNoticeData(@NonNull Intent intent) {
        // A missing extra leaves the view untouched rather than calling setNoticeData with null.
        NoticeData noticeData = intent.getParcelableExtra("intent_notice_data");
        if(noticeData != null)
            mView.setNoticeData(noticeData);
    }

    @Override
    public Activity getActivity() {
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
