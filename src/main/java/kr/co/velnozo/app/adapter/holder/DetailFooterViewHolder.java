/*
 * Binds the footer row of a detail screen from a DetailRootData: a pager of related contents with
 * a dot indicator, a flow of clickable "#" tag chips, an optional event banner and four share
 * buttons. The constructor finds the views, sizes the pager and attaches a RelativeAdapter once.
 * Each onBind then refills or hides each section. Tag chips and share buttons all forward to the
 * single View.OnClickListener given at construction, while banner taps go to the
 * OnContentsSimpleClickListener with the event number.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.RelativeAdapter;
import kr.co.velnozo.app.callback.OnContentsSimpleClickListener;
import kr.co.velnozo.app.callback.OnRelativeClickListener;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.custom.CustomCircleIndicatorView;
import kr.co.velnozo.app.data.jackson.ContentsTag;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.FlowLayout;

public class DetailFooterViewHolder extends BaseViewHolder {
    /**
     * Shared click target for every tag chip and all four share buttons; each chip carries its tag
     * title in View.getTag() so this listener can read it.
     */
    private View.OnClickListener mOnClickListener;
    private OnContentsSimpleClickListener mOnContentsSimpleClickListener;
    private ImageButton mImageButtonKakao;
    private ImageButton mImageButtonLink;
    private ImageButton mImageButtonFacebook;
    private ImageButton mImageButtonEmail;
    private FlowLayout mLayoutTag;
    private LinearLayout mLayoutBanner;
    private LinearLayout mLayoutTagContainer;
    private LinearLayout mLayoutRelativeContainer;
    private ImageView mImageViewBanner;

    private int mScreenWidth;
    private int mScreenHeight;
    private ViewPager mViewPager;
    private CustomCircleIndicatorView mCustomCircleIndicatorView;
    private RelativeAdapter mAdapter;
    /**
     * Listener added by the last bind that showed related contents, kept so the next such bind can
     * remove it before adding a fresh one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public DetailFooterViewHolder(@NonNull ViewGroup parent
            , @NonNull OnRelativeClickListener onRelativeClickListener
            , @NonNull View.OnClickListener onClickListener
            , @NonNull OnContentsSimpleClickListener onContentsSimpleClickListener) {
        super(parent, R.layout.row_listicle_footer);

        mOnClickListener = onClickListener;
        mOnContentsSimpleClickListener = onContentsSimpleClickListener;

        mImageButtonKakao = (ImageButton) itemView.findViewById(R.id.kakao_imageButton);
        mImageButtonLink = (ImageButton) itemView.findViewById(R.id.link_imageButton);
        mImageButtonFacebook = (ImageButton) itemView.findViewById(R.id.facebook_imageButton);
        mImageButtonEmail = (ImageButton) itemView.findViewById(R.id.email_imageButton);
        mLayoutTag = (FlowLayout) itemView.findViewById(R.id.flowLayout);
        mLayoutBanner = (LinearLayout) itemView.findViewById(R.id.banner_layout);
        mLayoutTagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container_layout);
        mLayoutRelativeContainer = (LinearLayout) itemView.findViewById(R.id.relative_container_layout);
        mImageViewBanner = (ImageView) itemView.findViewById(R.id.banner_imageView);

        mScreenWidth = CommonUtils.getScreenWidth(getContext());
        mScreenHeight = CommonUtils.getScreenHeight(getContext());


        mViewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
        // Keeps two pages on each side of the current one alive, so neighbouring related-content
        // pages are already built when swiped to.
        mViewPager.setOffscreenPageLimit(2);
        // Pager height follows screen width less 22 dp (16 + 6), so each page is close to square;
        // on a 1080-pixel-wide screen where dipToPixel turns 22 into 66, the height is 1014
        // pixels.
        int cellHeight = mScreenWidth - CommonUtils.dipToPixel(getContext(), 16 + 6);
        // New layout params are needed for the computed height to apply; width still matches the
        // parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
        mViewPager.setLayoutParams(params);
        mCustomCircleIndicatorView = (CustomCircleIndicatorView) itemView.findViewById(R.id.indicatorView);

        // The adapter is created and attached once per holder; later binds only swap its items.
        mAdapter = new RelativeAdapter(getContext(), onRelativeClickListener);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onBind(Object object) {
        super.onBind(object);

        // Unchecked cast: the adapter must pass a DetailRootData here or a ClassCastException is
        // thrown.
        final DetailRootData detailRootData = (DetailRootData) object;

        // 연관 컨텐츠
        if (detailRootData.getListCategoryRelContents() != null && detailRootData.getListCategoryRelContents().size() > 0) {
            mLayoutRelativeContainer.setVisibility(View.VISIBLE);

            mAdapter.setItems(detailRootData.getListCategoryRelContents());
            mAdapter.notifyDataChange();

            // The dot panel is rebuilt on each bind with one dot per adapter page, marking the
            // pager's current item so the indicator matches a page kept from an earlier bind.
            mCustomCircleIndicatorView.setItemMargin(4);
            mCustomCircleIndicatorView.createDotPanel(mAdapter.getCount(), R.mipmap.img_contents_slide_gray, R.mipmap.img_contents_slide_pink, mViewPager.getCurrentItem());

            // Removing the previous bind's listener first stops a recycled holder from piling up
            // listeners that would all drive the indicator.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only page selection moves the highlighted dot; scroll offsets and scroll
                    // state are ignored.
                    mCustomCircleIndicatorView.selectDot(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            mViewPager.addOnPageChangeListener(mPageChangeListener);
        } else {
            mLayoutRelativeContainer.setVisibility(View.GONE);
        }

        // 태그 리스트
        if (detailRootData.getListContentsTag() != null && detailRootData.getListContentsTag().size() > 0) {
            mLayoutTag.removeAllViews();
            mLayoutTagContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (ContentsTag contentsTag : detailRootData.getListContentsTag()) {
                // Null entries in the tag list are skipped rather than producing an empty chip.
                if (contentsTag != null) {
                    // Inflated without a parent, so the layout params come from the FlowLayout
                    // when the row is added.
                    View row = inflater.inflate(R.layout.view_listicle_tag, null, false);
                    CustomTextView textViewTag = (CustomTextView) row.findViewById(R.id.tag_textView);
                    textViewTag.setText("#" + contentsTag.getTitle());
                    // The tag title is stored on the row view so the shared click listener can
                    // read which tag was tapped.
                    row.setTag(contentsTag.getTitle());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The analytics event is sent before the click is forwarded.
                            ZumoApplication.sendGA(getContext().getString(R.string.ga_tag_contents));
                            mOnClickListener.onClick(view);
                        }
                    });

                    mLayoutTag.addView(row);
                }
            }
        } else {
            mLayoutTagContainer.setVisibility(View.GONE);
        }

        // 배너
        if (StringUtils.checkEmpty(detailRootData.getBann_event_image_url())) {
            mLayoutBanner.setVisibility(View.VISIBLE);

            String url = "http://media.example" + detailRootData.getBann_event_image_url();
            GlideUtil.defaultLoadImage(getContext(), url, mImageViewBanner);
            mLayoutBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZumoApplication.sendGA(getContext().getString(R.string.ga_event_banner_contents_detail));

                    if (mOnContentsSimpleClickListener != null) {
                        // A tap reports the banner's event number, not its image path.
                        mOnContentsSimpleClickListener.onClick(detailRootData.getBann_event_no());
                    }
                }
            });
        } else {
            mLayoutBanner.setVisibility(View.GONE);
        }

        // All four share buttons go to the same listener, which gets the tapped button as its view
        // argument.
        mImageButtonKakao.setOnClickListener(mOnClickListener);
        mImageButtonLink.setOnClickListener(mOnClickListener);
        mImageButtonFacebook.setOnClickListener(mOnClickListener);
        mImageButtonEmail.setOnClickListener(mOnClickListener);
    }
}
