/*
 * Shows an interest header: a formatted line with the given name, the tag prefixed with "#", and a
 * formatted count.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.widget.CustomTextView;

public class InterestHeaderViewHolder extends BaseViewHolder {
    private CustomTextView mTextViewName = (CustomTextView) itemView.findViewById(R.id.name_textView);
    private CustomTextView mTextViewTag = (CustomTextView) itemView.findViewById(R.id.tag_textView);
    private CustomTextView mTextViewCount = (CustomTextView) itemView.findViewById(R.id.count_textView);

    public InterestHeaderViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.row_interest_header);
    }

    /**
     * An overload, not an override of the Object bind: the caller passes the three values
     * directly, and name and count fill the interest_tag_message1 and interest_tag_message2 format
     * strings.
     */
    public void onBind(@NonNull String name, @NonNull String tag, @NonNull int count) {
        mTextViewName.setText(String.format(getContext().getString(R.string.interest_tag_message1), name));
        mTextViewTag.setText("#" + tag);
        mTextViewCount.setText(String.format(getContext().getString(R.string.interest_tag_message2), count));
    }
}
