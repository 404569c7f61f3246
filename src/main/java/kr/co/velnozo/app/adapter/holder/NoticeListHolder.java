/*
 * Binds one notice to a list row. The constructor inflates the row layout through the base holder,
 * caches its three text views and keeps the listener. Each onBind fills the views from a
 * NoticeData item and routes taps on the row to that listener.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnNoticeClickListener;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.NoticeData;
import kr.co.velnozo.app.widget.CustomTextView;

public class NoticeListHolder extends BaseViewHolder {


    private CustomTextView mTextViewType;
    private CustomTextView mTextView;
    private CustomTextView mTextViewDate;
    private OnNoticeClickListener mOnNoticeClickListener;


    public NoticeListHolder(@NonNull ViewGroup parent, @NonNull OnNoticeClickListener onNoticeClickListener) {
        super(parent, R.layout.row_notice);

        mOnNoticeClickListener = onNoticeClickListener;
        mTextViewType = (CustomTextView) itemView.findViewById(R.id.type_textView);
        mTextView = (CustomTextView) itemView.findViewById(R.id.textView);
        mTextViewDate = (CustomTextView) itemView.findViewById(R.id.date_textView);

    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        // The item must be a NoticeData; any other type throws ClassCastException here.
        final NoticeData noticeData = (NoticeData) item;

        mTextView.setText(noticeData.getTitle());
        mTextViewType.setText(noticeData.getNotice_type_name());
        // The raw ipt_time value is not shown as it is; it goes through
        // StringUtils.getNoticeDateFormat first.
        mTextViewDate.setText(StringUtils.getNoticeDateFormat(noticeData.getIpt_time()));

        // A new click listener is set on every bind, so a tap reports the item captured in this
        // call, not one from an earlier bind of this reused row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNoticeClickListener != null)
                    mOnNoticeClickListener.onClick(noticeData);
            }
        });
    }
}
