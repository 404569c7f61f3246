/*
 * Binds one numbered listicle entry: a swipeable image pager with a page counter, a list of
 * recommendation reasons, and a collapsible block of detail rows opened by a "more" toggle. The
 * constructor looks up the views and attaches one VisualAdapter and the toggle listener for the
 * holder's whole lifetime. onBind then resets the collapsed state, refills the pager and rebuilds
 * the reason and detail rows from the ItemInfo. onBind also posts a measurement of the detail
 * block, kept in mMoreHeight, which drives both the expand and the collapse animations, so the
 * toggle relies on a bind having run and its posted measurement having completed.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.VisualAdapter;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.callback.OnVisualClickListener;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.custom.CustomLinkMovementMethod;
import kr.co.velnozo.app.data.jackson.ContentsDpenDetail;
import kr.co.velnozo.app.data.jackson.ContentsRcmdCaus;
import kr.co.velnozo.app.data.jackson.ItemInfo;
import kr.co.velnozo.app.widget.CustomLineableTextView;
import kr.co.velnozo.app.widget.CustomTextView;

public class ListicleItemViewHolder extends BaseViewHolder {

    /**
     * One adapter per holder: onBind swaps its items instead of creating a new one, so the pager
     * keeps the same adapter when the holder is reused.
     */
    private VisualAdapter mAdapter;

    private ViewPager mViewPager;
    /**
     * Kept so that the previous bind's listener can be removed before a new one is added, since
     * each listener captures its own item.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private CustomTextView mTextViewIndex, mTextViewTitle, mTextViewSubTitle, mTextViewPosition;
    private LinearLayout mLayoutDescription, mLayoutInfo, mLayoutMore, mLayoutMoreContainer;
    private RelativeLayout mLayoutExpire;
    private ImageView mImageViewMore;

    /**
     * Natural height of mLayoutInfo in pixels; the expand animation grows to it and the collapse
     * animation shrinks from it. It is 0 until the first posted measurement runs, and it keeps the
     * previous item's height until a rebind's measurement runs.
     */
    private int mMoreHeight;

    /**
     * Receives the Intent built when a link in a detail row is tapped; the holder never starts
     * these Intents itself.
     */
    private OnMovementResultCallback mOnMovementResultCallback;

    public ListicleItemViewHolder(@NonNull ViewGroup parent,
                                  @NonNull OnMovementResultCallback onMovementResultCallback,
                                  @NonNull OnVisualClickListener onVisualClickListener) {
        super(parent, R.layout.row_listicle_item);

        mOnMovementResultCallback = onMovementResultCallback;

        mTextViewIndex = (CustomTextView) itemView.findViewById(R.id.index_textView);
        mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);
        mTextViewSubTitle = (CustomTextView) itemView.findViewById(R.id.sub_title_textView);
        mTextViewPosition = (CustomTextView) itemView.findViewById(R.id.position_textView);

        mViewPager = (ViewPager) itemView.findViewById(R.id.viewPager);

        mLayoutDescription = (LinearLayout) itemView.findViewById(R.id.description_layout);
        mLayoutInfo = (LinearLayout) itemView.findViewById(R.id.info_layout);
        mLayoutMore = (LinearLayout) itemView.findViewById(R.id.more_layout);
        mLayoutMoreContainer = (LinearLayout) itemView.findViewById(R.id.more_container_layout);

        mImageViewMore = (ImageView) itemView.findViewById(R.id.more_imageView);
        mLayoutExpire = (RelativeLayout) itemView.findViewById(R.id.expire_layout);

        // The click listener goes into the adapter so that taps on pager pages reach the caller.
        mAdapter = new VisualAdapter(getContext(), onVisualClickListener);

        mViewPager.setAdapter(mAdapter);

        //상세보기 토글
        mLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a;
                // Visibility decides the direction: VISIBLE collapses and anything else expands.
                // On collapse the view stays visible until the animation ends, so the shrinking
                // can be seen.
                if (mLayoutInfo.getVisibility() == View.VISIBLE) {

                    ZumoApplication.sendGA(getContext().getString(R.string.ga_close_more_info));

                    a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Height falls from mMoreHeight to 0; with mMoreHeight 400 and an
                            // interpolated time of 0.25 the height is 300. requestLayout is needed
                            // on every frame because changing the params alone does not re-lay out
                            // the view.
                            mLayoutInfo.getLayoutParams().height = (int) (mMoreHeight - (mMoreHeight * interpolatedTime));
                            mLayoutInfo.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE is set only once the height has reached 0, so the next tap
                            // finds a non-VISIBLE view and expands.
                            mLayoutInfo.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Returns the arrow to 0 degrees, the closed angle that onBind also resets to.
                    mImageViewMore.animate().rotation(0.0F).setDuration(300).withLayer().start();
                } else {

                    ZumoApplication.sendGA(getContext().getString(R.string.ga_open_more_info));

                    a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Height grows from 0 to mMoreHeight. AccelerateInterpolator with its
                            // default factor squares the elapsed fraction, so halfway through the
                            // 300 ms a 400 px block is 100 px tall.
                            mLayoutInfo.getLayoutParams().height = (int) (mMoreHeight * interpolatedTime);
                            mLayoutInfo.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Shrinks the view to 1 px before making it visible, so it does not
                            // appear at full height for a frame before the first transformation.
                            mLayoutInfo.getLayoutParams().height = 1;
                            mLayoutInfo.requestLayout();
                            mLayoutInfo.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Flips the arrow 180 degrees to mark the open state, over the same 300 ms as
                    // the height change.
                    mImageViewMore.animate().rotation(180.0F).setDuration(300).withLayer().start();
                }

                a.setInterpolator(new AccelerateInterpolator());
                a.setDuration(300);
                // The animation runs on the tapped toggle view v rather than on mLayoutInfo. It
                // serves only as a per-frame clock: each frame rewrites mLayoutInfo's layout
                // params directly and leaves v's transformation unchanged.
                v.startAnimation(a);
            }
        });
    }

    @Override
    public void onBind(Object object, int index) {
        super.onBind(object, index);

        // A reused holder may still carry the previous item's expanded block, pager page and arrow
        // angle, so everything goes back to collapsed and first page before the new data is
        // applied.
        mLayoutInfo.setVisibility(View.GONE);
        mImageViewMore.setRotation(0.0F);
        mViewPager.setCurrentItem(0, false);

        final ItemInfo itemInfo = (ItemInfo) object;

        String strIndex;
        // One-based and zero-padded to two digits: index 0 shows "01", index 9 shows "10", and
        // index 99 shows "100".
        if ((index + 1) < 10) {
            strIndex = "0" + (index + 1);
        } else {
            strIndex = String.valueOf(index + 1);
        }
        mTextViewIndex.setText(strIndex);

        mTextViewTitle.setText(itemInfo.getTitle());
        mTextViewSubTitle.setText(itemInfo.getSub_titl_1());

        // The counter appears only with two or more visuals. Because the pager was just reset to
        // page 0, an item with three images starts at "1/3".
        if (itemInfo.getListContentsDpenVisual() != null && itemInfo.getListContentsDpenVisual().size() > 1) {
            mTextViewPosition.setVisibility(View.VISIBLE);
            mTextViewPosition.setText((mViewPager.getCurrentItem() + 1) + "/" + itemInfo.getListContentsDpenVisual().size());
        } else {
            mTextViewPosition.setVisibility(View.GONE);
        }

        mAdapter.setItems(itemInfo.getListContentsDpenVisual());
        mAdapter.notifyDataChange();

        // 재사용된 뷰홀더에 이전 아이템의 리스너가 남지 않도록 제거
        if (mOnPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        // A fresh listener on each bind captures this bind's itemInfo, so page changes update the
        // counter with the current item's visual count.
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTextViewPosition.setText((position + 1) + "/" + itemInfo.getListContentsDpenVisual().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        if (itemInfo.isExpr_YN()) {
            mLayoutExpire.setVisibility(View.VISIBLE);
        } else {
            mLayoutExpire.setVisibility(View.GONE);
        }

        // The toggle is offered only when there is at least one detail row; with a null or empty
        // list it is hidden.
        if (itemInfo.getListContentsDpenDetail() != null && itemInfo.getListContentsDpenDetail().size() > 0) {
            mLayoutMore.setVisibility(View.VISIBLE);
        } else {
            mLayoutMore.setVisibility(View.GONE);
        }



        LayoutInflater inflater = LayoutInflater.from(getContext());


        // Reason rows are rebuilt from scratch on every bind and cleared first, so a reused holder
        // does not pile up rows.
        mLayoutDescription.removeAllViews();
        if (itemInfo.getListContentsRcmdCaus() != null) {

            // The counter advances only for NUMBERED reasons: types NUMBERED, other, NUMBERED get
            // "1. ", no prefix, and "2. ". A null entry still adds an empty row.
            int number = 1;
            for (int i = 0; i < itemInfo.getListContentsRcmdCaus().size(); i++) {
                View view = inflater.inflate(R.layout.view_listicle_description, null, false);
                CustomTextView textViewIndex = (CustomTextView) view.findViewById(R.id.index_textView);
                CustomLineableTextView textViewDescription = (CustomLineableTextView) view.findViewById(R.id.description_textView);

                ContentsRcmdCaus contentsRcmdCaus = itemInfo.getListContentsRcmdCaus().get(i);

                if (contentsRcmdCaus != null && contentsRcmdCaus.getType() == ContentsRcmdCaus.TYPE.NUMBERED) {
                    textViewIndex.setText(number + ". ");
                    textViewDescription.setText(contentsRcmdCaus.getRcmd_reason());
                    number++;
                } else if (contentsRcmdCaus != null) {
                    textViewDescription.setText(contentsRcmdCaus.getRcmd_reason());
                }

                mLayoutDescription.addView(view);
            }
        }

        if (itemInfo.getListContentsDpenDetail() != null) {
            mLayoutMoreContainer.removeAllViews();
            for (int i = 0; i < itemInfo.getListContentsDpenDetail().size(); i++) {
                View view = inflater.inflate(R.layout.view_listicle_more, null, false);
                ImageView imageViewIcon = (ImageView) view.findViewById(R.id.icon_imageView);

                CustomTextView textViewDescription = (CustomTextView) view.findViewById(R.id.description_textView);

                final ContentsDpenDetail contentsDpenDetail = itemInfo.getListContentsDpenDetail().get(i);

                // Each detail row gets an icon chosen by CommonUtils from the detail's type code.
                imageViewIcon.setImageResource(CommonUtils.getMoreIconResource(contentsDpenDetail.getType()));
                textViewDescription.setText(contentsDpenDetail.getDetail_info());

                // Newlines become <br> because Html.fromHtml collapses raw whitespace; this
                // replaces the plain text set on the line above.
                textViewDescription.setText(Html.fromHtml(contentsDpenDetail.getDetail_info().replaceAll("\n", "<br>")));
                // Link taps in this row are passed to the holder's callback as an Intent, with the
                // null check done at tap time.
                CustomLinkMovementMethod customLinkMovementMethod = CustomLinkMovementMethod.getInstance(getContext(), new OnMovementResultCallback() {
                    @Override
                    public void onMovementResult(@NonNull Intent intent) {

                        if (mOnMovementResultCallback != null) {
                            mOnMovementResultCallback.onMovementResult(intent);
                        }
                    }
                });

                textViewDescription.setMovementMethod(customLinkMovementMethod);

                // Type "09" rows drop their HTML spans: the text is rebuilt from its plain string,
                // passed through CommonUtils.setClickablePart, and shown with the standard
                // LinkMovementMethod instead of the custom one.
                if("09".equals(contentsDpenDetail.getType())) {

                    //클릭 가능한 부분 처리
                    textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textViewDescription.getText().toString());
                    spannableStringBuilder =
                            CommonUtils.setClickablePart(
                                    getContext(),
                                    spannableStringBuilder,
                                    textViewDescription.getText().toString(),
                                    textViewDescription);

                    textViewDescription.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                }

                mLayoutMoreContainer.addView(view);
            }

        }

        //펼침 애니메이션에 쓸 높이 측정
        mLayoutInfo.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = CommonUtils.getScreenWidth(getContext());
                mLayoutInfo.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mMoreHeight = mLayoutInfo.getMeasuredHeight();
            }
        });
    }
}
