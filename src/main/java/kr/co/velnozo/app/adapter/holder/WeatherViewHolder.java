/*
 * Binds one WeekendData item to a numbered cell: its image, the event and coupon badges, the
 * title, two subtitles and a two-digit rank taken from the adapter position. The click listener is
 * supplied through a setter after construction, so it may still be null when a row is tapped and
 * is checked on each tap. Each onBind replaces the row's click handler so that it reports the item
 * from that bind.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnWeekendClickListener;
import kr.co.velnozo.app.data.jackson.WeekendData;
import kr.co.velnozo.app.image.GlideUtil;
import kr.co.velnozo.app.widget.CustomTextView;

public class WeatherViewHolder extends BaseViewHolder {
    private ImageView mImageView;
    private ImageView mImageViewBenefit;
    private ImageView mImageViewEvent;
    private CustomTextView mTextViewTitle;
    private CustomTextView mTextViewSubTitle;
    private CustomTextView mTextViewTag;
    private CustomTextView mTextViewCount;
    private LinearLayout mLayoutContainer;
    private OnWeekendClickListener mOnWeekendClickListener;

    public WeatherViewHolder(ViewGroup parent) {
        super(parent, R.layout.view_item_weather);


        mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        mImageViewBenefit = (ImageView) itemView.findViewById(R.id.benefit_imageView);
        mImageViewEvent = (ImageView) itemView.findViewById(R.id.event_imageView);
        mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);
        mTextViewSubTitle = (CustomTextView) itemView.findViewById(R.id.sub_title_textView);
        mTextViewTag = (CustomTextView) itemView.findViewById(R.id.tag_textView);
        mTextViewCount = (CustomTextView) itemView.findViewById(R.id.count_textView);
        mLayoutContainer = (LinearLayout) itemView.findViewById(R.id.container);

    }

    public void setOnWeekendClickListener(@NonNull OnWeekendClickListener listener) {
        mOnWeekendClickListener = listener;
    }

    @Override
    public void onBind(Object item, int position) {
        super.onBind(item, position);

        final WeekendData weekendData = (WeekendData) item;

        // The item's image path is appended to a fixed host prefix, and R.mipmap.error_1 is handed
        // to GlideUtil.loadImage along with the URL.
        String imageUrl = "http://image.cdn.example" + weekendData.getImage_url();
        GlideUtil.loadImage(getContext(), imageUrl, R.mipmap.error_1, mImageView);
        mImageViewEvent.setVisibility(weekendData.isEvent_YN() ? View.VISIBLE : View.GONE);
        mImageViewBenefit.setVisibility(weekendData.isCpon_ofer_YN() ? View.VISIBLE : View.GONE);
        mTextViewTitle.setText(weekendData.getTitle());
        mTextViewSubTitle.setText(weekendData.getSub_titl_1());
        mTextViewTag.setText(weekendData.getSub_titl_2());

        // Ranks count from 1 and are padded to two digits: position 0 shows "01", 8 shows "09", 9
        // shows "10", and 99 shows "100" with no padding.
        String index = (position + 1 < 10 ? "0" + (position + 1) : String.valueOf(position + 1));

        mTextViewCount.setText(index);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole row view with the item, whereas WeekendPagerView passes only
                // its image view.
                if (mOnWeekendClickListener != null)
                    mOnWeekendClickListener.onClick(weekendData, itemView);
            }
        });
    }
}
