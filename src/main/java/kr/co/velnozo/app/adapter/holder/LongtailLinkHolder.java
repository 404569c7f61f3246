/*
 * Shows a title and a tappable link row: onBind wraps the item's link in an anchor whose visible
 * text is the description, and a CustomLinkMovementMethod built with the stored callback decides
 * what a tap on it does.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.text.Html;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnMovementResultCallback;
import kr.co.velnozo.app.custom.CustomLinkMovementMethod;
import kr.co.velnozo.app.data.jackson.DetailInfo;
import kr.co.velnozo.app.widget.CustomTextView;

public class LongtailLinkHolder extends BaseViewHolder {

    private CustomTextView mTextViewTitle;
    private CustomTextView mTextViewLink;
    private OnMovementResultCallback mOnMovementResultCallback;

    public LongtailLinkHolder(@NonNull ViewGroup root, @NonNull OnMovementResultCallback onMovementResultCallback) {
        super(root, R.layout.row_longtail_link);

        // 콜백 생성
        mOnMovementResultCallback = onMovementResultCallback;

        // 뷰의 참조를 가져온다.
        mTextViewTitle = (CustomTextView) itemView.findViewById(R.id.title_textView);
        mTextViewLink = (CustomTextView) itemView.findViewById(R.id.link_textView);
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        DetailInfo data = (DetailInfo) item;

        mTextViewTitle.setText(data.getText());
        // This plain description is shown only until the anchored version replaces it a few
        // statements later.
        mTextViewLink.setText(data.getDesc());

        String link;

        if (data.getLink().startsWith("http://") || data.getLink().startsWith("https://")) {
            link = "<a href=\"" + data.getLink() + "\">" + data.getDesc() + "</a>";
        } else {
            link = "<a href=\"" + "http://" + data.getLink() + "\">" + data.getDesc() + "</a>";
        }

        mTextViewLink.setText(Html.fromHtml(link));
        // Taps on the link are routed through mOnMovementResultCallback by the movement method,
        // not handled by the TextView.
        mTextViewLink.setMovementMethod(CustomLinkMovementMethod.getInstance(getContext(), mOnMovementResultCallback));
    }
}
