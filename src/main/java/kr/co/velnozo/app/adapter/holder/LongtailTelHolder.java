/*
 * Shows a title and a phone row: the description is rendered, then rebuilt as a spannable whose
 * clickable parts CommonUtils.setClickablePart marks, and a click on the whole text view sends an
 * ACTION_DIAL Intent for the item's link to the stored callback. The holder only builds the
 * Intent; starting the dialer is left to the callback owner.
 */
package kr.co.velnozo.app.adapter.holder;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.data.jackson.DetailInfo;
import kr.co.velnozo.app.widget.CustomTextView;

public class LongtailTelHolder extends BaseViewHolder {

    private CustomTextView mTextViewTitle;
    private CustomTextView mTextViewTel;
    private OnMovementResultCallback mOnMovementResultCallback;

    public LongtailTelHolder(@NonNull ViewGroup root,
                             @NonNull OnMovementResultCallback onMovementResultCallback) {
        super(root, R.layout.row_longtail_tel);

        // 콜백 생성
        mOnMovementResultCallback = onMovementResultCallback;

        // 뷰의 참조를 가져온다.
        mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);
        mTextViewTel = (CustomTextView) itemView.findViewById(R.id.tel_textView);
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        // Declared final so the click listener below can read the bound item.
        final DetailInfo detailInfo = (DetailInfo) item;

        mTextViewTitle.setText(detailInfo.getText());
        // This HTML rendering is replaced by the spannable text set just below.
        mTextViewTel.setText(Html.fromHtml(detailInfo.getDesc()));

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(detailInfo.getDesc());
        stringBuilder = CommonUtils.setClickablePart(getContext(), stringBuilder, detailInfo.getDesc(), mTextViewTel);
        // BufferType.SPANNABLE keeps the text as a Spannable so the spans added by
        // setClickablePart stay attached.
        mTextViewTel.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        mTextViewTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link string is parsed unchanged into the dial URI; unlike the link holder's
                // http prefixing, no scheme is added here.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(detailInfo.getLink()));

                if (mOnMovementResultCallback != null) {
                    mOnMovementResultCallback.onMovementResult(intent);
                }
            }
        });
    }
}
