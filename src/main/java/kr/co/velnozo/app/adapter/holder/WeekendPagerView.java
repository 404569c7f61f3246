/*
 * Builds and binds a standalone page view for one WeekendData item; unlike the holders, it does
 * not extend BaseViewHolder. Construction inflates the layout, caches its views, binds the data
 * once and adds the view to the given container, so callers get it through getView and must not
 * add it again. Binding happens only at construction, and no method rebinds a page to new data.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnWeekendClickListener;
import kr.co.velnozo.app.data.jackson.WeekendData;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

public class WeekendPagerView {

    private Context mContext;
    private final View mView;
    private ImageView mImageView;
    private ImageView mImageViewBenefit;
    private ImageView mImageViewEvent;
    private CustomTextView mTextViewTitle;
    private CustomTextView mTextViewSubTitle;
    private CustomTextView mTextViewTag;
    private WeekendData mWeekendData;
    private OnWeekendClickListener mOnWeekendClickListener;

    public WeekendPagerView(Context context, ViewGroup container, WeekendData weekendData, OnWeekendClickListener onWeekendClickListener) {
        mContext = context;
        mOnWeekendClickListener = onWeekendClickListener;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false, so the container supplies layout params without the view being
        // attached yet; the view is added explicitly after binding.
        mView = inflater.inflate(R.layout.view_item_weekend, container, false);

        mImageView = (ImageView) mView.findViewById(R.id.imageView);
        mImageViewBenefit = (ImageView) mView.findViewById(R.id.benefit_imageView);
        mImageViewEvent = (ImageView) mView.findViewById(R.id.event_imageView);
        mTextViewTitle = (CustomTextView) mView.findViewById(R.id.title_textView);
        mTextViewSubTitle = (CustomTextView) mView.findViewById(R.id.sub_title_textView);
        mTextViewTag = (CustomTextView) mView.findViewById(R.id.tag_textView);

        mWeekendData = weekendData;

        // Binding runs before the view is added to the container.
        onBind();

        // Add the newly created View to the container
        container.addView(mView);
    }

    private void onBind() {
        // With null data nothing is bound: the page keeps its layout defaults and gets no click
        // listener.
        if (mWeekendData != null) {
            String imageUrl = "http://image.cdn.example" + mWeekendData.getImage_url();
            GlideUtil.loadImage(mContext, imageUrl, R.mipmap.error_1, mImageView);
            mImageViewEvent.setVisibility(mWeekendData.isEvent_YN() ? View.VISIBLE : View.GONE);
            mImageViewBenefit.setVisibility(mWeekendData.isCpon_ofer_YN() ? View.VISIBLE : View.GONE);
            mTextViewTitle.setText(mWeekendData.getTitle());
            mTextViewSubTitle.setText(mWeekendData.getSub_titl_1());
            mTextViewTag.setText(mWeekendData.getSub_titl_2());

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the image view, not the whole page, with the item.
                    if (mOnWeekendClickListener != null)
                        mOnWeekendClickListener.onClick(mWeekendData, mImageView);
                }
            });

        }

    }

    public View getView() {
        return mView;
    }
}
