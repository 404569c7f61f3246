/*
 * Shows notices as a paged list in a RecyclerView and opens the detail screen for a tapped notice.
 * initialize builds the list adapter and passes it to a NoticePresenter as both its adapter view
 * and its adapter model, then asks for the first page. Scrolling to the last row asks the
 * presenter for the next page. Taps reach onClick through OnNoticeClickListener and go to
 * ActivityUtils.startNoticeDetailActivity. The base-class hooks pick a slide-in transition, a
 * toolbar with a back button and the layout.
 */
package kr.co.velnozo.app.screen.notice;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.NoticeListAdapter;
import kr.co.velnozo.app.callback.OnNoticeClickListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.data.jackson.NoticeData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

public class NoticeActivity extends BaseActivity implements NoticeContract.View, OnNoticeClickListener {
    private RecyclerView mRecyclerView;

    private NoticeContract.Presenter mPresenter;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_IN;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.INCLUDE_BACK;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.notice_e));

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ZumoApplication.sendGA(getString(R.string.ga_notice));
    }

    private void initialize() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Declared final because the scroll listener below reads its item count and last visible
        // position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);

        NoticeListAdapter noticeListAdapter = new NoticeListAdapter(getApplicationContext(), this);
        mRecyclerView.setAdapter(noticeListAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A next page is requested when the last visible position is the last item, e.g.
                // 30 items with position 29 visible gives 30 <= 30. This fires on every scroll
                // event while the end is visible, and the presenter's loading and end-of-list
                // flags keep it to one request per page. With no items, total 0 and position -1
                // (RecyclerView.NO_POSITION) also pass the test.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if(totalItemCount <= (lastVisibleItem + 1)) {
                    // The listener is attached before the presenter is assigned, so a scroll
                    // callback can arrive while mPresenter is still null.
                    if(mPresenter != null)
                        mPresenter.loadMore();
                }
            }
        });

        // The same adapter instance serves as the presenter's adapter view and adapter model.
        // getNoticeInfo starts from page 1.
        mPresenter = new NoticePresenter(this, noticeListAdapter, noticeListAdapter);
        mPresenter.getNoticeInfo();
    }

    @Override
    public void onClick(@NonNull NoticeData noticeData) {
        if(noticeData != null)
            ActivityUtils.startNoticeDetailActivity(this, noticeData);
    }
}
