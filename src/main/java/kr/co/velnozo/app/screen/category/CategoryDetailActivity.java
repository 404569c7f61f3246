/*
 * Lists the contents of one category for an area. The screen hands loading, paging, location
 * choice and like updates to CategoryDetailPresenter and acts as the presenter's view. The same
 * ContentListAdapter serves as both the adapter view and the adapter model. Scrolling to the end
 * of the list asks the presenter for more items. Results from the location picker and from the
 * detail screen come back through onActivityResult and are forwarded to the presenter.
 */
package kr.co.velnozo.app.screen.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.ContentListAdapter;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

public class CategoryDetailActivity extends BaseActivity
        implements CateogryDetailContract.View, OnContentsClickListener, View.OnClickListener {

    private CategoryDetailPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private LinearLayout mLayoutEmpty;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_IN;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.CATEGORY;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_category_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initialize();
    }

    private void initialize() {
        // The location button is not declared here, so it comes from BaseActivity and must exist
        // by the time super.onCreate returns.
        this.mImageButtonLocation.setOnClickListener(this);

        this.mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The scroll listener below captures this same layout manager, so item counts and visible
        // positions are read from the list's own manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        this.mRecyclerView.setLayoutManager(layoutManager);

        // The adapter reports content clicks back to this activity through
        // OnContentsClickListener.
        ContentListAdapter contentListAdapter = new ContentListAdapter(getApplicationContext(), this);
        this.mRecyclerView.setAdapter(contentListAdapter);

        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // The check fires once the last item is visible. With 30 items and the last
                // visible position 29, 30 <= 30, so loadMore is called. It repeats on every scroll
                // event at the bottom, and the presenter's loading and end-of-list flags drop the
                // extra calls.
                if (totalItemCount <= lastVisibleItem + 1) {
                    // The presenter is created only after this listener is registered, so early
                    // scroll events may find it null.
                    if (mPresenter != null) {
                        mPresenter.loadMore();
                    }
                }
            }
        });

        this.mLayoutEmpty = (LinearLayout) findViewById(R.id.empty_layout);

        // The adapter is passed twice because it fills both the adapter view and the adapter model
        // roles.
        this.mPresenter = new CategoryDetailPresenter(this, contentListAdapter, contentListAdapter);
        // This starts the first page load, using the category extras of the launching intent.
        this.mPresenter.getCategoryDetailInfo(getIntent());
    }

    @Override
    public void onClick(@NonNull String contentsNo, @NonNull String contentImageUrl, @NonNull View view, @NonNull int position) {
        // The position goes along so the detail screen can return it with the like state, which is
        // handled in onActivityResult.
        ActivityUtils.startDetailActivity(this, contentsNo, contentImageUrl, view, false, position);
    }

    @Override
    public void setCategoryInfo(@NonNull String categoryTitle, @NonNull String areaTitle) {
        // The category_title string resource is filled with the category title first and the area
        // title second.
        this.setTitle(String.format(getString(R.string.category_title), categoryTitle, areaTitle));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_location_imageButton:
                this.mPresenter.selectLocation();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A location result triggers a fresh load for the chosen area. A detail result only
        // patches the like flag of one row.
        if (requestCode == Constants.RESULT_AFTER_SELECT_LOCATION && resultCode == RESULT_OK) {
            this.mPresenter.getResultFromSelectLocation(data);
        } else if (requestCode == Constants.RESULT_AFTER_DETAIL && resultCode == RESULT_OK && data != null) {
            // A missing position falls back to -1, which the check below skips.
            int position = data.getIntExtra("intent_position", -1);
            boolean isLike = data.getBooleanExtra("intent_like", false);

            if (position > -1) {
                this.mPresenter.updateLike(position, isLike);
            }
        }
    }

    @Override
    public void showEmpty(@NonNull boolean show) {
        // The empty layout and the list are always shown one at a time, never together.
        this.mLayoutEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mRecyclerView.setVisibility(!show ? View.VISIBLE : View.GONE);
    }
}
