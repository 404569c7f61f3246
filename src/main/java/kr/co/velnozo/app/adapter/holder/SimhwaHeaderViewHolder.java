/*
 * Shows a header row whose one text view is filled on each bind from the item, which must be a
 * String; any other type throws ClassCastException at the cast in onBind.
 */
package kr.co.velnozo.app.adapter.holder;

import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.widget.CustomTextView;

public class SimhwaHeaderViewHolder extends BaseViewHolder {

    private CustomTextView mTextViewDescription;

    public SimhwaHeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.row_simhwa_header);

        mTextViewDescription = (CustomTextView) itemView.findViewById(R.id.description_textView);
    }

    @Override
    public void onBind(Object item) {
        super.onBind(item);

        String description = (String) item;
        mTextViewDescription.setText(description);
    }
}
