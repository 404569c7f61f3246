/*
 * Shows one content item in full and sends the reader's like choice back to the screen that opened
 * it. onCreate binds the views and creates a DetailPresenter, then asks it to load from the launch
 * intent. The presenter answers through setContentsData, setHeaderImage and likeFailed.
 * setContentsData picks a RecyclerView adapter from the item's contents_dvsn code; code "03" also
 * builds a ViewPager header that a CountDownTimer advances every 2 seconds until the first touch.
 * A NestedScrollView listener slides the toolbar and switches its look, and finish returns the
 * intent position and like state as the result.
 */
package kr.co.velnozo.app.screen.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.DetailEventAdapter;
import kr.co.velnozo.app.adapter.DetailListicleAdapter;
import kr.co.velnozo.app.adapter.DetailLongtailAdapter;
import kr.co.velnozo.app.adapter.DetailSimhwaAdapter;
import kr.co.velnozo.app.adapter.LongtailHeaderAdapter;
import kr.co.velnozo.app.callback.OnContentsSimpleClickListener;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.callback.OnRelativeClickListener;
import kr.co.velnozo.app.callback.OnVisualClickListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.custom.CustomCircleIndicatorView;
import kr.co.velnozo.app.custom.FixedSpeedScroller;
import kr.co.velnozo.app.data.DataParsingUtils;
import kr.co.velnozo.app.data.jackson.ContentsDpenVisual;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

import z.likebutton.LikeButton;

/**
 * Acts as both the click listener for the toolbar buttons and the contract View that
 * DetailPresenter drives; the presenter receives this instance in its constructor.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, DetailContract.View {

    private View mViewShadow;
    private RelativeLayout mLayoutToolbarContainer, mLayoutToolbar, mLayoutImage, mLayoutLongtail;
    private CustomTextView mTextViewTitle, mTextViewSubTitle, mTextViewTag, mTextViewAction;
    private ImageButton mImageButtonBack, mImageButtonHome, mImageButtonShare;
    private ViewPager mLongtailViewPager;
    private ImageView mImageView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Pixel sizes read once in initialize: the toolbar height sets how far setExpand slides the
     * toolbar, and the header height is the scroll offset where the toolbar turns opaque.
     */
    private int mToolbarHeight, mHeaderHeight;
    /**
     * These record the last applied toolbar state so that setExpand and setToolbarBackground act
     * only on a change; both start true, so a first call with true does nothing.
     */
    private boolean isExpanded = true, isToolbarTransParent = true;

    private DetailPresenter mPresenter;
    private LongtailHeaderAdapter mLongtailHeaderAdapter;
    private LikeButton mLikeButton;

    /**
     * Opens a further DetailActivity for the tapped content number; it is given to every adapter
     * except the event adapter.
     */
    private OnContentsSimpleClickListener mOnContentsSimpleClickListener = new OnContentsSimpleClickListener() {
        @Override
        public void onClick(@NonNull String contentsNo) {
            ActivityUtils.startDetailActivity(DetailActivity.this, contentsNo, true, -1);
        }
    };

    /**
     * Runs on every scroll step of the outer NestedScrollView, which carries the header and the
     * RecyclerView together.
     */
    private NestedScrollView.OnScrollChangeListener mOnScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The toolbar stays transparent while part of the header is visible; with a header
            // height of 600 px, scrollY 599 keeps it transparent and 600 turns it white.
            setToolbarBackground(scrollY < mHeaderHeight);

            // Scrolling down hides the toolbar and scrolling up shows it; an unchanged scrollY
            // leaves it as it is.
            if (oldScrollY < scrollY) {
                setExpand(false);
            } else if (oldScrollY > scrollY) {
                setExpand(true);
            }

            // When the first child's bottom is within the viewport height plus the scroll offset,
            // the end is reached. The toolbar is then shown even on a downward scroll, because
            // this check runs after the direction check and overrides it.
            if (v.getChildAt(0).getBottom() <= (v.getHeight() + v.getScrollY())) {
                setExpand(true);
            }
        }
    };

    /**
     * Only the content number is used; imageUrl and the tapped view are ignored, so this behaves
     * like the simple click listener.
     */
    private OnRelativeClickListener mOnRelativeClickListener = new OnRelativeClickListener() {
        @Override
        public void onClick(@NonNull String contentsNo, @NonNull String imageUrl, @NonNull View view) {
            ActivityUtils.startDetailActivity(DetailActivity.this, contentsNo, true, -1);
        }
    };

    /**
     * Adapters build their own intents and pass them here, so the activity starts them through
     * ActivityUtils.
     */
    private OnMovementResultCallback mOnMovementResultCallback = new OnMovementResultCallback() {
        @Override
        public void onMovementResult(@NonNull final Intent intent) {
            ActivityUtils.startIntent(DetailActivity.this, intent);
        }
    };

    private OnVisualClickListener mOnVisualClickListener = new OnVisualClickListener() {
        @Override
        public void onClick(@NonNull ContentsDpenVisual contentsDpenVisual) {
            // A null visual is skipped; otherwise its image link opens in a web view.
            if (contentsDpenVisual != null) {
                ActivityUtils.startWebView(DetailActivity.this, contentsDpenVisual.getImage_link(), true);
            }
        }
    };

    /**
     * A duration of Long.MAX_VALUE with a 2000 ms interval makes this an endless ticker that
     * advances the header pager every 2 seconds. It is only started from the "03" branch of
     * setContentsData, which is also where the pager and its adapter are assigned.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, 2000) {
        @Override
        public void onTick(long l) {
            // The pager moves to the next page and wraps at the end. With 4 pages, current item 3
            // gives count 4, which is >= 4, so it resets to 0 and jumps without animation instead
            // of scrolling back through every page.
            int count = mLongtailViewPager.getCurrentItem() + 1;
            boolean isSmooth = true;

            if (count >= mLongtailHeaderAdapter.getCount()) {
                count = 0;

                isSmooth = false;
            }

            mLongtailViewPager.setCurrentItem(count, isSmooth);
        }

        @Override
        public void onFinish() {
            mCountDownTimer.start();
        }
    };

    /**
     * The first touch on the header pager stops auto-advance for good: the timer is cancelled and
     * nulled, so the delayed start and onDestroy skip it. The listener removes itself so it runs
     * only once, and it returns false so the pager still gets the touch for swiping.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            //카운트 다운  멈춤
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            //클릭 이벤트 제거
            mLongtailViewPager.setOnTouchListener(null);

            return false;
        }
    };

    /**
     * Share taps inside the adapters are handed to the presenter along with the tapped view;
     * nothing happens if the presenter is not yet created.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPresenter != null) {
                mPresenter.onClick(view);
            }
        }
    };

    /**
     * These values are supplied to BaseActivity: the detail transition, no toolbar of its own, and
     * the activity_detail layout.
     */
    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.DETAIL;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.NONE;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize must run first, because it creates the presenter and binds every view that
        // the presenter's callbacks write to.
        initialize();

        mPresenter.getContentsData(getIntent());
    }

    private void initialize() {
        // Dimension resources are converted to pixels so they can be compared with scroll offsets
        // and used as translation distances.
        mToolbarHeight = CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.toolbar_height_with_shadow);

        mHeaderHeight = CommonUtils.getPixelFromDimension(getApplicationContext(), R.dimen.listicle_header_height);

        mPresenter = new DetailPresenter(this);

        mLayoutToolbar = (RelativeLayout)findViewById(R.id.toolbar_layout);
        mLayoutToolbarContainer = (RelativeLayout)findViewById(R.id.toolbar_container_layout);

        mLikeButton = (LikeButton)findViewById(R.id.likeButton);
        mLikeButton.setOnClickListener(this);
        // The like button starts in its transparent-toolbar style, matching the initial
        // isToolbarTransParent value.
        mLikeButton.setBackground(true);

        mImageButtonBack = (ImageButton)findViewById(R.id.back_imageButton);
        mImageButtonHome = (ImageButton)findViewById(R.id.home_imageButton);
        mImageButtonShare = (ImageButton)findViewById(R.id.share_imageButton);
        mTextViewAction = (CustomTextView)findViewById(R.id.action_textView);

        mImageButtonBack.setOnClickListener(this);
        mImageButtonHome.setOnClickListener(this);
        mImageButtonShare.setOnClickListener(this);

        mViewShadow = findViewById(R.id.shadowView);

        final NestedScrollView scrollView = (NestedScrollView)findViewById(R.id.nestedScrollView);
        scrollView.setOnScrollChangeListener(mOnScrollChangeListener);

        mImageView = (ImageView)findViewById(R.id.imageView);

        mTextViewTitle = (CustomTextView)findViewById(R.id.title_textView);
        mTextViewSubTitle = (CustomTextView)findViewById(R.id.sub_title_textView);
        mTextViewTag = (CustomTextView)findViewById(R.id.tag_textView);

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // With nested scrolling off, the list scrolls as part of the outer NestedScrollView, so
        // onScrollChange sees the offset of the whole page.
        mRecyclerView.setNestedScrollingEnabled(false);

        mLayoutLongtail = (RelativeLayout)findViewById(R.id.long_tail_layout);

        mLayoutImage = (RelativeLayout)findViewById(R.id.image_layout);
    }

    @Override
    public void onClick(View view) {
        // Handles the four views registered in initialize; other ids are ignored.
        switch (view.getId()) {
            case R.id.back_imageButton:
                finish();
                break;
            case R.id.home_imageButton:
                mPresenter.goHomeAndClearDetail();
                break;
            case R.id.share_imageButton:
                mPresenter.share();
                break;
            case R.id.likeButton: {
                // The presenter is asked for the opposite of the current state. The button is then
                // restyled for the current toolbar background before its press is played;
                // likeFailed flips the state back if the presenter reports a failure.
                boolean isLike = mLikeButton.isLiked();

                mPresenter.setLike(!isLike);

                mLikeButton.setBackground(isToolbarTransParent);

                mLikeButton.OnButtonPress();

                break;
            }
            default:
                break;
        }
    }

    /**
     * Back goes through finish so that the result intent is always set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The position the caller passed in, or -1 if there was none, is returned with the current
        // like state, so the caller can update the item at that position.
        int position = getIntent().getIntExtra("intent_position", -1);

        Intent intent = new Intent();
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_like", mLikeButton.isLiked());

        setResult(RESULT_OK, intent);

        super.finish();
    }

    /**
     * Fills the screen from the loaded item. The contents_dvsn code picks one of four list
     * adapters, and the flags pick the tracking event and the bottom action button.
     */
    @Override
    public void setContentsData(@NonNull final DetailRootData detailRootData, @NonNull final boolean isHomeAble) {
        // The home button is shown only when the presenter allows it.
        mImageButtonHome.setVisibility(isHomeAble ? View.VISIBLE : View.GONE);

        if (detailRootData != null) {
            mLikeButton.setLiked(detailRootData.isZum_YN());

            // When checkEmpty passes, the division code chooses the adapter; otherwise the item
            // falls to the event adapter, the same as an unknown code.
            if (StringUtils.checkEmpty(detailRootData.getContents_dvsn())) {
                //리스티클형 컨텐츠
                if (detailRootData.getContents_dvsn().equalsIgnoreCase("01")) {
                    mTextViewTitle.setText(detailRootData.getTitle());
                    mTextViewSubTitle.setText(detailRootData.getSub_titl_1());
                    mTextViewTag.setText(detailRootData.getSub_titl_2());

                    final DetailListicleAdapter adapter = new DetailListicleAdapter(getApplicationContext(), mOnRelativeClickListener,
                        mOnMovementResultCallback, mOnVisualClickListener, mShareClickListener, mOnContentsSimpleClickListener);

                    adapter.setItem(detailRootData);

                    mRecyclerView.setAdapter(adapter);
                }
                //심화형 컨텐츠
                else if (detailRootData.getContents_dvsn().equalsIgnoreCase("02")) {
                    mTextViewTitle.setText(detailRootData.getTitle());
                    mTextViewSubTitle.setText(detailRootData.getSub_titl_1());
                    mTextViewTag.setText(detailRootData.getSub_titl_2());

                    final DetailSimhwaAdapter adapter = new DetailSimhwaAdapter(getApplicationContext(), mOnRelativeClickListener,
                        mOnMovementResultCallback, mOnVisualClickListener,  mShareClickListener, mOnContentsSimpleClickListener);

                    adapter.setItem(detailRootData);

                    mRecyclerView.setAdapter(adapter);
                }
                //롱테일형 컨텐츠
                else if (detailRootData.getContents_dvsn().equalsIgnoreCase("03")) {

                    mLayoutImage.setVisibility(View.GONE);

                    mLayoutLongtail.setVisibility(View.VISIBLE);

                    mLongtailHeaderAdapter = new LongtailHeaderAdapter(getApplicationContext());
                    mLongtailHeaderAdapter.setItems(detailRootData.getListContentsImage());
                    mLongtailHeaderAdapter.setTitles(detailRootData.getTitle(), detailRootData.getSub_titl_1());

                    mLongtailViewPager = (ViewPager)findViewById(R.id.viewPager);
                    // Keeping five pages on each side loaded spares the auto-advance from
                    // rebuilding pages as it moves.
                    mLongtailViewPager.setOffscreenPageLimit(5);
                    mLongtailViewPager.setAdapter(mLongtailHeaderAdapter);

                    final CustomCircleIndicatorView customCircleIndicatorView = (CustomCircleIndicatorView)findViewById(R.id.indicatorView);
                    customCircleIndicatorView.setItemMargin(4);
                    // There is one dot per header image, or none when the image list is null, and
                    // the starting dot is the pager's current item.
                    customCircleIndicatorView.createDotPanel(detailRootData.getListContentsImage() != null ? detailRootData.getListContentsImage().size() : 0, R.mipmap.img_contents_slide_gray, R.mipmap.img_contents_slide_white, mLongtailViewPager.getCurrentItem());
                    customCircleIndicatorView.setVisibility(View.VISIBLE);

                    // Only onPageSelected is used, to keep the selected dot matched to the visible
                    // page.
                    mLongtailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            //Empty
                        }

                        @Override
                        public void onPageSelected(int position) {
                            customCircleIndicatorView.selectDot(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            //Empty
                        }
                    });

                    //카운트 타이머 시작
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The ticker starts 2 seconds after setup, and only if it still
                            // exists; a touch or onDestroy may already have nulled it.
                            if(null != mCountDownTimer) {
                                mCountDownTimer.start();
                            }
                        }
                    }, 2000);

                    //클릭 이벤트 연결
                    mLongtailViewPager.setOnTouchListener(mTouchListener);

                    // The header pager uses the raw data, but the list below gets the result of
                    // parseLongTailData.
                    final DetailRootData parsedDetailRootData = DataParsingUtils.getInstance().parseLongTailData(detailRootData);

                    final DetailLongtailAdapter adapter = new DetailLongtailAdapter(getApplicationContext(),
                        mOnRelativeClickListener, mOnMovementResultCallback, mShareClickListener, mOnContentsSimpleClickListener);

                    adapter.setItem(parsedDetailRootData);

                    mRecyclerView.setAdapter(adapter);

                    // The pager's scroller is swapped only after the adapter is set, so the
                    // automatic page changes use the fixed-speed scroller.
                    setSpeedScroller();
                }
                //그 외의 경우는 모두 이벤트
                else {
                    // Every other code is treated as an event: only the title views are filled,
                    // and the event adapter gets just the movement callback.
                    mTextViewTitle.setText(detailRootData.getTitle());
                    mTextViewSubTitle.setText(detailRootData.getSub_titl_1());
                    mTextViewTag.setText(detailRootData.getSub_titl_2());

                    final DetailEventAdapter adapter = new DetailEventAdapter(getApplicationContext(), mOnMovementResultCallback);
                    adapter.setItem(detailRootData);

                    mRecyclerView.setAdapter(adapter);
                }
            } else {
                // The same event layout is used when checkEmpty fails on the division code.
                mTextViewTitle.setText(detailRootData.getTitle());
                mTextViewSubTitle.setText(detailRootData.getSub_titl_1());
                mTextViewTag.setText(detailRootData.getSub_titl_2());

                final DetailEventAdapter adapter = new DetailEventAdapter(getApplicationContext(), mOnMovementResultCallback);
                adapter.setItem(detailRootData);

                mRecyclerView.setAdapter(adapter);
            }

            // One tracking string is sent per load: the coupon flag is checked first, then the
            // event flag, and otherwise the contents title format is used.
            if (detailRootData.isCpon_ofer_YN()) {
                ZumoApplication.sendGA(String.format(getString(R.string.ga_benefit_detail_title), detailRootData.getTitle()));
            } else if (detailRootData.isEvent_YN()) {
                ZumoApplication.sendGA(getString(R.string.ga_event_detail));
            } else {
                ZumoApplication.sendGA(String.format(getString(R.string.ga_contents_detail_title), detailRootData.getTitle()));
            }

            // An action button appears only when both the button name and its URL pass checkEmpty.
            // A tap logs a tracking string with the title and opens the URL in a web view; event
            // items hide the like button.
            if (StringUtils.checkEmpty(detailRootData.getDpen_button_name()) && StringUtils.checkEmpty(detailRootData.getDpen_url())) {
                mTextViewAction.setVisibility(View.VISIBLE);
                mTextViewAction.setText(detailRootData.getDpen_button_name());
                mTextViewAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ZumoApplication.sendGA(String.format(getString(R.string.ga_benefit_applying), detailRootData.getTitle()));

                        ActivityUtils.startWebView(DetailActivity.this, detailRootData.getDpen_url(), false);
                    }
                });

                if (detailRootData.isEvent_YN()) {
                    mLikeButton.setVisibility(View.GONE);
                } else {
                    mLikeButton.setVisibility(View.VISIBLE);
                }
            } else {
                // An event without its own button link still gets an action button, with a fixed
                // label that opens the event URL.
                if (detailRootData.isEvent_YN()) {
                    mLikeButton.setVisibility(View.GONE);

                    mTextViewAction.setVisibility(View.VISIBLE);
                    mTextViewAction.setText("\uc751\ubaa8\ud558\uae30");
                    mTextViewAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ZumoApplication.sendGA(getString(R.string.ga_applying_event));

                            ActivityUtils.startWebView(DetailActivity.this, detailRootData.getEvent_url(), false);
                        }
                    });

                } else {
                    // With no link and no event flag, only the like button is shown.
                    mTextViewAction.setVisibility(View.GONE);
                    mLikeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 확장을 설정한다.
     * @param isExpand 확장여부
     */
    private void setExpand(boolean isExpand) {
        // The toolbar container slides up by the toolbar height over 300 ms, or back to 0; for a
        // 56 px toolbar the target is -56. The guard keeps each scroll event from restarting the
        // animation.
        if (isExpanded != isExpand) {
            float simpleTranslationY = isExpand ? 0 : -mToolbarHeight;

            mLayoutToolbarContainer.animate().translationY(simpleTranslationY).setDuration(300).withLayer().start();

            isExpanded = isExpand;
        }
    }

    /**
     * 툴바 백그라운드를 셋팅한다.
     * @param isTransParent 투명여부
     */
    private void setToolbarBackground(boolean isTransParent) {
        // Switches the toolbar between a transparent look with light icons and no shadow, and a
        // white look with darker icons and a shadow faded in over 100 ms. It only acts when the
        // requested state differs from the stored one.
        if (isToolbarTransParent != isTransParent) {
            if (isTransParent) {
                mLayoutToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                mViewShadow.animate().alpha(0).setDuration(100).withLayer().start();
                mImageButtonBack.setImageResource(R.mipmap.btn_contents_back);
                mImageButtonHome.setImageResource(R.mipmap.btn_contents_home_white);
                mImageButtonShare.setImageResource(R.mipmap.btn_contents_share);
            } else {
                mLayoutToolbar.setBackgroundColor(getResources().getColor(R.color.white));
                mViewShadow.animate().alpha(1).setDuration(100).withLayer().start();

                mImageButtonBack.setImageResource(R.mipmap.btn_contents_back2);
                mImageButtonHome.setImageResource(R.mipmap.btn_contents_home_gray);
                mImageButtonShare.setImageResource(R.mipmap.btn_contents_share2);
            }

            mLikeButton.setBackground(isTransParent);
            // The current liked state is set again so that the button is redrawn for the new
            // background.
            mLikeButton.setLiked(mLikeButton.isLiked());

            isToolbarTransParent = isTransParent;
        }
    }

    @Override
    public void setHeaderImage(@NonNull String imageUrl) {
        // An image is loaded only when checkEmpty passes; the relative path is appended to a fixed
        // host prefix.
        if (StringUtils.checkEmpty(imageUrl)) {
            final String url = "http://image.cdn.example" + imageUrl;

            GlideUtil.loadImageWithoutGif(getApplicationContext(), url, mImageView);
        }
    }

    /**
     * The presenter's like request failed, so the state set optimistically in onClick is reverted.
     */
    @Override
    public void likeFailed() {
        mLikeButton.setLiked(!mLikeButton.isLiked());
    }

    /**
     * Reflection is used to replace ViewPager's private mScroller with a FixedSpeedScroller built
     * on the pager's context. If the field is missing or cannot be accessed, the stack trace is
     * printed and the default scroller stays in place.
     */
    private void setSpeedScroller() {
        try {
            final Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            final FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(mLongtailViewPager.getContext());

            scroller.set(mLongtailViewPager, fixedSpeedScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The ticker is stopped before teardown, so onTick cannot run against a destroyed
        // activity; nulling it also stops the pending delayed start.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the presenter after the base class has handled them.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
