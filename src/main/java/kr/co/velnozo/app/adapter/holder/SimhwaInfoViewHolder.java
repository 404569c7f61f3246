/*
 * Shows a detail item's information lines in two groups: entries flagged as main go into an
 * always-visible container, and the rest go into a collapsible container that a "more" control
 * opens and closes. onBind resets the reused row, inflates one row per detail entry and then posts
 * a measurement of the collapsible container into mMoreHeight. The click handler reads that height
 * to animate the container between zero and full height, rotates the arrow icon and sends an
 * analytics event. Link taps in the text are passed to the callback given at construction.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Intent;
import android.support.annotation.NonNull;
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
import android.widget.TextView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.custom.CustomLinkMovementMethod;
import kr.co.velnozo.app.data.jackson.ContentsDpenDetail;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.widget.CustomTextView;

public class SimhwaInfoViewHolder extends BaseViewHolder {
    private LinearLayout mLayoutMore;
    private ImageView mImageViewMore;
    private LinearLayout mLayoutMoreContainer;
    private LinearLayout mLayoutInfoContainer;
    /**
     * Natural height in pixels of the collapsible container, measured after each bind; expanding
     * grows toward it and collapsing shrinks from it.
     */
    private int mMoreHeight;
    private OnMovementResultCallback mOnMovementResultCallback;

    public SimhwaInfoViewHolder(@NonNull ViewGroup parent, @NonNull OnMovementResultCallback onMovementResultCallback) {
        super(parent, R.layout.row_simhwa_info);

        mOnMovementResultCallback = onMovementResultCallback;
        mLayoutMore = (LinearLayout) itemView.findViewById(R.id.more_layout);
        mLayoutMoreContainer = (LinearLayout) itemView.findViewById(R.id.more_container_layout);
        mLayoutInfoContainer = (LinearLayout) itemView.findViewById(R.id.info_container_layout);
        mImageViewMore = (ImageView) itemView.findViewById(R.id.more_imageView);

        mLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a;
                // A visible container counts as open, so this branch collapses it and the else
                // branch expands it.
                if (mLayoutMoreContainer.getVisibility() == View.VISIBLE) {
                    ZumoApplication.sendGA(getContext().getString(R.string.ga_close_more_info));
                    a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // The height shrinks linearly with interpolated time: with mMoreHeight
                            // 300 and interpolatedTime 0.25 it is 225, and it reaches 0 at the
                            // end. requestLayout makes each new height take effect on that frame.
                            mLayoutMoreContainer.getLayoutParams().height = (int) (mMoreHeight - mMoreHeight * interpolatedTime);
                            mLayoutMoreContainer.requestLayout();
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
                            // The container is hidden only once the collapse finishes, so the
                            // shrinking rows stay drawn during the animation; the next click then
                            // sees GONE and expands.
                            mLayoutMoreContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The arrow turns back to 0 degrees over the same 300 ms as the height change.
                    mImageViewMore.animate().rotation(0).setDuration(300).withLayer().start();
                } else {
                    ZumoApplication.sendGA(getContext().getString(R.string.ga_open_more_info));
                    a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // The height grows from 0 to mMoreHeight: with mMoreHeight 300 and
                            // interpolatedTime 0.5 it is 150.
                            mLayoutMoreContainer.getLayoutParams().height = (int) (mMoreHeight * interpolatedTime);
                            mLayoutMoreContainer.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The container is set to 1 pixel before it becomes visible, so it
                            // does not appear at whatever height its layout params still hold
                            // before the first frame is applied.
                            mLayoutMoreContainer.getLayoutParams().height = 1;
                            mLayoutMoreContainer.requestLayout();
                            mLayoutMoreContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Rotates the arrow to 180 degrees; onBind sets it back to 0 for a reused row.
                    mImageViewMore.animate().rotation(180).setDuration(300).withLayer().start();
                }
                a.setInterpolator(new AccelerateInterpolator());
                a.setDuration(300);
                // The animation runs on the clicked view, but its transformation resizes
                // mLayoutMoreContainer, so that container's height is what changes.
                v.startAnimation(a);
            }
        });
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        // Rows are reused, so each bind starts collapsed: the arrow is unrotated with any running
        // rotation cancelled, the more control is hidden and the main rows are cleared.
        mLayoutMoreContainer.setVisibility(View.GONE);
        mImageViewMore.animate().cancel();
        mImageViewMore.setRotation(0);
        mLayoutMore.setVisibility(View.GONE);
        mLayoutInfoContainer.removeAllViews();

        DetailRootData mDetailRootData = (DetailRootData) item;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (mDetailRootData.getListContentsDpenDetail() != null) {
            mLayoutMoreContainer.removeAllViews();
            mLayoutMore.setVisibility(View.GONE);

            for (ContentsDpenDetail info : mDetailRootData.getListContentsDpenDetail()) {
                // Inflated with no parent; the row gets its layout params only when it is added to
                // one of the two containers below.
                View row = inflater.inflate(R.layout.view_listicle_more, null, false);

                ImageView imageViewIcon = (ImageView) row.findViewById(R.id.icon_imageView);
                CustomTextView textViewDescription = (CustomTextView) row.findViewById(R.id.description_textView);

                // The icon is chosen from the entry's type code.
                imageViewIcon.setImageResource(CommonUtils.getMoreIconResource(info.getType()));

                textViewDescription.setText(info.getDetail_info());

                // Newlines become <br> because Html.fromHtml treats a plain newline as whitespace,
                // so the line breaks would otherwise be lost.
                String detail = info.getDetail_info().replaceAll("\n", "<br>");
                textViewDescription.setText(Html.fromHtml(detail));

                // Link taps in this row reach onMovementResult with an Intent, which is passed on
                // to the holder's callback rather than handled here.
                CustomLinkMovementMethod customLinkMovementMethod = CustomLinkMovementMethod.getInstance(getContext(), new OnMovementResultCallback() {
                    @Override
                    public void onMovementResult(@NonNull Intent intent) {
                        if (mOnMovementResultCallback != null) {
                            mOnMovementResultCallback.onMovementResult(intent);
                        }
                    }
                });
                textViewDescription.setMovementMethod(customLinkMovementMethod);

                // Entries of type "09" replace that movement method with the platform
                // LinkMovementMethod, so their taps do not go through the callback.
                if ("09".equals(info.getType())) {

                    textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());

                    // The builder is made from the plain string, so spans made by Html.fromHtml
                    // are dropped and only what CommonUtils.setClickablePart adds remains.
                    SpannableStringBuilder sp = new SpannableStringBuilder(textViewDescription.getText().toString());
                    sp = CommonUtils.setClickablePart(getContext(), sp, textViewDescription.getText().toString(), textViewDescription);
                    textViewDescription.setText(sp, TextView.BufferType.SPANNABLE);
                }
                // Main entries always show. Any other entry goes into the collapsible container
                // and makes the more control visible, so the control appears only when at least
                // one such entry exists.
                if (info.isMain_YN()) {
                    mLayoutInfoContainer.addView(row);
                } else {
                    mLayoutMoreContainer.addView(row);
                    mLayoutMore.setVisibility(View.VISIBLE);
                }

            }
        }

        // Posted to the view's message queue, so mMoreHeight is updated shortly after onBind
        // returns; a tap before then uses the value from the previous bind.
        mLayoutMoreContainer.post(new Runnable() {
            @Override
            public void run() {
                int containerSize = CommonUtils.getScreenWidth(getContext());
                // The container is GONE here, so it is measured directly: width at most the screen
                // width and height unconstrained, which gives the full height that all its rows
                // need.
                mLayoutMoreContainer.measure(View.MeasureSpec.makeMeasureSpec(containerSize, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mMoreHeight = mLayoutMoreContainer.getMeasuredHeight();

            }
        });
    }
}
