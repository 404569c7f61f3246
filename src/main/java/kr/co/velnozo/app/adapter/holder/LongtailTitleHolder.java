/*
 * Shows a title row: onBind casts the item to DetailInfo and sets its text on the
 * CustomLineableTextView inflated from row_longtail_title.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.data.jackson.DetailInfo;
import kr.co.velnozo.app.widget.CustomLineableTextView;

public class LongtailTitleHolder extends BaseViewHolder {

    private CustomLineableTextView mTextView;

    public LongtailTitleHolder(@NonNull ViewGroup root) {
        super(root, R.layout.row_longtail_title);

        // 뷰의 참조를 가져온다.
        mTextView = (CustomLineableTextView) itemView.findViewById(R.id.textView);
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        // Only getText is read; the desc and link fields of DetailInfo play no part in a title
        // row.
        DetailInfo data = (DetailInfo) item;

        mTextView.setText(data.getText());
    }
}
