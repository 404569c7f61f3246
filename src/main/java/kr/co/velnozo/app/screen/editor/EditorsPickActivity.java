/*
 * Shows editor picks as swipeable pages in a ViewPager, with a single pager adapter serving as
 * both the adapter view and the adapter model for EditorsPickPresenter. onCreate builds the pager
 * and the presenter in initialize() first, then hands the launch Intent to the presenter, which
 * fills the adapter and chooses the starting page. Page selections are forwarded to the presenter.
 * A like toggled on a detail screen comes back through onActivityResult and is routed to the
 * presenter along with the current page index.
 */
package kr.co.velnozo.app.screen.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.EditorsPickPagerAdapter;
import kr.co.velnozo.app.callback.OnPagerChangeListener;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

/**
 * 에디터스픽 액티비티
 */

public class EditorsPickActivity extends BaseActivity implements EditorsPickContract.View,
                                                                 OnPagerChangeListener {
    private ViewPager mViewPager;
    private EditorsPickPresenter mPresenter;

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
        return R.layout.activity_editors_pick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must run before getEditorsInfo because it is what creates mPresenter.
        initialize();

        mPresenter.getEditorsInfo(getIntent());
    }

    private void initialize() {
        setTitle(getString(R.string.editors_pick));

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        EditorsPickPagerAdapter pagerAdapter = new EditorsPickPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so neighbouring fragments
        // keep their loaded lists while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The presenter is assigned at the end of initialize, before onCreate can move the
                // pager, so it exists by the time a selection is reported.
                mPresenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The same adapter is passed twice, once as the adapter view and once as the adapter
        // model.
        mPresenter = new EditorsPickPresenter(this, pagerAdapter, pagerAdapter);
    }

    @Override
    public void setInitPosition(@NonNull int initPosition) {
        // false jumps straight to the page with no scroll animation, e.g. when opening at the
        // fourth entry.
        mViewPager.setCurrentItem(initPosition, false);
    }

    @Override
    public void onMove(@NonNull boolean next) {
        // Steps one page forward or back from the current one; ViewPager keeps the index within
        // 0..count-1 at either end.
        if(next) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public int getCurrentItemPosition() {
        // Returns 0 before the pager exists, which is the same as the first page.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the detail screen is handled; a missing position extra
        // defaults to -1 and is ignored.
        if (requestCode == Constants.RESULT_AFTER_DETAIL && resultCode == RESULT_OK) {
            int position = data.getIntExtra("intent_position", -1);
            boolean isLike = data.getBooleanExtra("intent_like", false);

            if(position > -1) {
                // The like applies to item position inside the page currently shown, so the
                // current pager index is passed along with it.
                mPresenter.updateLike(mViewPager.getCurrentItem(), position, isLike);
            }
        }
    }
}
