/*
 * Shows a horizontal strip of interest tags above a vertical list of content found for the
 * selected tag. The presenter reads the tags and the start index from the launching intent and
 * fills both adapters; each adapter is passed twice, as data model and as view. Scrolling to the
 * end of the list asks for another page, and a tag tap selects that tag and scrolls the strip. A
 * content tap opens the detail screen, whose result updates a like. finish returns RESULT_OK once
 * any like has changed.
 */
package kr.co.velnozo.app.screen.tag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.InterestListAdapter;
import kr.co.velnozo.app.adapter.InterestTagAdapter;
import kr.co.velnozo.app.callback.OnContentsClickListener;
import kr.co.velnozo.app.callback.OnInterestTagClickListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

public class InterestTagActivity extends BaseActivity implements InterestTagContract.View, OnInterestTagClickListener, OnContentsClickListener {

    /**
     * Pixel offset from the strip's start edge where a scrolled-to tag is placed.
     */
    private int minOffset;

    private RecyclerView mRecyclerViewTag;
    private LinearLayoutManager mLayoutManagerTag;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private InterestTagContract.Presenter mPresenter;
    /**
     * Set by updateStatus after a like change and read by finish.
     */
    private boolean mUpdated = false;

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
        return R.layout.activity_interest_tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_interest_tag));

        initialize();
    }

    private void initialize() {
        minOffset = CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.interest_tag_min_offset);

        mLayoutManagerTag = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewTag = (RecyclerView) findViewById(R.id.tag_recyclerView);
        mRecyclerViewTag.setLayoutManager(mLayoutManagerTag);
        InterestTagAdapter interestTagAdapter = new InterestTagAdapter(getApplicationContext(), this);
        mRecyclerViewTag.setAdapter(interestTagAdapter);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);
        InterestListAdapter interestListAdapter = new InterestListAdapter(getApplicationContext(), this);
        mRecyclerView.setAdapter(interestListAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // True once the last item is visible, e.g. 20 items with last visible position 19.
                // It fires on every scroll there; the presenter's loading and end-of-list flags
                // keep this from starting overlapping pages.
                if (totalItemCount <= (lastVisibleItem + 1)) {
                    if (mPresenter != null)
                        mPresenter.loadMore();
                }
            }
        });

        // Each adapter is passed as both its model and its view contract.
        mPresenter = new InterestTagPresenter(this, interestTagAdapter, interestTagAdapter, interestListAdapter, interestListAdapter);
        mPresenter.getUserInformation();
        // Loads the tags from the intent and starts the first search.
        mPresenter.getInterestTag(getIntent());
    }

    /**
     * Example: tag index 3 puts strip item 4 minOffset pixels from the start edge.
     */
    @Override
    public void setInitPosition(@NonNull int position) {
        mLayoutManagerTag.scrollToPositionWithOffset(position + 1, minOffset);
    }

    @Override
    public void onClick(@NonNull InterestInfoData interestInfoData, @NonNull int position) {
        // The presenter changes the selection and restarts the search; the strip scroll matches
        // setInitPosition.
        mPresenter.selectItem(interestInfoData.getTitle(), position);
        mLayoutManagerTag.scrollToPositionWithOffset(position + 1, minOffset);
    }

    @Override
    public void onClick(@NonNull String contentsNo, @NonNull String contentImageUrl, @NonNull View view, @NonNull int position) {
        // The position is echoed back by the detail result so the matching row can be updated.
        ActivityUtils.startDetailActivity(this, contentsNo, contentImageUrl, view, false, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing position reads as -1 and is skipped.
        if (requestCode == Constants.RESULT_AFTER_DETAIL && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("intent_position", -1);
            boolean isLike = data.getBooleanExtra("intent_like", false);
            if (position > -1)
                mPresenter.updateLike(position, isLike);
        }
    }

    /**
     * RESULT_OK tells the caller that likes changed here.
     */
    @Override
    public void finish() {
        setResult(mUpdated ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    public void updateStatus() {
        mUpdated = true;
    }
}
