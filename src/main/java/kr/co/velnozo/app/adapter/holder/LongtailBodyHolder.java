/*
 * Shows one text paragraph of the long-form detail list, taking its text from a DetailInfo.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.data.jackson.DetailInfo;
import kr.co.velnozo.app.widget.CustomLineableTextView;

public class LongtailBodyHolder extends BaseViewHolder {

    private CustomLineableTextView mTextView;

    public LongtailBodyHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.row_longtail_body);
        mTextView = (CustomLineableTextView) itemView.findViewById(R.id.textView);
    }

    @Override
    public void onBind(Object object) {
        super.onBind(object);

        // The bound object must be a DetailInfo; any other type fails this cast.
        DetailInfo detailInfo = (DetailInfo) object;

        mTextView.setText(detailInfo.getText());
    }
}
