/*
 * Binds one "#"-prefixed interest tag chip, shows whether it is selected, and reports taps with
 * the bound data and position to the OnInterestTagClickListener.
 */
package kr.co.velnozo.app.adapter.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.callback.OnInterestTagClickListener;
import kr.co.velnozo.app.data.jackson.InterestInfoData;
import kr.co.velnozo.app.widget.CustomTextView;

public class InterestTagViewHolder extends BaseViewHolder {
    private OnInterestTagClickListener mOnInterestTagClickListener;
    private CustomTextView mTextViewTag;

    public InterestTagViewHolder(@NonNull ViewGroup parent
            , @NonNull OnInterestTagClickListener onIteresClickListener) {
        super(parent, R.layout.view_interest_tag);

        mOnInterestTagClickListener = onIteresClickListener;
        mTextViewTag = (CustomTextView) itemView.findViewById(R.id.tag_textView);
    }

    /**
     * The click listener is replaced on every bind so it captures this bind's data and position;
     * the reported position is the value passed here and does not change if the list shifts later.
     */
    public void onBind(Object object, int position, boolean selected) {
        super.onBind(object);

        final InterestInfoData interestInfoData = (InterestInfoData) object;

        mTextViewTag.setText("#" + interestInfoData.getTitle());
        // Selection is set on the text view, so any selected styling comes from that view's state.
        mTextViewTag.setSelected(selected);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnInterestTagClickListener != null) {
                    mOnInterestTagClickListener.onClick(interestInfoData, position);
                }
            }
        });
    }
}
