/*
 * Shows up to three tip lines from a DetailRootData, each in its own row. A row is shown with its
 * text only when StringUtils.checkEmpty returns true for that tip and is hidden otherwise, so each
 * of the three rows is decided on its own.
 */
package kr.co.velnozo.app.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.widget.CustomLineableTextView;

public class LongtailHeaderViewHolder extends BaseViewHolder {

    private CustomLineableTextView mTextViewTip1, mTextViewTip2, mTextViewTip3;
    private LinearLayout mLayoutTip1, mLayoutTip2, mLayoutTip3;

    public LongtailHeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.row_longtail_header);
        mTextViewTip1 = (CustomLineableTextView) itemView.findViewById(R.id.tip1_textView);
        mTextViewTip2 = (CustomLineableTextView) itemView.findViewById(R.id.tip2_textView);
        mTextViewTip3 = (CustomLineableTextView) itemView.findViewById(R.id.tip3_textView);

        mLayoutTip1 = (LinearLayout) itemView.findViewById(R.id.tip1_layout);
        mLayoutTip2 = (LinearLayout) itemView.findViewById(R.id.tip2_layout);
        mLayoutTip3 = (LinearLayout) itemView.findViewById(R.id.tip3_layout);
    }

    @Override
    public void onBind(Object object) {
        super.onBind(object);

        DetailRootData detailRootData = (DetailRootData) object;

        // Visibility is set in both branches because a reused holder may still show a row left
        // over from a previous item. The same pattern repeats for the second and third tips, and
        // each tip's text is set only when its row is shown.
        if (StringUtils.checkEmpty(detailRootData.getTip1())) {
            mLayoutTip1.setVisibility(View.VISIBLE);
            mTextViewTip1.setText(detailRootData.getTip1());
        } else {
            mLayoutTip1.setVisibility(View.GONE);
        }

        if (StringUtils.checkEmpty(detailRootData.getTip2())) {
            mLayoutTip2.setVisibility(View.VISIBLE);
            mTextViewTip2.setText(detailRootData.getTip2());
        } else {
            mLayoutTip2.setVisibility(View.GONE);
        }

        if (StringUtils.checkEmpty(detailRootData.getTip3())) {
            mLayoutTip3.setVisibility(View.VISIBLE);
            mTextViewTip3.setText(detailRootData.getTip3());
        } else {
            mLayoutTip3.setVisibility(View.GONE);
        }
    }
}
